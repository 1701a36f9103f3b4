/*
 * Loads a JSON settings document and exposes its sections to the app through a lazily created
 * singleton. loadSettings prefers a local "sv-ctl.json" file and falls back to the bundled asset
 * of the same name, deleting the local copy if it cannot be read. Each successful load replaces
 * the shared settings object and reinitializes MomentApi. The section classes keep no copy of the
 * data: each getConfig reads its key from the current settings object and returns an empty object
 * when the key is absent, while CdnSection adds per-segment host caching and random host choice by
 * region.
 */
package com.talrato.moment.sdk;

import android.content.Context;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.util.AssetUtils;
import com.talrato.moment.util.ViewIds;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    private static final String TAG = "k";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object;
     * CdnSection.buildUrl also reads it statically.
     */
    private static volatile SettingsManager instance;

    final private Context appContext;
    final private ServiceSection service;
    final private CdnSection cdn;
    final private WeatherSection weather;
    final private GtmSection gtm;

    /**
     * Starts empty, so every getConfig returns an empty object until loadSettings runs;
     * applySettings replaces it whole rather than merging.
     */
    public JSONObject settings = new JSONObject();

    private SettingsManager(Context context) {
        appContext = context;

        service = new ServiceSection(context, this);
        cdn = new CdnSection(context, this);
        weather = new WeatherSection(context, this);
        gtm = new GtmSection(context, this);
    }

    /**
     * Only the first caller's context is used, and its application context is kept so no activity
     * is retained. Construction loads nothing; loadSettings must be called separately.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null)
                    instance = new SettingsManager(context.getApplicationContext());
            }
        }

        return instance;
    }

    public ServiceSection getService() { return service; }
    public CdnSection getCdn() { return cdn; }
    public GtmSection getGtm() { return gtm; }

    private void loadDefaultSettings() {
        try {
            Logger.debug(TAG, "- load default settings ...");
            // The bundled asset is the last resort; if it does not parse, settings keep their
            // previous value and MomentApi is not reinitialized.
            applySettings(new JSONObject(AssetUtils.readAsset(appContext, "sv-ctl.json")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reload() {
        loadSettings();
    }

    public void loadSettings() {
        final File localSettings = FileUtils.getFile(appContext, "sv-ctl.json");
        if (!localSettings.exists()) {
            Logger.debug(TAG, "* local settings doesn't exist");
            loadDefaultSettings();
        }
        else {
            try {
                Logger.debug(TAG, "- load from local settings: " + localSettings);
                applySettings(JsonHelper.readJsonFile(localSettings));
            }
            catch (Exception e) {
                e.printStackTrace();
                Logger.debug(TAG, "* failed loading local settings. Use default settings instead.");

                // Any failure, not just a JSON error, removes the local file so the next load goes
                // straight to the asset.
                localSettings.delete();

                loadDefaultSettings();
            }
        }
    }

    private void applySettings(JSONObject json) {
        settings = json;
        Logger.debug(TAG, "onLoaded: " + settings);
        Logger.debug(TAG, " - endPoint: " + service.getConfig());
        Logger.debug(TAG, " - cdn: " + cdn.getConfig());
        Logger.debug(TAG, " - weather: " + weather.getConfig());
        Logger.debug(TAG, " - gtm: " + gtm.getConfig());

        // Called on every apply, including reloads, after settings has been replaced.
        MomentApi.initialize(appContext);
    }

    private static abstract class SettingsSection {
        final Context context;
        final SettingsManager settings;

        public SettingsSection(Context context, SettingsManager settings) {
            this.context = context;
            this.settings = settings;
        }
    }

    public static class ServiceSection extends SettingsSection {
        /**
         * Suffix appended to each service key in getUrl, restored from the "server_config"
         * preferences on construction.
         */
        private String env = "";

        public ServiceSection(Context context, SettingsManager settings) {
            super(context, settings);

            setEnv(context.getSharedPreferences("server_config", Context.MODE_PRIVATE).getString("api_env", ""));
        }

        public JSONObject getConfig() {
            return Optional.fromNullable(settings.settings.optJSONObject("service")).or(new JSONObject());
        }

        /**
         * Writes only when the value changes; since env starts as "", a stored "" passed by the
         * constructor writes nothing.
         */
        public void setEnv(String env) {
            if (!this.env.equals(env)) {
                this.env = env;

                context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit().putString("api_env", env).apply();
            }
        }
        public String getEnv() { return env; }

        /**
         * For example key "api" with env "-dev" reads "api-dev"; an empty env reads the bare key.
         */
        public String getUrl(String key) { return getConfig().optString(key + env); }
    }

    public static class CdnSection extends SettingsSection {
        /**
         * Keeps the first host chosen for each segment so repeated getEndpoint calls agree; it is
         * never cleared, so a reload or a country change does not move segments already cached.
         */
        final private Map<String, CdnEndpoint> hostCache = Maps.newHashMap();
        final private Random random = new Random(System.currentTimeMillis());

        public CdnSection(Context context, SettingsManager settings) {
            super(context, settings);
        }

        public JSONObject getConfig() {
            return Optional.fromNullable(settings.settings.optJSONObject("cdn")).or(new JSONObject());
        }

        /**
         * A "files" entry in the settings names the file host that serves every CDN host's files,
         * as <files>/<host>/<path>; without it the CDN host itself is asked.
         */
        public static String buildUrl(String host, String path) {
            // Reads the top-level "files" key, not a key inside the cdn section; before any
            // instance exists, the CDN-host form below is used.
            final String files = instance != null ? instance.settings.optString("files") : "";
            if (!files.isEmpty()) {
                // Trailing slashes are trimmed so none double up after files, e.g. files "base//",
                // host "h1", path "a/b" gives "base/h1/a/b".
                return String.format("%s/%s/%s", files.replaceAll("/+$", ""), host, path);
            }
            return String.format("https://g-%s.cdn.example/%s", host, path);
        }

        /**
         * Uses the country's own entry when the cdn section has one and "default" otherwise, e.g.
         * country "KR" with no "KR" key reads "default".
         */
        private JSONObject getRegionConfig() {
            final String region = ViewIds.getCountry(context);
            final JSONObject config = getConfig();
            return config.optJSONObject(!config.has(region) ? "default" : region);
        }

        /**
         * Returns the cached endpoint for a known segment; otherwise picks a random host from the
         * region's "vdo-s" list and caches it.
         */
        public CdnEndpoint getEndpoint(String segment) {
            if (hostCache.containsKey(segment)) return hostCache.get(segment);

            final String host = pickRandom(JsonHelper.toStringList(getRegionConfig().optJSONArray("vdo-s")));
            final CdnEndpoint cdnEndpoint = new CdnEndpoint(host, segment);
            hostCache.put(segment, cdnEndpoint);
            return cdnEndpoint;
        }

        /**
         * Unlike getEndpoint, picks afresh from "stk-s" on every call, so successive calls may
         * return different hosts.
         */
        public String getStickerHost() {
            return pickRandom(JsonHelper.toStringList(getRegionConfig().optJSONArray("stk-s")));
        }

        /**
         * nextInt(n) yields an index from 0 to n-1, e.g. three hosts give index 0, 1 or 2.
         */
        private String pickRandom(List<String> hosts) { return hosts.get(hosts.size() > 0 ? random.nextInt(hosts.size()) : 0); }
    }

    /**
     * path is host/segment with no scheme, e.g. host "h1" and segment "s9" give "h1/s9", while
     * getUrl builds the full address through CdnSection.buildUrl at call time, so it follows the
     * current "files" setting.
     */
    public static class CdnEndpoint {
        final public String host;
        final public String segment;
        final private String path;

        public CdnEndpoint(String host, String segment) {
            this.host = host;
            this.segment = segment;
            this.path = host + "/" + segment;
        }

        public String getPath() { return path; }

        public String getUrl() { return CdnSection.buildUrl(host, segment); }

        @Override
        public String toString() {
            return com.google.common.base.MoreObjects.toStringHelper(this)
                .add("host", host)
                .add("segment", segment)
                .add("path", path)
                .toString();
        }
    }

    public static class WeatherSection extends SettingsSection {
        public WeatherSection(Context context, SettingsManager settings) {
            super(context, settings);
        }

        public JSONObject getConfig() {
            return Optional.fromNullable(settings.settings.optJSONObject("weather")).or(new JSONObject());
        }
    }

    public static class GtmSection extends SettingsSection {
        public GtmSection(Context context, SettingsManager settings) {
            super(context, settings);
        }

        public JSONObject getConfig() {
            return Optional.fromNullable(settings.settings.optJSONObject("gtm-api")).or(new JSONObject());
        }
        /**
         * Returns the key's string if present, otherwise the "default" entry, and an empty string
         * when neither exists.
         */
        public String getValue(String key) { return getConfig().has(key) ? getConfig().optString(key) : getConfig().optString("default"); }
    }
}
