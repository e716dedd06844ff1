/*
 * Loads a configuration of type B, guarded by a version of type A, from the assets, local and
 * online handlers of a ConfigSource. Work runs on background executors, and each ConfigResult is
 * posted to the source's listener on the main thread. load() picks one of two paths:
 * OnlyOnlineTask checks the online version first and reports once, while CacheThenOnlineTask
 * reports local data at once and may start an OnlineTask that posts a second result. Result code 1
 * means data was set and 0 means an error was set; source 0, 1 and 2 mark assets, local and online
 * data. cancel() marks cancelToken, which each task and delivery reads.
 */
package com.tormero.config;

import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.ExceptionUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.OneTimeFlag;
import com.lb.library.BackgroundExecutor;

public class ConfigLoader<A, B> {
    private final ConfigSource<A, B> source;
    /**
     * Shared by the tasks and passed to the online loads; cancel() marks it done.
     */
    private final OneTimeFlag cancelToken;

    public ConfigLoader(ConfigSource<A, B> source) {
        this.source = source;
        this.cancelToken = new OneTimeFlag();
    }

    /**
     * On the main thread, saveToCache reports the finished load to ConfigManager under the source
     * id even after cancellation. The listener is read at delivery time and skipped once cancelled
     * or cleared.
     */
    private void deliver(final ConfigResult<B> result, final boolean saveToCache) {
        MainThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (saveToCache) {
                    ConfigManager.getInstance().onLoadFinished(source.getId());
                }

                if (!cancelToken.isDone()) {
                    ConfigCallback<B> listener = source.getListener();
                    if(listener != null){
                        listener.onConfigLoaded(result);
                    }
                }

            }
        });
    }

    /**
     * Calls after the first do nothing; clearing the listener also stops results that were already
     * posted.
     */
    public void cancel() {
        if (!this.cancelToken.isDone()) {
            this.cancelToken.markDone();
            this.source.clearListener();
        }

    }

    /**
     * Only-online sources go straight to the online executor; others start on the local executor.
     */
    public void load() {
        if (this.source.isOnlyOnline()) {
            BackgroundExecutor.getOnlineExecutor().execute(new OnlyOnlineTask());
        } else {
            BackgroundExecutor.getLocalExecutor().execute(new CacheThenOnlineTask());
        }

    }


    /**
     * Delivers one result for the local part. When an online check follows, that result is posted
     * with saveToCache false, and the OnlineTask's later result finishes the load.
     */
    private final class CacheThenOnlineTask implements Runnable {
        CacheThenOnlineTask() {
        }

        @Override
        public void run() {
            ConfigResult<B> result = new ConfigResult();
            boolean saveToCache = true;

            try {
                A versionFromAssets = ConfigLoader.this.source.getVersionHandler().loadFromAssets();
                // Without an assets version nothing else is read and a failure is delivered.
                if (versionFromAssets == null) {
                    result.setResultCode(0);
                    result.setError(new ConfigException("No version found from assets!"));
                } else {
                    A lastVersion = ConfigLoader.this.source.getVersionHandler().loadFromLocal();
                    boolean usedCache = false;
                    // Cached data wins only when the local version is strictly newer than the
                    // assets one. With assets at 5 and local at 7, the local copy is used; local 5
                    // or no local version falls back to assets.
                    if (lastVersion != null && ConfigLoader.this.source.getVersionOperator().compare(lastVersion, versionFromAssets) > 0) {
                        B configFromCache = ConfigLoader.this.source.getConfigHandler().loadFromLocal();
                        // A missing cached copy also falls through to the assets data below.
                        if (configFromCache != null) {
                            result.setSource(1);
                            result.setResultCode(1);
                            result.setData(configFromCache);
                            usedCache = true;
                        }
                    }

                    if (result.getResultCode() != 1) {
                        B configFromAssets = ConfigLoader.this.source.getConfigHandler().loadFromAssets();
                        if (configFromAssets == null) {
                            result.setResultCode(0);
                            result.setError(new ConfigException("No data found from assets!"));
                            // Returning inside try still runs finally, so this failure is
                            // delivered with saveToCache true.
                            return;
                        }

                        result.setSource(0);
                        result.setResultCode(1);
                        result.setData(configFromAssets);
                    }

                    // Cache-only sources stop after delivering the local result.
                    if (ConfigLoader.this.source.isCacheOnly()) {
                        return;
                    }

                    boolean requestOnlineVersion = true;
                    // With no stored version the online check runs; otherwise the version operator
                    // decides through isExpired.
                    if (lastVersion != null) {
                        requestOnlineVersion = ConfigLoader.this.source.getVersionOperator().isExpired(lastVersion);
                    }

                    if (DebugFlags.DEBUG) {
                        Log.e("OnlineConfigHelper", "requestOnlineVersion :" + requestOnlineVersion);
                    }

                    if (requestOnlineVersion) {
                        // the online task reports the final result
                        saveToCache = false;
                        // The online task compares against the version of the data just delivered,
                        // so it only downloads when the online version is newer than what the
                        // listener already got.
                        A oldVersion = versionFromAssets;
                        if (usedCache) {
                            oldVersion = lastVersion;
                        }

                        BackgroundExecutor.getOnlineExecutor().execute(new ConfigLoader.OnlineTask(oldVersion));
                    }
                }
            } catch (Exception e) {
                // An exception replaces the result code and error with a failure carrying the
                // exception message.
                result.setResultCode(0);
                result.setError(new ConfigException(ExceptionUtils.toMessage(e)));
            } finally {
                // One delivery per run, whichever branch returned.
                ConfigLoader.this.deliver(result, saveToCache);
            }

        }
    }

    /**
     * Reports once, after the online version check, from the copy that matches the newest version.
     */
    private final class OnlyOnlineTask implements Runnable {
        private OnlyOnlineTask() {
        }

        @Override
        public void run() {
            ConfigResult<B> result = new ConfigResult();
            result.setSource(2);

            try {
                // When already cancelled the body is skipped, yet finally still posts:
                // ConfigManager is told the load finished and the listener is skipped.
                if (!ConfigLoader.this.cancelToken.isDone()) {
                    A versionFromAssets = ConfigLoader.this.source.getVersionHandler().loadFromAssets();
                    if (versionFromAssets == null) {
                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlyOnlineTask No version found from assets!"));
                        return;
                    }

                    A lastVersion = ConfigLoader.this.source.getVersionHandler().loadFromLocal();
                    // The baseline is the newer of local and assets; a missing, equal or older
                    // local version uses the assets version, so assets 5 with local 5 gives
                    // assets.
                    if (lastVersion == null || ConfigLoader.this.source.getVersionOperator().compare(lastVersion, versionFromAssets) <= 0) {
                        lastVersion = versionFromAssets;
                    }

                    A versionFromOnline = ConfigLoader.this.source.getVersionHandler().loadFromOnline(ConfigLoader.this.cancelToken, true);
                    if (versionFromOnline == null) {
                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlyOnlineTask Online version load failed!"));
                        return;
                    }

                    // A cancel during the network call drops the result here; finally still posts
                    // it without reaching the listener.
                    if (ConfigLoader.this.cancelToken.isDone()) {
                        return;
                    }

                    // Online is not newer than the baseline, so the local copy of that baseline
                    // version is loaded instead of downloading.
                    if (ConfigLoader.this.source.getVersionOperator().compare(versionFromOnline, lastVersion) <= 0) {
                        B data;
                        String source;
                        // A reference comparison is enough because lastVersion was set to this
                        // same object when assets won above.
                        if (lastVersion == versionFromAssets) {
                            data = ConfigLoader.this.source.getConfigHandler().loadFromAssets();
                            result.setSource(0);
                            source = "assets";
                        } else {
                            data = ConfigLoader.this.source.getConfigHandler().loadFromLocal();
                            result.setSource(1);
                            source = "sdcard";
                        }

                        if (data != null) {
                            // A successful result records the check time and releases the version
                            // handler before returning.
                            ConfigLoader.this.source.getVersionOperator().onVersionChecked(System.currentTimeMillis());
                            ConfigLoader.this.source.getVersionHandler().release();
                            result.setResultCode(1);
                            result.setData(data);
                            return;
                        }

                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlyOnlineTask load data from " + source + " failed"));
                        return;
                    }

                    // The online version is newer, so the data itself is downloaded.
                    B dataFromOnline = ConfigLoader.this.source.getConfigHandler().loadFromOnline(ConfigLoader.this.cancelToken, false);
                    if (dataFromOnline != null) {
                        ConfigLoader.this.source.getVersionOperator().onVersionChecked(System.currentTimeMillis());
                        ConfigLoader.this.source.getVersionHandler().release();
                        result.setResultCode(1);
                        result.setData(dataFromOnline);
                        return;
                    }

                    result.setResultCode(0);
                    result.setError(new ConfigException("OnlyOnlineTask Online config load failed!"));
                    return;
                }
            } catch (Exception e) {
                // The version handler is released on failure too.
                ConfigLoader.this.source.getVersionHandler().release();
                result.setResultCode(0);
                result.setError(new ConfigException(ExceptionUtils.toMessage(e)));
            } finally {
                ConfigLoader.this.deliver(result, true);
            }

        }
    }

    /**
     * Second stage of CacheThenOnlineTask, run after the local result was already posted.
     */
    private final class OnlineTask implements Runnable {
        /**
         * Version of the data the listener already received.
         */
        private final A lastVersion;

        public OnlineTask(A lastVersion) {
            this.lastVersion = lastVersion;
        }

        @Override
        public void run() {
            ConfigResult<B> result = new ConfigResult();
            result.setSource(2);


            try {
                if (!ConfigLoader.this.cancelToken.isDone()) {
                    A versionFromOnline = ConfigLoader.this.source.getVersionHandler().loadFromOnline(ConfigLoader.this.cancelToken, true);
                    if (versionFromOnline == null) {
                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlineTask Online version load failed!"));
                        return;
                    }

                    if (ConfigLoader.this.cancelToken.isDone()) {
                        return;
                    }

                    if (DebugFlags.DEBUG) {
                        Log.e("OnlineConfigHelper", "OnlineTask lastVersion :" + this.lastVersion);
                        Log.e("OnlineConfigHelper", "OnlineTask versionFromOnline :" + versionFromOnline);
                    }

                    // An online version newer than lastVersion is downloaded. Equal or older
                    // records the check and delivers code 0 with a not-changed error, so a failure
                    // can follow a successful first result.
                    if (ConfigLoader.this.source.getVersionOperator().compare(versionFromOnline, this.lastVersion) > 0) {
                        B dataFromOnline = ConfigLoader.this.source.getConfigHandler().loadFromOnline(ConfigLoader.this.cancelToken, false);
                        if (dataFromOnline != null) {
                            ConfigLoader.this.source.getVersionOperator().onVersionChecked(System.currentTimeMillis());
                            ConfigLoader.this.source.getVersionHandler().release();
                            result.setResultCode(1);
                            result.setData(dataFromOnline);
                            return;
                        }

                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlineTask Online config load failed!"));
                        return;
                    } else {
                        ConfigLoader.this.source.getVersionOperator().onVersionChecked(System.currentTimeMillis());
                        ConfigLoader.this.source.getVersionHandler().release();
                        result.setResultCode(0);
                        result.setError(new ConfigException("OnlineTask Online version is not changed!"));
                        return;
                    }
                }
            } catch (Exception e) {
                // The version handler is released on failure too.
                ConfigLoader.this.source.getVersionHandler().release();
                result.setResultCode(0);
                result.setError(new ConfigException(ExceptionUtils.toMessage(e)));
            } finally {
                ConfigLoader.this.deliver(result, true);
            }

        }
    }
}
