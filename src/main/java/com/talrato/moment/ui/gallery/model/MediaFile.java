/*
 * Models a gallery item, with Image and Video subtypes, and works out where each was taken from
 * the file's own metadata. All three types are annotated for Parceler and rebuilt through their
 * four-argument constructors, after which the remaining public fields are assigned. getLocation
 * differs by type: the base returns (0, 0), Image reads EXIF GPS tags, and Video parses the
 * location metadata string. In every case it falls back to (0, 0) when nothing can be read.
 */
package com.talrato.moment.ui.gallery.model;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.talrato.moment.base.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import org.parceler.Parcel;

@Parcel
public class MediaFile {

    /**
     * Sentinel id that marks the record entry rather than a stored media item; isRecord compares
     * against it.
     */
    public final static int MEDIA_ID_RECORD = -999;

    /**
     * id and path are final and set only by the constructor; the other fields stay writable so the
     * parcel readers can fill them in after construction.
     */
    public final long id;
    public final String path;
    public String mimeType;
    public long createdAt;
    public String thumbnail;

    public MediaFile(long id, String path, String mimeType, long createdAt) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.createdAt = createdAt;
    }

    public static MediaFile createRecordMediaFile() {
        // The path and mime type are empty and createdAt is 0, so only the id tells this entry
        // apart.
        return new MediaFile(MEDIA_ID_RECORD, "", "", 0);
    }

    public LatLng getLocation() {
        // Returns a new (0, 0) on each call; Image and Video override this.
        return new LatLng(0, 0);
    }

    public boolean isRecord() {
        return id == MEDIA_ID_RECORD;
    }

    @Parcel
    public static class Image extends MediaFile {
        public int orientation;

        public Image(long id, String path, String mimeType, long createdAt) {
            super(id, path, mimeType, createdAt);
        }

        @Override
        public LatLng getLocation() {
            // Opens the file and reads EXIF on every call; nothing is cached.
            return convertGeoLocation(path);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("path", path)
                    .add("created", createdAt)
                    .add("thumbnail", thumbnail)
                    .add("mime_type", mimeType)
                    .add("orientation", orientation)
                    .toString();
        }

        /**
         * Returns the EXIF latitude and longitude, or (0, 0) when the tags are absent, the array
         * does not hold two values, or opening the file throws IOException.
         */
        public static LatLng convertGeoLocation(String path) {
            try {
                ExifInterface exif = new ExifInterface(path);
                double[] latlng = exif.getLatLong();
                if (latlng != null && latlng.length == 2) {
                    Logger.debug("MediaFile.Image", "path:" + path + " > " + latlng[0] + ", " + latlng[1]);
                    return new LatLng(latlng[0], latlng[1]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return new LatLng(0, 0);
        }
    }

    @Parcel
    public static class Video extends MediaFile {
        /**
         * Set and parcelled directly, while getLocation takes its value from the file instead.
         */
        public LatLng location;
        public long duration;


        public Video(long id, String path, String mimeType, long createdAt) {
            super(id, path, mimeType, createdAt);
        }

        @Override
        public LatLng getLocation() {
            return extractGeoLocation(path);
        }

        /**
         * Reads METADATA_KEY_LOCATION and splits it at the last sign. For example,
         * "+12.5000-045.2500/" loses its trailing slash; the last sign is the '-' at index 8, so
         * lat parses from "+12.5000" as 12.5 and lon from "-045.2500" as -45.25. An empty path,
         * missing metadata, a string whose only sign is at index 0, or any exception yields (0,
         * 0).
         */
        public static LatLng extractGeoLocation(String path) {
            if (TextUtils.isEmpty(path)) return new LatLng(0, 0);
            LatLng ll = null;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String loc;
                try {
                    retriever.setDataSource(path);

                    loc = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource
                    // throws.
                    retriever.release();
                }

                if (!TextUtils.isEmpty(loc)) {
                    Logger.debug("MediaFile", "location retrieved: " + loc);
                    // Only a single trailing slash is removed before splitting.
                    loc = loc.endsWith("/") ? loc.substring(0, loc.length() - 1) : loc;

                    // only parsed when a signed longitude follows the latitude
                    if (Math.max(loc.lastIndexOf('+'), loc.lastIndexOf('-')) > 0) {
                        // latitude ends before the last '+' or '-', longitude starts at it
                        int first = Math.max(loc.lastIndexOf('+'), loc.lastIndexOf('-'));
                        String start = loc.substring(0, first);
                        String end = loc.substring(first);
                        // Both parts are parsed as float, so precision is limited to float before
                        // widening to the doubles LatLng takes.
                        float lat = Float.parseFloat(start);
                        float lon = Float.parseFloat(end);
                        ll = new LatLng(lat, lon);

                        Logger.debug("MediaFile.Video", "convertGeoLocation { path:" + path + ", LOCATION: " + loc + " > " + lat + ", " + lon + " }");
                    }
                } else {
                    Logger.warn("MediaFile", "cannot retrieve location from " + path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ll != null ? ll : new LatLng(0, 0);
        }

        @Override
        public String toString() {
            // The output includes duration but not location.
            return MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("path", path)
                    .add("created", createdAt)
                    .add("thumbnail", thumbnail)
                    .add("mime_type", mimeType)
                    .add("duration", duration)
                    .toString();
        }
    }

}
