/*
 * Loads the resource, decorate and template JSON configs, and registers online config sources with
 * ConfigManager. Each load method first parses the downloaded copy under the root path. If that
 * file is absent or fails to parse, it parses the copy bundled in assets, so a bad download never
 * blocks the built-in data. Each register method combines a content handler, a version handler, a
 * version policy and a listener. The listener posts a config-update event on MainThreadBus only
 * when the result is 1 and the source is 2.
 */
package com.tormero.photoeditor.model.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lb.library.DebugFlags;
import com.lb.library.ExceptionUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.tormero.config.ConfigCallback;
import com.tormero.config.ConfigManager;
import com.tormero.config.ConfigResult;
import com.tormero.config.ConfigSource.ConfigSourceBuilder;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.holder.DecorateConfigUpdateEvent;
import com.tormero.photoeditor.model.holder.FontConfigUpdateEvent;
import com.tormero.photoeditor.model.holder.ResourceConfigUpdateEvent;
import com.tormero.photoeditor.model.holder.TemplateConfigUpdateEvent;

import java.io.FileInputStream;
import java.io.IOException;

public class ArtConfig {

    /**
     * Each config has a local copy under FileUtils.getRootPath() and a remote copy on
     * DownloadUrls.cdnEditHost, both with the same relative name. The config handlers return these
     * constants, so the load methods read the same local files those handlers use.
     */
    public static final String resourceLocalPath = FileUtils.getRootPath() + "config/resource_art.json";
    public static final String resourceRemotePath = DownloadUrls.cdnEditHost + "config/resource_art.json";
    public static final String decorateLocalPath = FileUtils.getRootPath() + "config/decorate_art.json";
    public static final String decorateRemotePath = DownloadUrls.cdnEditHost + "config/decorate_art.json";
    public static final String templateLocalPath = FileUtils.getRootPath() + "config/template_new_art.json";
    public static final String templateRemotePath = DownloadUrls.cdnEditHost + "config/template_new_art.json";

