/*
 * Static entry points that the Unity layer calls to reach the Android side. Most of them either
 * log and forward an event as a local broadcast, or answer a query with a plain or JSON-encoded
 * string built from app services. Several calls share static state. The videoTexture must be
 * created by OnInitVideoTexture before OnUpdateVideoTexture is called. The VR surface made by
 * onInitVrSurface releases any VR loads that were queued while no surface existed. Recording and
 * cropping go through TalratoCodecControl and UnityImageLoader, and the crop call blocks until its
 * listener reports completion.
 */
package com.talrato.moment.framework.unity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Surface;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.BasePlayer;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.TextSpec;
import com.talrato.moment.model.VideoClips;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.FeedSource;
import com.talrato.moment.rest.model.Link;
import com.talrato.moment.service.core.AvatarManager;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.storage.database.DatabaseProvider;
import com.talrato.moment.util.ImageDecoder;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.TextMeasurer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.common.base.Splitter;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityToAndroid {
    /**
     * Background video texture, created once by OnInitVideoTexture. Most callers check it for
     * null; OnUpdateVideoTexture does not.
     */
    public static VideoTexture videoTexture;
    /**
     * Player for VR video. It is not assigned in this class, so onPlayVRVideo does nothing until
     * other code sets it.
     */
    public static VrVideoPlayer vrVideoPlayer;
    private static final String logTag = UnityToAndroid.class.getSimpleName();
    /**
     * Edited flag per studio mode, filled by onResetState. A mode that was never reported is
     * absent, and isEdited then returns false.
     */
    private static Map<StudioMode, Boolean> editedModes = new EnumMap<>(StudioMode.class);
    /**
     * Set by OnCropVideoFile and cleared by the crop listener's onComplete; OnCropVideoFile's wait
     * loop polls it.
     */
    public static boolean cropInProgress = false;

    private UnityToAndroid() {
    }

    /**
     * The containsKey check makes a never-reported mode read as false instead of unboxing a
     * missing value.
     */
    public static boolean isEdited(StudioMode mode) {
        return editedModes.containsKey(mode) && editedModes.get(mode).booleanValue();
    }

    public static native void setfilename(String str);

    /**
     * Single shared holder for the VR video texture. It also queues surface requests that arrive
     * before the texture exists, so that a VR load issued early still gets its surface once
     * onInitVrSurface runs.
     */
    public static class VrSurfaceManager {
        private static final VrSurfaceManager instance = new VrSurfaceManager();
        public VrTexture videoTexture = null;
        public int textureId = 0;
        /**
         * Callbacks waiting for a surface. They are drained and cleared by initTexture once the
         * texture yields a non-null surface.
         */
        private final List<ResultCallback<Surface>> pendingSurfaceCallbacks = new ArrayList<>();

        static void notifySurface(Surface surface, ResultCallback callback) {
            callback.onResult(surface);
        }

        public static VrSurfaceManager getInstance() {
            return instance;
        }

        /**
         * Creates, starts and sizes the VrTexture only on the first call. Later calls update only
         * textureId, and their width and height are ignored. After that it flushes every queued
         * callback with the current surface. If the surface is still null, the queue is kept for a
         * later call.
         */
        private void initTexture(int textureId, int width, int height) {
            this.textureId = textureId;
            if (this.videoTexture == null) {
                this.videoTexture = new VrTexture(textureId, width, height);
                this.videoTexture.init();
                this.videoTexture.start();
                this.videoTexture.setSize(width, height);
            }
            Surface surface = this.videoTexture.getSurface();
            if (surface != null) {
                // Hand the now available surface to everyone who asked for it earlier.
                Pipeline.of(this.pendingSurfaceCallbacks).forEach(callback -> notifySurface(surface, callback));
                this.pendingSurfaceCallbacks.clear();
            }
        }

        /**
         * If a surface is already available, it is handed over at once on the caller's thread.
         * Otherwise the callback is stored until initTexture can supply one.
         */
        public void whenSurfaceReady(ResultCallback<Surface> callback) {
            Surface surface = this.videoTexture != null ? this.videoTexture.getSurface() : null;
            if (surface != null) {
                callback.onResult(surface);
            } else {
                this.pendingSurfaceCallbacks.add(callback);
            }
        }
    }

    /**
     * ExoPlayer-backed player whose output surface comes from VrSurfaceManager. It reports
     * playback start and end through broadcasts.
     */
    public static class VrVideoPlayer extends BasePlayer {
        private final com.google.android.exoplayer.ExoPlayer.Listener playerListener = new com.google.android.exoplayer.ExoPlayer.Listener() {
            // Ensures VRPlaybackStart is broadcast once per playback. It is set on the first READY
            // and cleared again on IDLE, so later buffering-to-ready transitions stay silent.
            boolean started;

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // State codes 1 to 5 are the ExoPlayer idle, preparing, buffering, ready and ended
                // states, matching the log text.
                switch (playbackState) {
                    case 1:
                        Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerStateChanged: " + "STATE_IDLE");
                        this.started = false;
                        return;
                    case 2:
                        Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerStateChanged: " + "STATE_PREPARING");
                        return;
                    case 3:
                        Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerStateChanged: " + "STATE_BUFFERING");
                        return;
                    case 4:
                        Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerStateChanged: " + "STATE_READY : " + this.started);
                        if (!this.started) {
                            this.started = true;
                            // The broadcast carries the duration that the player reports at the
                            // moment it first becomes ready.
                            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VRPlaybackStart").putExtra("data", UnityToAndroid.vrVideoPlayer.getDuration()));
                            return;
                        }
                        return;
                    case 5:
                        Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerStateChanged: " + "STATE_ENDED");
                        // On end the position returns to zero, so a following play starts from the
                        // beginning.
                        UnityToAndroid.vrVideoPlayer.seekTo(0L);
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {
                Logger2.debug(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayWhenReadyCommitted");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logger2.error(UnityToAndroid.logTag, "[VrVideoPlayer] onPlayerError: " + error);
            }
        };

        public VrVideoPlayer(Context context) {
            super(context);
            // The listener is registered in the constructor and removed in release, so every
            // player instance keeps it for its whole lifetime.
            addListener(playerListener);
        }

        @Override
        public void load(String uri) {
            // The preparing broadcast goes out at once, even though the actual load may be
            // deferred until a VR surface exists.
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VRPlaybackPreparing").putExtra("data", uri));
            UnityToAndroid.VrSurfaceManager.getInstance().whenSurfaceReady(surface -> loadWithSurface(uri, surface));
        }

        /**
         * The surface must be set before super.load so the decoder renders into the VR texture.
         */
        private void loadWithSurface(String uri, Surface surface) {
            setSurface(surface);
            super.load(uri);
        }

        @Override
        public void release() {
            // The listener is detached before the base release so no state callbacks reach it
            // during teardown.
            removeListener(this.playerListener);
            super.release();
        }
    }

    /**
     * Pairs the comma-separated sticker and package ids by position and broadcasts them as the
     * equipped items of avatarId. Empty entries are dropped before pairing. For example,
     * stickerIds "a,b" and packageIds "p,q" give two stickers, (p,a) and (q,b). The loop runs over
     * the sticker count, so packageIds must supply at least as many entries as stickerIds.
     */
    public static void refreshAccessoryStatus(boolean isMainPage, String packageIds, String stickerIds, String avatarId) {
        ArrayList<Sticker> stickers = new ArrayList<>();
        List<String> sids = Splitter.on(",").omitEmptyStrings().splitToList(stickerIds);
        List<String> pids = Splitter.on(",").omitEmptyStrings().splitToList(packageIds);
        int count = sids.size();
        for (int i = 0; i < count; i++) {
            stickers.add(new Sticker(pids.get(i), sids.get(i)));
        }
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UpdateEquippedItems").putExtra("avatar", avatarId).putExtra("main_page", isMainPage).putParcelableArrayListExtra("data", stickers));
        Logger2.info("Unity", "unity accessory = " + stickerIds + ":" + packageIds);
    }

    public static void hideText() {
        Logger2.debug(logTag, "hideText");
    }

    public static void OnCaptureImageFinish(String data) {
        Logger2.debug(logTag, "OnCaptureImageFinish:" + data);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VideoCaptureFinished").putExtra("data", data));
    }

    /**
     * After announcing readiness, it immediately asks the Unity side for its maximum texture size.
     */
    public static void OnUnity3dReady() {
        Logger2.info(logTag, "OnUnity3dReady : Ready!");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UnityReady"));
        AndroidToUnity.getMaxTexureSize();
    }

    /**
     * Returns JSON with two comma-joined strings, "ids" and "pkgids", from the avatar's equipped
     * stickers. Each entry gets a trailing comma, so two stickers give for example "x,y,". When id
     * is null or empty, a fixed default pair is returned instead.
     */
    public static String OnGetEquipItem(String id) {
        StringBuilder pkgids = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        if (!TextUtils.isEmpty(id)) {
            Pipeline.of(ServiceLocator.getInstance(Talrato.appContext).avatarManager.getEquippedItems(id)).forEach(sticker -> appendSticker(pkgids, ids, sticker));
        } else {
            ids.append("pre_acc_head, pre_acc_body");
            pkgids.append("default,default");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ids", ids.toString()).put("pkgids", pkgids.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger2.debug(logTag, "OnGetEquipItem:" + id + ":" + json);
        return json.toString();
    }

    private static void appendSticker(StringBuilder pkgids, StringBuilder ids, Sticker sticker) {
        pkgids.append(sticker.pkgId).append(",");
        ids.append(sticker.id).append(",");
    }

    /**
     * The video path is read only for the log line. The broadcast sets the maximum progress of the
     * make_video category.
     */
    public static void startVideoRecord(int maxProgress) {
        String videoPath = getVideoPath();
        Logger2.debug(logTag, "startVideoRecoder:" + maxProgress + ":" + videoPath);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.SetMaxProgress").putExtra("category", "make_video").putExtra("progress", maxProgress));
    }

    public static void addFrame(int p) {
        // putExtra changes and returns the shared intent, so each call overwrites its progress
        // value before sending it.
        Broadcasts.send(Talrato.appContext, Broadcasts.MAKE_VIDEO_PROGRESS.putExtra("progress", p));
        Logger2.info(logTag, "add Frame:" + p);
    }

    /**
     * MakeVideoCancelled is broadcast after stopRecording returns, and also after it is
     * interrupted.
     */
    public static void stopVideoRecord(String filename) {
        Logger2.debug(logTag, "stopVideoRecord");
        try {
            TalratoCodecControl.getInstance().stopRecording(filename);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.MakeVideoCancelled"));
    }

    public static void onFocusCharacter(String id) {
        Logger2.debug(logTag, "onFocusUser:" + id);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.FocusedAvatarChanged").putExtra("data", id));
    }

    /**
     * Runs the raw SQL through the app database and returns every result row as a JSON object in
     * an array. The id argument is used only in the call signature, and a query with no rows
     * yields "[]".
     */
    public static String onQuery(String id, String sql) {
        Logger2.info(logTag, "onQuery:" + sql);
        JSONArray response = new JSONArray();
        DatabaseProvider.getInstance(Talrato.appContext).database.query(sql, cursor -> appendCursorRow(response, cursor));
        Logger2.info(logTag, "onQuery : " + sql + " > " + response);
        return response.toString();
    }

    /**
     * The row object is added to the array before it is filled; the array keeps the reference, so
     * the filled columns still appear in the result.
     */
    static void appendCursorRow(JSONArray response, Cursor c) {
        JSONObject row = new JSONObject();
        response.put(row);
        int columns = c.getColumnCount();
        for (int i = 0; i < columns; i++) {
            Object obj;
            // Type codes follow Android Cursor: 1 is integer, 2 is float and 3 is string. Null and
            // blob columns fall to the default case and are omitted from the row.
            switch (c.getType(i)) {
                case 1:
                    obj = Long.valueOf(c.getLong(i));
                    break;
                case 2:
                    obj = Float.valueOf(c.getFloat(i));
                    break;
                case 3:
                    obj = c.getString(i);
                    break;
                default:
                    obj = null;
                    break;
            }
            if (obj != null) {
                try {
                    // Every value is stored as its string form, so integer 42 becomes "42" in the
                    // JSON.
                    row.put(c.getColumnName(i), String.valueOf(obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean onExecuteSql(String id, String sql) {
        throw new IllegalArgumentException("onExecuteSql() is deprecated.");
    }

    public static void onCancelVideo() {
    }

    /**
     * Returns whatever is stored under "video_file" in Preferences, cast to String.
     */
    public static String getVideoPath() {
        return (String) Preferences.getInstance().get("video_file");
    }

    public static void onSetUIMode(int mode) {
        Logger2.debug(logTag, "onSetUIMode : " + String.valueOf(mode));
    }

    /**
     * The texture is told about the scene change before the background change is broadcast, and
     * only if it exists.
     */
    public static void onSetScene(int sceneId, String data) {
        Logger2.info(logTag, "OnSetScene : " + sceneId + ", " + data);
        if (videoTexture != null) {
            videoTexture.onSceneChanged();
        }
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.BackgroundChanged").putExtra("data", data));
    }

    /**
     * Decodes an encoded image file into a new temporary file in the app cache and returns that
     * file's path. It returns an empty string when the source does not exist. If anything throws,
     * the error is logged, the source file is deleted and the empty string is returned.
     */
    public static String onLoadEncodeImage(String path) {
        Logger2.debug(logTag, "onLoadEncodeImage : " + path);
        File src = new File(path);
        String filePath = "";
        try {
            if (src.exists()) {
                File f = File.createTempFile("decoded", null, Talrato.appContext.getCacheDir());
                byte[] data = ImageDecoder.decode(AppConfig.getInstance(Talrato.appContext).getImageKey(), src);
                Files.write(data, f);
                Logger2.debug(logTag, "onLoadEncodeImage : " + f.getPath() + " : " + data.length + " (bytes)");
                filePath = f.getPath();
            }
        } catch (Exception e) {
            FileLog.log(e);
            src.delete();
        }
        return filePath;
    }

    public static void onSetInitState(int state) {
        Logger2.debug(logTag, "onSetInitState : " + String.valueOf(state));
    }

    public static void onSetSubTitle(String text) {
        // Only the normalized text is logged; it is not stored or broadcast.
        String content = StringUtils.normalize(text);
        Logger2.debug(logTag, "onSetSubTitle: " + content);
        Logger2.debug(logTag, "onSetSubTitle: " + content + " end");
    }

    public static void onGetVideoClipInfo(String json) {
        Logger2.info(logTag, "onGetVideoClipInfo:" + json);
        // The JSON is parsed before broadcasting, so receivers get a VideoClips object instead of
        // the raw string.
        VideoClips clips = VideoClips.parse(json);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.GetVideoClips").putExtra("data", clips));
    }

    public static void onCreateSubTitle(String text, String style) {
        String content = StringUtils.normalize(text);
        Logger2.debug(logTag, "onCreateSubTitle" + content + ", " + style);
    }

    public static void onPlayVideoEnd(String name) {
        Logger2.debug(logTag, "onPlayVideoEnd");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.ReplayMusic"));
    }

    public static void onFadeOut() {
        Logger2.debug(logTag, "onFadeOut");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.FadeOutMusic"));
    }

    public static void makeScreenShot(String name) {
        Logger2.debug(logTag, "makeScreenShot");
    }

    public static void onPlayClipEnd() {
        Logger2.debug(logTag, "onPlayClipEnd");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.ClipPlayingFinished"));
    }

    public static void onGetTotalClipFrames(int frames) {
        Logger2.info(logTag, "onGetTotalClipFrames:" + frames);
        Broadcasts.send(Talrato.appContext, Broadcasts.CLIP_FRAMES_PROGRESS.putExtra("progress", frames));
    }

    public static void onLeaveEditClip() {
        Logger2.debug(logTag, "onLeaveEditClip");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VideoEditingFinished"));
    }

    public static void onUpdateRecordFrame(int p) {
        Logger2.debug(logTag, "onUpdateRecordFrame:" + p);
        Broadcasts.send(Talrato.appContext, Broadcasts.RECORD_PROGRESS.putExtra("progress", p));
    }

    public static void onEditorCharacterReady() {
        Logger2.debug(logTag, "onEditorCharacterReady");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VideoClipReady"));
    }

    public static void onUpdateMaxRecordFrame(int frame) {
        Logger2.debug(logTag, "onUpdateMaxRecordFrame:" + frame);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.SetMaxProgress").putExtra("category", "record").putExtra("progress", frame));
    }

    public static void onLoadResourceReady(String assetBundlePath) {
        Logger2.info(logTag, "onLoadResourceReady:" + assetBundlePath);
        // Always reports success. The failure counterpart is onLoadAssetbundleFailed, which uses
        // the same action with result false.
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.RenderScriptLoadReady").putExtra("result", true));
    }

    public static void onExportReady(String filename) {
        Logger2.debug(logTag, "onExportReady:" + filename);
    }

    /**
     * Returns the face file path for data, or an empty string when data is null or empty. The
     * index is used only for logging.
     */
    public static String onGetCharacterFacePath(int index, String data) {
        String path = "";
        if (!TextUtils.isEmpty(data)) {
            path = FileUtils.getFaceFile(data).getPath();
        }
        Logger2.debug(logTag, "onGetCharacterFacePath:" + index + ":" + data + " @ " + path);
        return path;
    }

    /**
     * Builds the media descriptor from AndroidToUnity.mediaInfo. With no media info the result is
     * an empty string. "me" is "1" when muted. "ms" is the music path, left empty when muted or
     * when there is no music. "sn" is the sound path, or empty. For example, a muted entry with
     * music gives me "1" and ms "". The index, si and folder arguments are only logged.
     */
    public static String onExportMedia(int index, boolean si, String folder) {
        String result = "";
        try {
            if (AndroidToUnity.mediaInfo != null) {
                TalratoMediaInfo info = AndroidToUnity.mediaInfo;
                JSONObject json = new JSONObject().put("mid", "0").put("mt", info.artist).put("me", info.mute ? "1" : "0").put("ms", (info.musicUri == null || info.mute) ? "" : info.musicUri.getPath()).put("sn", info.soundUri != null ? info.soundUri.getPath() : "");
                result = json.toString();
                Logger2.debug(logTag, "onExportMedia:" + index + ":" + si + ":" + folder + " > " + result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void onCustomerBgSize(int index, String data) {
    }

    /**
     * Returns the character's stored face id. If it has none, the first entry of getFaceIds is
     * stored for that character and returned, so later calls get the same id.
     */
    public static String onInitFaceData(String focusedCharId) {
        AvatarManager am = ServiceLocator.getInstance(Talrato.appContext).avatarManager;
        String faceId = am.getFaceId(focusedCharId);
        if (TextUtils.isEmpty(faceId)) {
            faceId = am.getFaceIds()[0];
            am.setFaceId(focusedCharId, faceId);
        }
        Logger2.info(logTag, "OnInitFaceData:" + focusedCharId + ": > " + faceId);
        return faceId;
    }

    public static void onSetTextPos(String json) {
        Logger2.debug(logTag, "OnSetTextPos:" + json);
    }

    /**
     * An IOException is only printed. The caller receives no result and cannot tell whether the
     * copy happened.
     */
    public static void onCopy(String source, String target) {
        Logger2.info(logTag, "onCopy { source:" + source + ", target:" + target + " }");
        try {
            Files.copy(new File(source), new File(target));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; measuring and the readiness report to Unity happen later on the main
     * thread, where views can be used.
     */
    public static void onCreateTextFile(String text, String script, String filename) {
        String content = StringUtils.normalize(text);
        Logger2.info(logTag, "onCreateTextFile { text:" + content + ", attrib:" + script + ", path:" + filename + " }");
        Talrato.mainHandler.post(() -> measureTextAndNotify(script, content, filename));
    }

    /**
     * Adds the text to the style JSON and measures it against the current activity. It then
     * reports the measured width and height back under txtId, which is the filename passed to
     * onCreateTextFile. Invalid style JSON is only printed, and no readiness report is sent.
     */
    private static void measureTextAndNotify(String json, String text, String txtId) {
        Rect rect = new Rect();
        try {
            TextMeasurer.drawText(Talrato.currentActivity, new TextSpec(Talrato.appContext, new JSONObject(json).put("text", text)), txtId, rect);
            AndroidToUnity.setTextReady(txtId, rect.width(), rect.height());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onMovieClipInfo(String json) {
        Logger2.debug(logTag, "onMovieClipInfo:" + json);
    }

    public static void clearMusic() {
        Logger2.debug(logTag, "clearMusic");
    }

    /**
     * Depends on mediaInfo and its musicUri both being set when this is called.
     */
    public static String getMusic() {
        return AndroidToUnity.mediaInfo.musicUri.getPath();
    }

    public static String getSound() {
        return AndroidToUnity.mediaInfo.soundUri != null ? AndroidToUnity.mediaInfo.soundUri.getPath() : "";
    }

    /**
     * Parses an array of objects with characterId, pkgid and id, and broadcasts one
     * UpdateEquippedAnimations per entry that has a non-empty characterId. The map lives only for
     * this call; a duplicate characterId is sent again with its later value. A parse error stops
     * the loop, but broadcasts already sent for earlier entries stand.
     */
    public static void onAnimationChoiceState(String json) {
        Logger2.info(logTag, "onAnimationChoiceState : " + json);
        try {
            Map<String, Sticker> stateMap = new HashMap<>();
            JSONArray arr = new JSONArray(json);
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject o = arr.getJSONObject(i);
                String id = o.getString("characterId");
                if (!TextUtils.isEmpty(id)) {
                    stateMap.put(id, new Sticker(o.getString("pkgid"), o.getString("id")));
                    Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UpdateEquippedAnimations").putExtra("avatar", id).putExtra("data", (Parcelable) stateMap.get(id)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up color conversion from the codec's formats, marks the texture as recording and then
     * starts the encoder. If startRecording throws IOException, the recording flag is reset so the
     * texture leaves recording mode.
     */
    public static void onSetRecoredVideoInfo(String filename, int width, int height, String audio, int frames, boolean is360) {
        try {
            Logger2.info(logTag, String.format("onSetRecoredVideoInfo { width: %d, height: %d, audio: %s, frames: %d, is_vr: %b, color_format: %d", Integer.valueOf(width), Integer.valueOf(height), audio, Integer.valueOf(frames), Boolean.valueOf(is360), Integer.valueOf(TalratoCodecControl.getInstance().colorFormat)));
            AndroidToUnity.setColorConvert(width, height, TalratoCodecControl.getInstance().colorConvertFrom, TalratoCodecControl.getInstance().colorConvertTo);
            if (videoTexture != null) {
                videoTexture.setRecording(true);
            }
            TalratoCodecControl.getInstance().startRecording(filename, width, height, audio, frames, is360);
        } catch (IOException e) {
            e.printStackTrace();
            if (videoTexture != null) {
                videoTexture.setRecording(false);
            }
        }
    }

    public static boolean onCheckVideoFinish() {
        return TalratoCodecControl.getInstance().isFinished();
    }

    public static void mergeSound(String videoPath, String audioPath, String finalPath, int index, String text) {
        TalratoCodecControl.getInstance().mergeSound(videoPath, audioPath, finalPath, index, text);
    }

    /**
     * Creates and starts the texture only once; later calls leave the existing one in place and
     * ignore their arguments.
     */
    public static void OnInitVideoTexture(int x, int y, int texture) {
        Logger2.info(logTag, "OnInitVideoTexture");
        if (videoTexture == null) {
            videoTexture = new VideoTexture(x, y, texture);
            videoTexture.init();
            videoTexture.start();
        }
    }

    /**
     * Requires videoTexture to exist. The pause state is applied first; a frame is pushed and
     * broadcast only while the texture is not stopped, and then the texture is prepared and
     * updated in that order. The post-increment returns the textureId that was passed in.
     */
    public static int OnUpdateVideoTexture(int textureId, boolean updateStatus, boolean isPaused, boolean isPhotoTaking) {
        videoTexture.setPaused(isPaused);
        if (!videoTexture.stopped) {
            videoTexture.updateFrame(textureId);
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UpdateVideoFrame").putExtra("data", textureId));
        }
        videoTexture.prepareFrame();
        videoTexture.updateTexture();
        return textureId++;
    }

    public static void OnPlayVideo(String filename, int begin, int end, int timeout, boolean audioMute, boolean loop) throws IOException {
        Logger2.info(logTag, "Unity Set OnPlayVideo:" + filename);
        if (videoTexture != null) {
            videoTexture.play(filename, begin, end, timeout, loop);
        }
    }

    public static void OnStartPlayVideo() {
    }

    /**
     * Only begin is used for the seek; end is only logged.
     */
    public static void OnSeekVideo(int begin, int end) {
        Logger2.info(logTag, "OnSeekVideo { begin: " + begin + ", end: " + end + " }");
        if (videoTexture != null) {
            videoTexture.seekTo(begin);
        }
    }

    public static boolean OnCheckVideoBackGroundReady() {
        return videoTexture != null && videoTexture.isReady();
    }

    public static boolean OnCheckSeekReady() {
        return true;
    }

    public static int OnGetVideoMaxFrame() {
        Logger2.info(logTag, "Unity OnGetVideoMaxFrame");
        int frames = 0;
        if (videoTexture != null) {
            frames = videoTexture.getMaxFrame();
        }
        Logger2.debug(logTag, "OnGetVideoMaxFrame: " + frames);
        // The VideoLoaded broadcast is sent even without a texture, carrying 0 frames and a null
        // path.
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.VideoLoaded").putExtra("data", frames).putExtra("path", videoTexture != null ? videoTexture.videoPath : null));
        return frames;
    }

    public static void OnChangeFaceSuccess(String data) {
    }

    /**
     * Starts the crop and then blocks the calling thread, waking every 100 ms to check
     * cropInProgress until the listener's onComplete clears it. The wait needs the monitor of
     * inputPath, which is why it runs inside the synchronized block. outputPath is returned
     * whatever the crop outcome; if the thread is interrupted, the wait ends early and outputPath
     * is returned as well.
     */
    public static String OnCropVideoFile(String inputPath, String outputPath, int begin, int end) {
        cropInProgress = true;
        UnityImageLoader.getInstance().cropVideo(inputPath, outputPath, begin, end, false, new UnityImageLoader.VideoProcessorListener() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(boolean uploading, String videoUrl) {
                UnityToAndroid.cropInProgress = false;
            }
        });
        // Blocks the caller until the crop listener reports completion.
        synchronized (inputPath) {
            try {
                while (cropInProgress) {
                    inputPath.wait(100L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return outputPath;
        }
    }

    public static void OnUpdatePlayVideoFrame(int i, int end) {
    }

    public static void OnUpdateAutoSaveMusic(boolean mute, String uri) {
        Logger2.info(logTag, "OnUpdateAutoSaveMusic { mute: " + mute + ", id: " + uri + " }");
    }

    public static void OnState(int state) {
        Logger2.info(logTag, "Unity SetState = " + state);
    }

    public static void OnSetRenderTarget(int index) {
    }

    /**
     * Sends the same action as onLoadResourceReady, but with result false and the failing bundle
     * path.
     */
    public static void onLoadAssetbundleFailed(String assetbundlePath) {
        Logger2.info(logTag, "onLoadAssetbundleFailed:" + assetbundlePath);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.RenderScriptLoadReady").putExtra("data", assetbundlePath).putExtra("result", false));
    }

    public static void onPauseVideoBackGround(boolean pause) {
        Logger2.info(logTag, "OnPauseVideoBackGround:" + pause);
        if (videoTexture != null) {
            videoTexture.setPaused(pause);
        }
    }

    public static void onSetVideoVolume(float volume) {
        Logger2.info(logTag, "OnSetVideoVolume:" + volume);
        if (videoTexture != null) {
            videoTexture.setVolume(volume);
        }
    }

    public static void onUpdateVideoInfo(int width, int height, int frames, int rotation, int timeout, int end, int paused, long total) {
        if (videoTexture != null) {
            videoTexture.updateVideoInfo(width, height, frames, rotation, timeout, end, paused, total);
        }
    }

    public static void onSingleClick(String name) {
        Logger2.info(logTag, "onSingleClick: " + name);
        // There are three cases. An empty name sends a bare UnityTouchEvent. The name "Text" sends
        // EditVideoText. Any other name sends UnityTouchEvent with the name as data.
        Intent intent = TextUtils.isEmpty(name) ? new Intent("com.talrato.moment.UnityTouchEvent") : name.equals("Text") ? new Intent("com.talrato.moment.EditVideoText") : new Intent("com.talrato.moment.UnityTouchEvent").putExtra("data", name);
        Broadcasts.send(Talrato.appContext, intent);
    }

    public static void onTouchDown(String name) {
        Logger2.info(logTag, "onTouchDown: " + name);
        // Only touches on an empty name are forwarded; named touches are only logged.
        if (TextUtils.isEmpty(name)) {
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UnityTouchEvent"));
        }
    }

    public static void onLog(String str) {
    }

    public static void onRemoveSticker(String id) {
        Logger2.info(logTag, "onRemoveStricker:" + id);
        // The sticker is removed on the Unity side first, and then AvatarDeleted is broadcast with
        // its id.
        AndroidToUnity.removeSticker(id, true);
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.AvatarDeleted").putExtra("data", id));
    }

    public static void onChangeSticker(String json) {
        Logger2.info(logTag, "onChangeSticker:" + json);
        try {
            // The count is read from the "stickercount" string field and parsed as an integer.
            int count = Integer.parseInt(new JSONObject(json).optString("stickercount"));
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UpdateAvatarCount").putExtra("data", count));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onLongClick(String name) {
        Logger2.info(logTag, "onLongClick:" + name);
        if (!TextUtils.isEmpty(name)) {
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.UnityLongClick").putExtra("data", name));
        }
    }

    public static void onResetState(boolean isEdited, boolean is360) {
        Logger2.info(logTag, "onResetState { edited: " + isEdited + ", is_vr: " + is360 + " }");
        // The flag is stored under PANORAMA for 360 content and under NORMAL otherwise, replacing
        // any earlier value for that mode.
        editedModes.put(is360 ? StudioMode.PANORAMA : StudioMode.NORMAL, Boolean.valueOf(isEdited));
    }

    /**
     * Asynchronous: it returns at once, and the fetched names are passed to Unity later through
     * setVRList as a JSON array.
     */
    public static void onGetVRList() {
        ServiceLocator.getInstance(Talrato.appContext).feedManager.fetchVrList().enqueue(new ApiCallback2<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                JSONArray videoFiles = new JSONArray();
                Pipeline.of(list).forEach(videoFiles::put);
                AndroidToUnity.setVRList(videoFiles);
            }
        });
    }

    public static void onVrBack() {
        Logger2.info(logTag, "onVrBack");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.OnVrBack"));
    }

    /**
     * Delegates to the shared manager, which flushes any VR loads that were waiting for this
     * surface.
     */
    public static void onInitVrSurface(int textureId, int width, int height) {
        VrSurfaceManager.getInstance().initTexture(textureId, width, height);
    }

    public static void onPlayVRVideo(String filename) {
        if (vrVideoPlayer != null) {
            vrVideoPlayer.load(filename);
        }
    }

    /**
     * Safe to call before the VR surface exists; nothing happens until initTexture has created the
     * texture.
     */
    public static void onUpdateVRVideo() {
        VrTexture vrTex = VrSurfaceManager.getInstance().videoTexture;
        if (vrTex != null) {
            vrTex.updateTexture();
        }
    }

    public static void onStopVRVideo() {
    }

    /**
     * Returns "isvr" as "1" or "0" together with the scene angle of the feed's attachment. An
     * unknown id gives "{}".
     */
    public static String onGetVideoInfo(String id) {
        JSONObject json = new JSONObject();
        FeedSource feed = ServiceLocator.getInstance(Talrato.appContext).feedManager.getFeedSource(id);
        if (feed != null) {
            try {
                json.put("isvr", Attachment.Type.isVr(feed.attachment.type) ? "1" : "0").put("scene_angle", feed.attachment.viewAngle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger2.info(logTag, "onGetVideoInfo : " + id + " : " + json);
        return json.toString();
    }

    /**
     * The two-argument form sends LinkTrigger with the file as id; the one-argument form below
     * sends LinkClick with only the uri.
     */
    public static void onTagClick(String file, String uri) {
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkTrigger").putExtra("id", file).putExtra("data", uri));
    }

    public static void onTagClick(String uri) {
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkClick").putExtra("data", uri));
    }

    /**
     * Expects tagId, rot and pos as string fields. If any is missing, the JSONException is printed
     * and nothing is sent.
     */
    public static void onUpdateTagPosition(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkUpdatePosition").putExtra("data", o.getString("tagId")).putExtra("rot", o.getString("rot")).putExtra("pos", o.getString("pos")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onRemoveTag(String tagId) {
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkRemoved").putExtra("data", tagId));
    }

    /**
     * Both click-from-tag calls send LinkAdded; the type extra tells an in-app post (TALRATO)
     * apart from a web URL.
     */
    public static void onClickPostFromTag(String tagId) {
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkAdded").putExtra("data", tagId).putExtra("type", Link.Type.TALRATO));
    }

    public static void onClickWebFromTag(String uri) {
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.LinkAdded").putExtra("data", uri).putExtra("type", Link.Type.URL));
    }
}
