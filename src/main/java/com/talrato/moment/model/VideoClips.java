/*
 * Holds a video project's clip list, built from a JSON string by parse or restored from a Parcel:
 * a total frame count, a scene angle and an ordered list of VideoClip entries. Callers walk the
 * clips through iteration, size and get, or through the public list itself. Each VideoClip carries
 * its id, preview file path, index, length and begin/end values. It may also hold a Bitmap
 * thumbnail, which is neither parsed nor parcelled and is released by close. loadThumbnail is a
 * separate helper that cuts a square, centred image from one frame of a video file.
 */
package com.talrato.moment.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.R;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.util.BitmapUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoClips implements Parcelable, Iterable<VideoClips.VideoClip> {
	public int totalFrames;
	public float sceneAngle;
	public List<VideoClip> clips = new ArrayList<VideoClip>();
	
	/**
	 * Instances come only from create, parse or the Parcel constructor, so clips is always a
	 * non-null list.
	 */
	private VideoClips() { }
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing either side alone
	 * corrupts every restored object.
	 */
	VideoClips(Parcel source) {
		totalFrames = source.readInt();
		sceneAngle = source.readFloat();
		source.readTypedList(clips, VideoClip.CREATOR);
	}

	public static VideoClips create() {
		return new VideoClips();
	}
	
	public static VideoClips parse(String json) {
		final VideoClips model = VideoClips.create();
		
		try {
			final JSONObject obj = new JSONObject(json);
			// TotalFrame is read as a string and converted with Integer.parseInt, so a non-numeric
			// value throws NumberFormatException out of parse rather than being logged.
			model.totalFrames = Integer.parseInt(obj.getString("TotalFrame"));
			model.sceneAngle = (float) obj.getDouble("scene_angle");
			// The clip array is optional; without it the model keeps an empty list and isEmpty
			// returns true.
			if (obj.has("array")) {
				final JSONArray jsonClips = obj.getJSONArray("array");
				final int size = jsonClips.length();
				
				for (int i = 0; i < size; i++) {
					final JSONObject jsonClip = jsonClips.getJSONObject(i);
					// Arguments follow the package-private constructor's order: index, id, path,
					// length, begin, end.
					model.clips.add(new VideoClip(
							Integer.parseInt(jsonClip.getString("index")),
							jsonClip.getString("id"),
							jsonClip.getString("capture_filepath"),
							Integer.parseInt(jsonClip.getString("length")), 
							Integer.parseInt(jsonClip.getString("begin")), 
							Integer.parseInt(jsonClip.getString("end"))));
				}
			}
		} catch (JSONException e) {
			// On a JSONException the model is still returned, holding whatever fields and clips
			// were read before the failure.
			FileLog.log(e);
		}
		
		return model;
	}

	public boolean isEmpty() {
		return clips.isEmpty();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(totalFrames);
		dest.writeFloat(sceneAngle);
		// Only the six scalar clip fields travel; any thumbnail Bitmap is dropped and is null on
		// the receiving side.
		dest.writeTypedList(clips);
	}
	
	@Override
	public Iterator<VideoClip> iterator() {
		return clips.iterator();
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{ total: ").append(totalFrames).append(", ");
		// The separator starts empty, so no comma precedes the first clip; sceneAngle is not
		// printed.
		String p = "";
		for (VideoClip clip : this) {
			builder.append(p).append(clip);
			p = ", ";
		}
		return builder.append(" }").toString(); 
	}
	
	public int size() {
		return clips.size();
	}
	
	public VideoClip get(int i) {
		return clips.get(i);
	}
	
	// Crops a square thumbnail from the middle of the given frame; falls back to a placeholder icon.
	public static Bitmap loadThumbnail(Context context, String path, int frame) {
		Bitmap frameBitmap, thumbnail;
		try {
			frameBitmap = BitmapUtil.getFrame(path, frame, 0);
			// Takes a height-by-height square centred horizontally: a 1920x1080 frame gives x =
			// 960 - 540 = 420 and a 1080x1080 crop. A frame narrower than it is tall gives a
			// negative x, which createBitmap rejects, landing in the fallback below.
			thumbnail = Bitmap.createBitmap(frameBitmap, frameBitmap.getWidth()/2 - frameBitmap.getHeight()/2, 0, frameBitmap.getHeight(), frameBitmap.getHeight());
			// createBitmap can hand back the source bitmap itself, so recycling it then would
			// destroy the returned thumbnail.
			if (frameBitmap != thumbnail) frameBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from frame extraction or cropping, yields the bundled placeholder
			// image instead of a null.
			thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_clip_icon);
		}			
		return thumbnail;
	}
	
	public static final Parcelable.Creator<VideoClips> CREATOR = new Parcelable.Creator<VideoClips>() {
        public VideoClips createFromParcel(Parcel source) {
        	return new VideoClips(source);
        }
        public VideoClips[] newArray(int size) {
        	return new VideoClips[size];
        }
	};

	public static class VideoClip implements Parcelable, Closeable, Cloneable {
		public String clipId;
        public String previewPath;
        public int index;
        public int length;
        public int begin;
        public int end;
        
        /**
         * Filled in by callers only; close recycles it, so a clip should not be used for display
         * after close.
         */
        public Bitmap thumbnail;
        
        VideoClip(int index, String clipId, String previewPath, int length, int begin, int end) {
        	this.index = index;
        	this.clipId = clipId;
        	this.previewPath = previewPath;
        	this.length = length;
        	this.begin = begin;
        	this.end = end;
        }
        
        public VideoClip(Parcel source) {
        	this.clipId = source.readString();
        	this.previewPath = source.readString();
        	this.index = source.readInt();
        	this.length = source.readInt();
        	this.begin = source.readInt();
        	this.end = source.readInt();
        }
        
        @Override
        public Object clone() {
        	return copy();
        }
        
        /**
         * super.clone makes a shallow copy, so the copy shares the same thumbnail Bitmap and
         * closing either one recycles it for both.
         */
        public VideoClip copy() {
        	VideoClip c = null;
        	try {
				 c = (VideoClip) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
        	return c;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.clipId);
			dest.writeString(this.previewPath);
			dest.writeInt(this.index);
			dest.writeInt(this.length);
			dest.writeInt(this.begin);
			dest.writeInt(this.end);
		}
		
		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(VideoClip.class)
					.add("index", this.index)
					.add("id", this.clipId)
					.add("preview_path", this.previewPath)
					.add("length", this.length)
					.add("begin", this.begin)
					.add("end", this.end)
					.toString();
		}
		
		public void close() {
			// The isRecycled check makes repeated close calls harmless.
			if (thumbnail != null && !thumbnail.isRecycled()) 
				thumbnail.recycle();
		}
		public static final Parcelable.Creator<VideoClip> CREATOR = new Parcelable.Creator<VideoClip>() {
	        public VideoClip createFromParcel(Parcel source) {
	        	return new VideoClip(source);
	        }
	        public VideoClip[] newArray(int size) {
	        	return new VideoClip[size];
	        }
		};
	}
}
