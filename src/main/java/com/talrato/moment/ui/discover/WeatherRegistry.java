/*
 * Loads two bundled JSON assets into a process-wide singleton: weather definitions keyed by code,
 * and named latitude/longitude rectangles. getInstance builds it lazily under double-checked
 * locking, so both files are read on the first call only. getAreaCode maps a coordinate to an area
 * code, and WeatherCode turns each definition's positional per-time arrays into maps keyed by
 * Weather.TIME_CODES. A read or parse failure is printed and leaves a map with whatever entries
 * were added before it.
 */
package com.talrato.moment.ui.discover;

import android.content.Context;
import android.util.JsonReader;

import com.talrato.moment.sdk.model.poi.Weather;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherRegistry {
    /**
     * Volatile so a thread passing the unsynchronized null check never sees a partly constructed
     * instance.
     */
    static private volatile WeatherRegistry instance;
    private final Map<String, WeatherCode> weatherByCode = Maps.newHashMap();
    private final Map<String, LatLngBounds> specialAreas = Maps.newHashMap();

    private WeatherRegistry(Context context) {
        loadWeatherCodes(context);
        loadSpecialAreas(context);
    }

    static public WeatherRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (WeatherRegistry.class) {
                if (instance == null)
                    instance = new WeatherRegistry(context.getApplicationContext());
            }
        }
        return instance;
    }

    private void loadWeatherCodes(Context context) {
        InputStream is = null;
        try {
            String code = null;
            String title = null;
            List<String> timeArray = Lists.newArrayList();
            List<Integer> randomSize = Lists.newArrayList();
            is = context.getAssets().open("weather_code.json");
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            reader.beginArray();
            while (reader.hasNext()) {
                // The two lists are reused for each object; clearing them leaves earlier entries
                // intact because WeatherCode reads them only inside its constructor.
                timeArray.clear();
                randomSize.clear();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("code".equals(name)) {
                        code = reader.nextString();
                    } else if ("title".equals(name)) {
                        title = reader.nextString();
                    } else if ("timeArray".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            timeArray.add(reader.nextString());
                        }
                        reader.endArray();
                    } else if ("randomSize".equals(name)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            randomSize.add(reader.nextInt());
                        }
                        reader.endArray();
                    } else {
                        // Unknown keys are skipped so extra fields in the asset do not break
                        // parsing.
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // An object whose code repeats an earlier one replaces that entry.
                weatherByCode.put(code, new WeatherCode(code, title, timeArray, randomSize));
            }
            reader.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadSpecialAreas(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("special_area.json");
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            // Expected shape: an object mapping each area code to [swLat, swLng, neLat, neLng]; an
            // empty array adds no entry.
            reader.beginObject();
            while (reader.hasNext()) {
                String code = reader.nextName();
                reader.beginArray();
                if (reader.hasNext()) {
                    LatLng sw = new LatLng(reader.nextDouble(), reader.nextDouble());
                    LatLng ne = new LatLng(reader.nextDouble(), reader.nextDouble());
                    // LatLngBounds rejects a south latitude above the north latitude, so the
                    // asset's first pair must be the southern corner.
                    specialAreas.put(code, new LatLngBounds(sw, ne));
                }
                reader.endArray();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Polar latitudes are checked before the rectangles, so a point at latitude 70 returns "10013"
     * even if a rectangle covers it; otherwise the first containing rectangle in HashMap order
     * wins, and null means no match.
     */
    public String getAreaCode(LatLng center) {
        // polar regions
        if (center.latitude >= 66.5) {
            return "10013";
        }
        if (center.latitude <= -66.5) {
            return "10014";
        }
        for (String code : specialAreas.keySet()) {
            if (specialAreas.get(code).contains(center)) {
                return code;
            }
        }
        return null;
    }

    public static class WeatherCode {
        public final String code;
        public final String title;
        public final Map<String, String> timeHashes = Maps.newHashMap();
        public final ListMultimap<String, String> expressions = ArrayListMultimap.create();
        public final ListMultimap<String, String> subtitles = ArrayListMultimap.create();

        public WeatherCode(String code, String title, List<String> timeArray, List<Integer> randomSize) {
            this.code = code;
            this.title = title;
            int size = timeArray.size();
            // Entry i of timeArray belongs to Weather.TIME_CODES[i], so the array is positional.
            for (int i = 0; i < size; i++) {
                this.timeHashes.put(Weather.TIME_CODES[i], timeArray.get(i));
            }
            size = randomSize.size();
            for (int i = 0; i < size; i++) {
                // For code "200", timeArray ["d", "n"] and randomSize [2, 1], TIME_CODES[0] gets
                // wtr_d200_0 and wtr_d200_1, and TIME_CODES[1] gets wtr_n200_0.
                if (!this.expressions.containsKey(Weather.TIME_CODES[i])) {
                    int range = randomSize.get(i);
                    for (int j = 0; j < range; j++) {
                        String fileName = String.format(Locale.ENGLISH, "wtr_%s%s_%d", timeArray.get(i), code, j);
                        this.expressions.put(Weather.TIME_CODES[i], fileName);
                    }
                }
            }

            // For this one code every time code gets the same subtitle, wtrs_10016_0, because the
            // time part is formatted as an empty string.
            if ("10016".equals(code)) {
                for (int i=0;i<Weather.TIME_CODES.length;i++) {
                    String fileName = String.format(Locale.ENGLISH, "wtrs_%s%s_%d", "", code, 0);
                    this.subtitles.put(Weather.TIME_CODES[i], fileName);
                }
            }
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("code", code)
                    .add("title", title)
                    .add("time_hashs", timeHashes)
                    .add("expressions", expressions)
                    .add("subtitles", subtitles)
                    .toString();
        }
    }
}
