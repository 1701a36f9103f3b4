/*
 * Finds the time zone for a coordinate by nearest neighbour over reference points read once from
 * the timezones.json asset. getInstance builds one shared instance on first call, and its
 * constructor parses the asset. Each entry is projected with a spherical Mercator projection at
 * load time. findTimeZone projects the query the same way and scans every entry for the smallest
 * squared distance. A failed read leaves the list partly or wholly filled; with no entries, the
 * lookup returns null.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.util.JsonReader;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneLookup {

    private static final String TAG = "ac";
    /**
     * A world width of 1.0 puts projected x in 0..1, so distances compare in those units.
     */
    private static final SphericalMercatorProjection zoneIndex = new SphericalMercatorProjection(1.0);
    /**
     * Filled only by loadZones during construction and read afterwards.
     */
    private final List<ZoneEntry> zones = Lists.newArrayList();

    private static class ZoneEntry {

        public static class ZoneEntryBuilder {
            public String countryCode;
            public double latitude;
            public double longitude;
            public String zone;

            public ZoneEntry build() {
                return new ZoneEntry(this.countryCode, new LatLng(latitude, longitude), zone);
            }
        }

        public final String countryCode;
        public final LatLng center;
        public final String zoneId;
        public final com.google.maps.android.geometry.Point point;

        private ZoneEntry(String code, LatLng coord, String zoneId) {
            this.countryCode = code;
            this.center = coord;
            this.zoneId = zoneId;
            // Projected once here, so findTimeZone does only arithmetic per entry.
            this.point = zoneIndex.toPoint(coord);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("country", this.countryCode).add("center", center).add("id", zoneId).toString();
        }
    }

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance without taking the lock.
     */
    public static volatile TimeZoneLookup instance;

    public static TimeZoneLookup getInstance(Context context){
        if(instance == null) {
            synchronized (TimeZoneLookup.class){
                if (instance == null)
                    instance = new TimeZoneLookup(context.getApplicationContext());
            }
        }

        return instance;
    }

    private TimeZoneLookup(Context context) {
        this.loadZones(context);
    }

    private void loadZones(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("timezones.json");
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ZoneEntry.ZoneEntryBuilder builder = new ZoneEntry.ZoneEntryBuilder();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Unknown keys are skipped, so extra fields in an object do not break the
                    // parse.
                    if ("country_code".equals(name))
                        builder.countryCode = reader.nextString();
                    else if ("latitude".equals(name))
                        builder.latitude = reader.nextDouble();
                    else if ("longitude".equals(name))
                        builder.longitude = reader.nextDouble();
                    else if ("zone".equals(name))
                        builder.zone = reader.nextString();
                    else
                        reader.skipValue();
                }
                // An object missing a key still yields an entry, with null strings or 0.0
                // coordinates in place of the absent values.
                zones.add(builder.build());
                reader.endObject();
            }
            reader.endArray();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Squared distance orders entries the same way as distance and needs no square root.
     */
    private double distanceSquared(com.google.maps.android.geometry.Point point, com.google.maps.android.geometry.Point point2) {
        return (point.x - point2.x) * (point.x - point2.x)
                + (point.y - point2.y) * (point.y - point2.y);
    }

    public TimeZone findTimeZone(LatLng coord) {
        com.google.maps.android.projection.Point point = zoneIndex.toPoint(coord);
        ZoneEntry closestZone = null;
        double minDistance = Double.MAX_VALUE;
        Iterator localIterator = this.zones.iterator();
        // Strict less-than keeps the first of several equally distant entries, in file order.
        while (true) {
            if (!localIterator.hasNext()) {
                TimeZone zone = null;
                if (closestZone != null) {
                    // TimeZone.getTimeZone returns GMT for an id it does not recognise.
                    zone = TimeZone.getTimeZone(closestZone.zoneId);
                }
                return zone;
            }
            ZoneEntry zone = (ZoneEntry)localIterator.next();
            double distanceSquared = distanceSquared(point, zone.point);
            if (distanceSquared < minDistance) {
                minDistance = distanceSquared;
                closestZone = zone;
            }
        }
    }
}
