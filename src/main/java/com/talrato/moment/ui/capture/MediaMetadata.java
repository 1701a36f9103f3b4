/*
 * Holds what is known about one media file: a provider label, the file path, a location, a
 * trimming range and a result rectangle. It round-trips through a flat JSON object with
 * colon-separated keys, stored next to the media as basename_metadata.json, and through Parceler
 * for intents and fragment arguments. Loading and saving swallow failures: load returns null, and
 * save only prints the stack trace.
 */
package com.talrato.moment.ui.capture;

import android.graphics.Rect;

import com.talrato.moment.base.Logger;
import com.talrato.moment.json.JsonHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MediaMetadata {
    private static final String TAG = "MediaMetadata";

    /**
     * Final, so it is fixed at construction; path and the other fields can be replaced.
     */
    public final String provider;
    public String path;
    /**
     * Defaults to a 0,0 location, an empty range and an empty rect, so none of these is null on a
     * new instance.
     */
    public LatLng location = new LatLng(0, 0);
    public TrimmingRange range = new TrimmingRange();
    public Rect result = new Rect();

    public MediaMetadata(String provider, String path) {
        this.provider = provider;
        this.path = path;
    }

    /**
     * Missing keys fall back to org.json defaults: an empty string for provider and path, 0 for
     * the ints, and NaN for latitude and longitude.
     */
    public MediaMetadata(JSONObject json) {
        this(json.optString("provider"), json.optString("path"));
        location = new LatLng(json.optDouble("location:lat"), json.optDouble("location:lng"));
        range.start = json.optInt("range:start");
        range.end = json.optInt("range:end");
        result = new Rect(json.optInt("result:left"), json.optInt("result:top"), json.optInt("result:right"), json.optInt("result:bottom"));
    }

    /**
     * Reads the metadata file paired with the given media path. Any failure, including a missing
     * file, prints the stack trace and returns null.
     */
    public static MediaMetadata load(String path) {
        try {
            File file = getMetadataFile(path);
            JSONObject json = JsonHelper.loadJsonFile(file);
            MediaMetadata metadata = new MediaMetadata(json);
            Logger.debug(TAG, "load metadata from " + file + " > " + metadata);
            return metadata;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void save() {
        save(path);
    }

    /**
     * Writes the JSON form from toString in the platform default charset to the file derived from
     * path, replacing any earlier content. Only IOException is caught.
     */
    public void save(String path) {
        try {
            File file = getMetadataFile(path);
            Logger.debug(TAG, "save metadata to " + file + " < " + this);

            Files.write(toString(), file, Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getMetadataFile(String dir, String basename) {
        return new File(dir, basename + "_metadata.json");
    }

    /**
     * For "/sdcard/a/clip.mp4" the parent is "/sdcard/a" and the base name is "clip", giving
     * "/sdcard/a/clip_metadata.json".
     */
    public static File getMetadataFile(String path) {
        return getMetadataFile(new File(path).getParent(), Files.getNameWithoutExtension(path));
    }

    /**
     * A case-sensitive suffix check, so "clip.MP4" is not a video; isPhoto likewise matches only a
     * lowercase "jpg".
     */
    public boolean isVideo() {
        return path.endsWith("mp4");
    }

    public boolean isPhoto() {
        return path.endsWith("jpg");
    }

    @Parcel
    public static class TrimmingRange {
        public int start;
        public int end;
    }

    /**
     * The difference of end and start in the range's units; CaptureActivity fills end with a frame
     * count.
     */
    public int duration() {
        return range.end - range.start;
    }

    /**
     * JSONObject.put rejects NaN or infinite doubles with a JSONException. A location read with
     * missing coordinates therefore makes this return an empty object, and toString then yields
     * "{}".
     */
    public JSONObject toJSONObject() {
        try {
            return new JSONObject()
                    .put("provider", provider)
                    .put("path", path)
                    .put("location:lat", location.latitude)
                    .put("location:lng", location.longitude)
                    .put("range:start", range.start)
                    .put("range:end", range.end)
                    .put("result:left", result.left)
                    .put("result:top", result.top)
                    .put("result:right", result.right)
                    .put("result:bottom", result.bottom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