    /**
     * Returns the resource config, preferring the downloaded file over the bundled asset; it
     * returns null when neither can be read and parsed.
     */
    public static ResourceBean loadResourceBean(Context context) {
        ResourceBean resourceBean = null;
        String localPath = resourceLocalPath;
        // A missing local file skips straight to the asset. Read or JSON errors are only printed,
        // which leaves the bean null so the asset is tried next.
        if (FileUtils.exists(localPath)) {
            try {
                String content = IoUtils.readText(new FileInputStream(localPath));
                Gson gson = new Gson();
                resourceBean = gson.fromJson(content, ResourceBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A successfully parsed local copy is returned without touching the asset.
        if (resourceBean != null) {
            return resourceBean;
        }
        try {
            // The bundled asset has the same relative name as the local file.
            String content = IoUtils.readText(context.getResources().getAssets().open("config/resource_art.json"));
            Gson gson = new Gson();
            resourceBean = gson.fromJson(content, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null here means both sources failed, and callers must handle that. Gson also returns
        // null for empty content.
        return resourceBean;
    }

    /**
     * Registers the "font" source. FontDbHandler supplies the content path,
     * FontVersionCacheHandler the version text and FontVersionPolicy the comparison and expiry
     * rules. The listener logs each result in debug builds and posts FontConfigUpdateEvent when
     * the update condition holds.
     */
    public static void registerFontConfig() {
        ConfigSourceBuilder builder = new ConfigSourceBuilder();
        builder.withId("font")
                .withConfigHandler(new FontDbHandler())
                .withVersionHandler(new FontVersionCacheHandler())
                .withVersionOperator(new FontVersionPolicy())
                .withListener(new ConfigCallback<PlaceholderConfig>() {
                    @Override
                    public void onConfigLoaded(ConfigResult<PlaceholderConfig> configPlaceholderConfigConfigResult) {
                        if (DebugFlags.debug) {
                            Log.e("devuser", "onConfigLoaded getFrom:" + configPlaceholderConfigConfigResult.getFrom());
                            Log.e("devuser", "onConfigLoaded getResult:" + configPlaceholderConfigConfigResult.getResult());
                            Log.e("devuser", "onConfigLoaded getData:" + String.valueOf(configPlaceholderConfigConfigResult.getData()));
                            Log.e("devuser", "onConfigLoaded getConfigException:" + ExceptionUtils.describe(configPlaceholderConfigConfigResult.getConfigException()));
                        }
                        // The event fires only for result 1 together with source 2; every other
                        // combination is only logged.
                        if (configPlaceholderConfigConfigResult.getResult() == 1
                                && configPlaceholderConfigConfigResult.getFrom() == 2) {
                            MainThreadBus.getInstance().post(new FontConfigUpdateEvent());
                        }
                    }
                });
        ConfigManager.getInstance().register(builder.build());
    }

    /**
     * Same lookup order as loadResourceBean, applied to the decorate files: the downloaded copy
     * first, then the bundled asset, and null if both fail.
     */
    public static ResourceBean loadDecorateBean(Context context) {
        ResourceBean resourceBean = null;
        String localPath = decorateLocalPath;
        if (FileUtils.exists(localPath)) {
            try {
                String content = IoUtils.readText(new FileInputStream(localPath));
                Gson gson = new Gson();
                resourceBean = gson.fromJson(content, ResourceBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resourceBean != null) {
            return resourceBean;
        }
        try {
            String content = IoUtils.readText(context.getResources().getAssets().open("config/decorate_art.json"));
            Gson gson = new Gson();
            resourceBean = gson.fromJson(content, ResourceBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resourceBean;
    }

    /**
     * Registers the "resource" source with ResourceConfigHandler, ArtVersionLoader and
     * ArtVersionPolicy, and posts ResourceConfigUpdateEvent when the update condition holds.
     */
    public static void registerResourceConfig() {
        ConfigSourceBuilder configSourceBuilder = new ConfigSourceBuilder();
        configSourceBuilder.withId("resource").withConfigHandler(new ResourceConfigHandler())
                .withVersionHandler(new ArtVersionLoader())
                .withVersionOperator(new ArtVersionPolicy())
                .withListener(new ConfigCallback<PlaceholderConfig>() {
                    @Override
                    public void onConfigLoaded(ConfigResult<PlaceholderConfig> configPlaceholderConfigConfigResult) {
                        if (DebugFlags.debug) {
                            Log.e("devuser", "onConfigLoaded getFrom:" + configPlaceholderConfigConfigResult.getFrom());
                            Log.e("devuser", "onConfigLoaded getResult:" + configPlaceholderConfigConfigResult.getResult());
                            Log.e("devuser", "onConfigLoaded getData:" + String.valueOf(configPlaceholderConfigConfigResult.getData()));
                            Log.e("devuser", "onConfigLoaded getConfigException:" + ExceptionUtils.describe(configPlaceholderConfigConfigResult.getConfigException()));
                        }
                        if (configPlaceholderConfigConfigResult.getResult() == 1
                                && configPlaceholderConfigConfigResult.getFrom() == 2) {
                            MainThreadBus.getInstance().post(new ResourceConfigUpdateEvent());
                        }
                    }
                });
        ConfigManager.getInstance().register(configSourceBuilder.build());
    }

    /**
     * Same lookup order as loadResourceBean, but the file is parsed into a TemplateBean.
     */
    public static TemplateBean loadTemplateBean(Context context) {
        TemplateBean resourceBean = null;
        String localPath = templateLocalPath;
        if (FileUtils.exists(localPath)) {
            try {
                String content = IoUtils.readText(new FileInputStream(localPath));
                Gson gson = new Gson();
                resourceBean = gson.fromJson(content, TemplateBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resourceBean != null) {
            return resourceBean;
        }
        try {
            String content = IoUtils.readText(context.getResources().getAssets().open("config/template_new_art.json"));
            Gson gson = new Gson();
            resourceBean = gson.fromJson(content, TemplateBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resourceBean;
    }

    /**
     * Registers the "decorate" source. BodyVersionCacheHandler reads its version text and
     * DecorateVersionPolicy tracks its request time. The listener posts DecorateConfigUpdateEvent
     * when the update condition holds.
     */
    public static void registerDecorateConfig() {
        ConfigSourceBuilder configSourceBuilder = new ConfigSourceBuilder();
        configSourceBuilder.withId("decorate").withConfigHandler(new DecorateConfigHandler())
                .withVersionHandler(new BodyVersionCacheHandler())
                .withVersionOperator(new DecorateVersionPolicy())
                .withListener(new ConfigCallback<PlaceholderConfig>() {
                    @Override
                    public void onConfigLoaded(ConfigResult<PlaceholderConfig> configPlaceholderConfigConfigResult) {
                        if (DebugFlags.debug) {
                            Log.e("devuser", "onConfigLoaded getFrom:" + configPlaceholderConfigConfigResult.getFrom());
                            Log.e("devuser", "onConfigLoaded getResult:" + configPlaceholderConfigConfigResult.getResult());
                            Log.e("devuser", "onConfigLoaded getData:" + String.valueOf(configPlaceholderConfigConfigResult.getData()));
                            Log.e("devuser", "onConfigLoaded getConfigException:" + ExceptionUtils.describe(configPlaceholderConfigConfigResult.getConfigException()));
                        }
                        if (configPlaceholderConfigConfigResult.getResult() == 1
                                && configPlaceholderConfigConfigResult.getFrom() == 2) {
                            MainThreadBus.getInstance().post(new DecorateConfigUpdateEvent());
                        }
                    }
                });
        ConfigManager.getInstance().register(configSourceBuilder.build());
    }

    /**
     * Registers the "template" source with TemplateLoader, TemplateVersionLoader and
     * TemplateVersionPolicy, and posts TemplateConfigUpdateEvent when the update condition holds.
     */
    public static void registerTemplateConfig() {
        ConfigSourceBuilder configSourceBuilder = new ConfigSourceBuilder();
        configSourceBuilder.withId("template").withConfigHandler(new TemplateLoader())
                .withVersionHandler(new TemplateVersionLoader())
                .withVersionOperator(new TemplateVersionPolicy())
                .withListener(new ConfigCallback<PlaceholderConfig>() {
                    @Override
                    public void onConfigLoaded(ConfigResult<PlaceholderConfig> configPlaceholderConfigConfigResult) {
                        if (DebugFlags.debug) {
                            Log.e("devuser", "onConfigLoaded getFrom:" + configPlaceholderConfigConfigResult.getFrom());
                            Log.e("devuser", "onConfigLoaded getResult:" + configPlaceholderConfigConfigResult.getResult());
                            Log.e("devuser", "onConfigLoaded getData:" + String.valueOf(configPlaceholderConfigConfigResult.getData()));
                            Log.e("devuser", "onConfigLoaded getConfigException:" + ExceptionUtils.describe(configPlaceholderConfigConfigResult.getConfigException()));
                        }
                        if (configPlaceholderConfigConfigResult.getResult() == 1
                                && configPlaceholderConfigConfigResult.getFrom() == 2) {
                            MainThreadBus.getInstance().post(new TemplateConfigUpdateEvent());
                        }
                    }
                });
        ConfigManager.getInstance().register(configSourceBuilder.build());
    }
}
