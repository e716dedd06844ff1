package com.tormero.appwall.model.net;

import android.content.Context;

import com.lb.library.ActivityTracker;
import com.lb.library.http.HttpLoader;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.bean.GiftCounter;
import com.tormero.appwall.bean.GiftLoadResult;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.model.loader.GiftSettings;
import com.tormero.appwall.util.AppWallDebug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Where gifts come from: the local database, and the gift list on the server. A fetched list is
 * stored in the database first and then read back from it, so the net and local loads give the
 * same entities.
 * <p>
 * The list is JSON: {"version", "interval_h", "sub_interval_h", "counters": {id: {"start_index",
 * "show_count", "show_limit"}}, "gifts": [{"package", "title", "details", "icon", "poster", "url",
 * "type", "target", "new"}]}; the gift keys are the columns of the gift table.
 */
public class GiftSource {
    private static final String GIFT_LIST_URL = "https://res.example/appwall/gift_list.json";
    private static final String DATABASE_NAME = "appwall.db";

    public static LocalSource loadLocal() {
        return new LocalSource(ActivityTracker.getInstance().getApplication(), DATABASE_NAME);
    }

    /**
     * @return the stored gifts of the fetched list, or null when it could not be fetched.
     */
    public static GiftLoadResult fetchNet() {
        return fetch(GIFT_LIST_URL);
    }

    /**
     * The refresh asked for by the gift wall reads the same list.
     */
    public static GiftLoadResult fetchSubNet() {
        return fetch(GIFT_LIST_URL);
    }

    private static GiftLoadResult fetch(String url) {
        Context context = ActivityTracker.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        try {
            String text = HttpLoader.loadString(url);
            if (text == null) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            String version = json.getString("version");

            JSONArray array = json.getJSONArray("gifts");
            List<GiftEntity> gifts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GiftEntity gift = new GiftEntity();
                gift.setIndex(i);
                gift.setPackageName(item.getString("package"));
                gift.setTitle(item.optString("title", null));
                gift.setSubtitle(item.optString("details", null));
                gift.setBannerUrl(item.optString("icon", null));
                gift.setLink(item.optString("poster", null));
                gift.setIconUrl(item.optString("url", null));
                gift.setTrackUrl(version);
                gift.setClickUrl(item.optString("type", null));
                gift.setExtraData(item.optString("target", null));
                gift.setNew(item.optBoolean("new", false));
                gifts.add(gift);
            }

            Map<String, GiftCounter> counters = new LinkedHashMap<>();
            JSONObject countersJson = json.optJSONObject("counters");
            if (countersJson != null) {
                Iterator<String> keys = countersJson.keys();
                while (keys.hasNext()) {
                    String id = keys.next();
                    JSONObject item = countersJson.getJSONObject(id);
                    GiftCounter counter = new GiftCounter(id);
                    counter.setStartIndex(item.optInt("start_index", counter.getStartIndex()));
                    counter.setShowCount(item.optInt("show_count", counter.getShowCount()));
                    counter.setShowLimit(item.optInt("show_limit", counter.getShowLimit()));
                    counters.put(id, counter);
                }
            }

            GiftDBManager.getInstance().saveGifts(gifts, true, false);
            GiftSettings.saveCounters(version, counters);

            GiftLoadResult result = new GiftLoadResult();
            if (json.has("interval_h")) {
                result.getConfig().setInterval(json.getLong("interval_h") * 3600 * 1000);
            }
            if (json.has("sub_interval_h")) {
                result.getConfig().setSubInterval(json.getLong("sub_interval_h") * 3600 * 1000);
            }
            result.getGifts().addAll(GiftDBManager.getInstance().loadGifts(context, version));
            GiftSettings.saveSyncInfo(result.getConfig());
            return result;
        } catch (Exception e) {
            AppWallDebug.log("GiftSource", e);
            return null;
        }
    }

    public static class LocalSource {
        private final Context context;
        private final String databaseName;

        LocalSource(Context context, String databaseName) {
            this.context = context;
            this.databaseName = databaseName;
        }

        public Context getContext() {
            return context;
        }

        public String getDatabaseName() {
            return databaseName;
        }
    }
}
