/*
 * Sends commands from the Android side to the Unity player. Each public method builds a payload,
 * mostly a JSONObject whose values are strings, and passes it to UnityPlayer.UnitySendMessage for
 * the object "XcodeToUnity" under a method name. Methods that must wait for Unity register a
 * one-shot BroadcastReceiver on Talrato.appContext; it unregisters itself and calls the
 * ResultCallback on its first delivery. The static mediaInfo collects the music and sound that
 * makeRecordVideo later sends. A JSONException while building a payload is logged or printed, and
 * that message is then not sent.
 */
package com.talrato.moment.framework.unity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.net.Uri;
import android.text.TextUtils;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.TalratoSubtitle;
import com.talrato.moment.model.TextSpec;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.model.enums.UnityState;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.TextMeasurer;
import com.talrato.moment.util.TextMeasurer.Measurement;
import com.talrato.moment.util.FragmentTags;
import com.google.common.base.Joiner;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is static, so callers use the class without an instance. The only state is
 * mediaInfo and the cached texture size.
 */
public class AndroidToUnity {

    private static final String logTag = AndroidToUnity.class.getSimpleName();

    public static boolean enabled = true;

    /**
     * Media for the next render. setMedia replaces it whole, and the setters fill it field by
     * field through media(). makeRecordVideo reads its mute flag and its music and sound URIs.
     * While it is null, makeRecordVideo sends empty paths.
     */
    protected static TalratoMediaInfo mediaInfo;

    /**
     * The callback must not be null, because onReceive calls it without a check. The UnityReady
     * receiver is registered before the message is sent, so a reply that arrives quickly is still
     * caught. It unregisters on first delivery, so each call runs the callback once.
     */
    public static void changeState(UnityState state, final ResultCallback<Void> callback) {
        Logger2.debug(logTag, "setState : " + state);
        try {
            Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    Broadcasts.unregister(context, this);
                    callback.onResult(null);
                }
            }, "com.talrato.moment.UnityReady");
            // The state goes as its id, not its enum name.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "ChangeState", new JSONObject().put("state", state.getId()).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }
    /**
     * Builds two parallel comma lists in sticker order, so the nth pkgid pairs with the nth id.
     * For example, stickers (p1,a) and (p2,b) give pkgids "p1,p2," and ids "a,b,", each with a
     * trailing comma. An empty list sends two empty strings.
     */
    public static void equipAccessories(String characterId, List<Sticker> stickers) {
        try {
            StringBuilder pkgIds = new StringBuilder();
            StringBuilder ids = new StringBuilder();
            // Each sticker appends one entry to both builders, which keeps the two lists the same
            // length.
            Pipeline.of(stickers).forEach(s -> appendStickerIds(pkgIds, ids, s));
            JSONObject json = new JSONObject();
            json.put("characterId", characterId);
            json.put("ids", ids.toString());
            json.put("pkgids", pkgIds.toString());
            UnityPlayer.UnitySendMessage("XcodeToUnity", "EquipAccessorySet", json.toString());
            Logger2.debug(logTag, "equipAccessories = " + json);
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * Appends exactly one value and one comma to each builder, so every entry, including the last,
     * ends in a comma.
     */
    static void appendStickerIds(StringBuilder pkgIds, StringBuilder ids, Sticker s) {
        pkgIds.append(s.pkgId).append(",");
        ids.append(s.id).append(",");
    }

    /**
     * The single-sticker form uses the singular keys "id" and "pkgid" in place of the comma lists
     * of equipAccessories.
     */
    public static void equipAccessory(String characterId, Sticker sticker) {
        try {
            JSONObject json = new JSONObject();
            json.put("characterId", characterId);
            json.put("id", sticker.id);
            json.put("pkgid", sticker.pkgId);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "EquipAccessory", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * Sends the startup configuration once paths are known. resourcePath travels as "dbpath", and
     * progressY is sent as a string. The default entries are fixed ids with pkgid "default".
     */
    public static void initResource(String /* Files Dir */resourcePath, String packagePath, String backgroundPath, int progressY) {
        Logger2.debug(logTag, "initResource { files_path: " + resourcePath + ", package_path: " + packagePath + ", background_path: " + backgroundPath + " }");
        try {
            // The ids and pkgids of a multi-entry default are parallel comma lists, so their
            // counts must match. Here that is two ids and two pkgids; photo_animation below has
            // five ids, five pkgids and five types.
            JSONObject accessories = new JSONObject()
                .put("ids", "pre_acc_head077_ch011,pre_acc_body055_ch012")
                .put("pkgids", "default,default");

            JSONObject animation = new JSONObject()
                .put("id","idle001a_ch011")
                .put("pkgid","default")
                .put("type","0");

            JSONObject character = new JSONObject()
                .put("id","pre_ch011")
                .put("pkgid","default");

            JSONObject filter = new JSONObject()
                .put("id","pre_filter")
                .put("pkgid","default");

            JSONObject env = new JSONObject()
                .put("id","pre_env")
                .put("pkgid","default");

            JSONObject photo_animation = new JSONObject()
                    .put("ids","photo001a_ch011,photo002a_ch011,photo003a_ch011,photo004a_ch011,photo005a_ch011")
                    .put("pkgids","default,default,default,default,default")
                    .put("types","0,0,0,0,0");

            // The nested defaults are put as JSONObjects, so they arrive as nested objects rather
            // than quoted strings. "class" and "cardboard_class" carry the fully qualified names
            // of UnityToAndroid and TalratoActivity, so renaming or moving those classes changes
            // what is sent.
            JSONObject json = new JSONObject()
                .put("class", UnityToAndroid.class.getName())
                .put("dbpath", resourcePath)
                .put("packagepath", packagePath)
                .put("custom_scene_path", backgroundPath)
                .put("catch_folder", FileUtils.getCacheFolder())
                .put("auto_save_path", FileUtils.getFolder("autosave").getPath())
                .put("record_progressbar_height", String.valueOf(progressY))
                .put("default_accessorys", accessories)
                .put("default_animation", animation)
                .put("default_character_model", character)
                .put("default_filter", filter)
                .put("default_env", env)
                .put("photo_animation", photo_animation)
                .put("cardboard_class", TalratoActivity.class.getName());
            Logger2.verbose(logTag, "progressHeight = " + progressY);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "InitResourceManager", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * The sticker supplies id and pkgid, the package supplies "type", and "model" is always empty.
     * The debug log reads sticker fields before the try, so a null sticker fails there.
     */
    public static void playAnimation(String characterId, StickerPackage pkg, Sticker sticker) {
        Logger2.debug(logTag, "playAnimation { avatar: " + characterId + ", pkg_id: " + sticker.pkgId + ", id: " + sticker.id + " }");
        try {
            JSONObject json = new JSONObject();
            json.put("characterId", characterId);
            json.put("id", sticker.id);
            json.put("pkgid", sticker.pkgId);
            json.put("model", "");
            json.put("type", pkg.type);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "PlayAnimation", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }
    /**
     * ids goes through unchanged under "photo_ids". It is presumably a comma list like the
     * photo_animation ids sent by initResource.
     */
    public static void playPhotoAnimation(String ids) {
        Logger2.debug(logTag,"playPhotoAnimation = "+ids);
        try {
            JSONObject json = new JSONObject();
            json.put("photo_ids",ids);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "PlayPhotoAnimation", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * Here the callback is optional: the BackgroundChanged receiver is registered only when it is
     * non-null. Numbers go as strings, and catchDisable becomes "isclear" "1" or "0".
     */
    public static void setBackground(String original, String blur, int type, int videoW, int videoH, boolean catchDisable, final ResultCallback<Void> callback) {
        if (callback != null) {
            Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Broadcasts.unregister(context, this);
                    callback.onResult(null);
                }
            }, "com.talrato.moment.BackgroundChanged");
        }
        try {
            Logger2.verbose(logTag, String.format("setBackground { original: %s, blur: %s, type: %d, width: %d, height: %d", original, blur, type, videoW, videoH));
            JSONObject json = new JSONObject()
                .put("bgpath", original)
                .put("vrbgtype", String.valueOf(type))
                .put("width", String.valueOf(videoW))
                .put("height", String.valueOf(videoH))
                .put("isclear",catchDisable? "1" : "0");
            // The blurred image is added only when non-empty, so Unity sees no "background" key
            // rather than an empty value.
            if (!TextUtils.isEmpty(blur)) json.put("background", blur);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetBackGraound", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * The form without a blur image: "background" is left out and "isclear" is "0".
     */
    public static void setBackground(String original, int type, int videoW, int videoH, final ResultCallback<Void> callback) {
        setBackground(original, "", type, videoW, videoH, false, callback);
    }

    /**
     * Unlike most flags in this class, isDebug goes as a JSON boolean, not as "1"/"0".
     */
    public static void setDebug(boolean enabled) {
        try {
            JSONObject json = new JSONObject()
                .put("isDebug", enabled);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetDebug", json.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * The messages without arguments send an empty string as their payload.
     */
    public static void framePause() {
        Logger2.debug(logTag, "framePause");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "FramePause", "");
    }

    public static void frameResume() {
        Logger2.debug(logTag, "frameResume");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "FrameResume", "");
    }

    public static void startRecordProcess() {
        Logger2.debug(logTag, "startRecordProcess");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "StartRecordProcess", "");
    }

    public static void stopRecordProcess() {
        Logger2.debug(logTag, "stopRecordProcess");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "StopRecordProcess", "");
    }

    /**
     * After telling Unity, also sends a ClearVideoClips broadcast, so Android-side listeners drop
     * their clips as well.
     */
    public static void clearVideoClip() {
        Logger2.debug(logTag, "clearVideoClip");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "ClearVideoClip", "");
        Broadcasts.send(Talrato.appContext, new Intent("com.talrato.moment.ClearVideoClips"));
    }

    /**
     * Flushes TalratoCodecControl before asking Unity to render, so pending codec data comes
     * before MakeRecordVideo. Muting empties only the music path and leaves the sound alone. For
     * example, with mute true and both URIs set, "music" is "" and "sound" is the sound URI's
     * path. The paths come from Uri.getPath, which drops the scheme.
     */
    public static void makeRecordVideo(String outputPath) {
        try {
            TalratoCodecControl.getInstance().flush();
            String musicPath = "";
            String soundPath = "";
            if (mediaInfo != null) {
                if (!mediaInfo.mute && mediaInfo.musicUri != null) musicPath = mediaInfo.musicUri.getPath();
                if (mediaInfo.soundUri != null) soundPath = mediaInfo.soundUri.getPath();
            }
            JSONObject param = new JSONObject()
                .put("music", musicPath)
                .put("sound", soundPath)
                .put("path", outputPath);
            Logger2.debug(logTag, "makeRecordVideo : " + param);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "MakeRecordVideo", param.toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    public static void cancelRecordVideo() {
        Logger2.debug(logTag, "cancelRecordVideo");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "CancelRecordVideo", "");
    }

    /**
     * The default form plays in a loop.
     */
    public static void playRecordData() {
        playRecordData(true);
    }

    /**
     * autoPlay is sent under the key "loop" as "1" or "0".
     */
    public static void playRecordData(boolean autoPlay) {
        try {
            Logger2.debug(logTag, "playRecordData : " + autoPlay);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "PlayRecordData", new JSONObject().put("loop", autoPlay? "1" : "0").toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    public static void rePlay() {
        Logger2.debug(logTag, "rePlay");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "RePlay", "");
    }

    public static void stopPlayRecordData() {
        Logger2.debug(logTag, "stopPlayRecordData");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "StopPlayRecordData", "");
    }

    /**
     * Sends no payload and returns nothing.
     */
    public static void GetVideoRecordInfo() {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "GetVideoRecordInfo", "");
    }

    /**
     * The clip is named by its id under "clip_id".
     */
    public static void deleteMovieClip(String movieID) {
        Logger2.debug(logTag, "deleteMovieClip="+movieID);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "DeleteMovieClip", new JSONObject().put("clip_id", movieID).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * index goes as a JSON number, while the clip id is a string.
     */
    public static void moveClip(String movieID, int index) {
        Logger2.debug(logTag, "moveClip="+movieID+", "+index);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "MoveClip", new JSONObject().put("clip_id", movieID).put("index",index).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * Names the clip range to play by its first and last clip ids.
     */
    public static void playClip(String firstId, String secondId) {
        Logger2.debug(logTag, "playClip="+firstId+", "+secondId);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "PlayClip", new JSONObject().put("begin_id", firstId).put("end_id",secondId).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * Registers the VideoClipReady receiver before sending, and then calls the callback once on
     * the first delivery. The callback must not be null.
     */
    public static void enterRecordEditor(final ResultCallback<Void> callback) {
        Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Broadcasts.unregister(context, this);
                callback.onResult(null);
            }
        }, "com.talrato.moment.VideoClipReady");
        Logger2.debug(logTag, "enterRecordEditor");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "EnterRecordEditor", "");    
    }

    /** The tab-bar studio's form: into the record editor, its clips told as GetVideoClips. */
    public static void enterRecordEditor() {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "EnterRecordEditor", "");
    }

    public static void leaveRecordEditor() {
        Logger2.debug(logTag, "leaveRecordEditor");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "LeaveRecordEditor", "");           
    }

    /**
     * Uses the same "clip_id" key as deleteMovieClip and moveClip.
     */
    public static void setFocusClip(String id) {
        Logger2.debug(logTag, "setFocusClip="+id);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetFocusClip", new JSONObject().put("clip_id", id).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    public static void setFirstClipPause() {
        Logger2.debug(logTag, "setFirstClipPause");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "SetFirstClipPause", "");        
    }

    /**
     * Joins the ids with Guava's Joiner, which adds no trailing comma, unlike equipAccessories:
     * ["a","b"] becomes "a,b". A null element makes Joiner throw. The callback runs on the
     * VideoEditingFinished broadcast.
     */
    public static void setCurrentMovieClipArray(String[] ids, final ResultCallback<Void> callback) {
        Logger2.debug(logTag, "setCurrentMovieClipArray="+Arrays.asList(ids));
        Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Broadcasts.unregister(context, this);
                callback.onResult(null);
            }
        }, "com.talrato.moment.VideoEditingFinished");
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetCurrentMovieClipArray", new JSONObject().put("clip_ids", Joiner.on(",").join(ids)).toString());
        } catch (JSONException e) {
            FileLog.logError(e);
        }
    }

    /**
     * facetype is always 0, and no "facekey" is sent, unlike the CharacterModel overload. The face
     * data is written to the info log in full.
     */
    public static void changeCharacterFace(String avatar, String faceData) {
        Logger2.info(logTag, "changeCharacterFace { avatar: " + avatar + ", face: " + faceData + " }");
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "ChangeCharacterFace", new JSONObject()
                .put("characterId", avatar)
                .put("facetype", 0)
                .put("facedata", faceData).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * TextMeasurer.measure fills rect and returns the image filename. The width and height are
     * sent even when the caption is empty.
     */
    public static void setTextWithFilename(Activity activity, TalratoSubtitle subtitle) {
        Rect rect = new Rect();
        Measurement measurement = TextMeasurer.measure(activity, subtitle, rect);
        Logger2.info(logTag, "setTextWithFilename { filename: " + measurement.filename + ", subtitle: " + subtitle + ", width: " + rect.width() + ", height: " + rect.height() + " }");

        try {
            // With an empty or null caption, filename, text_attrib and caption all go as "", which
            // tells Unity there is no text.
            boolean none = TextUtils.isEmpty(subtitle.caption);
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetTextWithFilename", 
                new JSONObject()
                    .put("filename", none? "" : measurement.filename)
                    .put("text_attrib", none? "" : StringUtils.normalize(subtitle.toString()))
                    .put("caption", none? "" : StringUtils.normalize(subtitle.caption))
                    .put("width", rect.width())
                    .put("height", rect.height())
                    .toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab-bar studio's rich text: the caption drawn into the PNG at filename ("" for none), its
     * size given as "width,height".
     */
    public static void setTextWithFilename(String text, String filename, String metadata) {
        // "320,64" gives width 320 and height 64. Any metadata that does not split into exactly
        // two parts gives 0 and 0. A non-numeric part throws NumberFormatException, which the
        // JSONException handler does not catch.
        String[] size = metadata.split(",");
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetTextWithFilename", new JSONObject()
                    .put("filename", filename)
                    .put("text_attrib", "")
                    .put("caption", TextUtils.isEmpty(filename) ? "" : StringUtils.normalize(text))
                    .put("width", size.length == 2 ? Integer.parseInt(size[0]) : 0)
                    .put("height", size.length == 2 ? Integer.parseInt(size[1]) : 0)
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The tab-bar studio's form: the character of the model wears the face (its data, and its key). */
    public static void changeCharacterFace(CharacterModel model, String faceData, String faceKey) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "ChangeCharacterFace", new JSONObject()
                .put("characterId", model.getId())
                .put("facetype", 0)
                .put("facedata", faceData)
                .put("facekey", faceKey).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A reply's recording: Unity sets its scene up as the project describes it (BackgroundSelection's text). */
    public static void makeReply(boolean draft, String project) {
        try {
            // project is parsed into a JSONObject, so it arrives nested. Text that is not valid
            // JSON throws here, and nothing is sent.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "MakeReply", new JSONObject().put("draft", draft ? "1" : "0").put("project", new JSONObject(project)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A picture as the background (its size left to Unity). */
    public static void setBackground(String path) {
        // Type, width and height are all 0, and there is no callback, so no receiver is
        // registered.
        setBackground(path, 0, 0, 0, null);
    }

    /* the tab-bar studio's music for the recording: into the media that the video is made with */
    private static TalratoMediaInfo media() {
        // Creates the holder on first use. Because setMedia stores the caller's object, later
        // setters write into that same object.
        if (mediaInfo == null) mediaInfo = new TalratoMediaInfo();
        return mediaInfo;
    }

    /**
     * Note the order of the arguments: sound first, then music.
     */
    public static void setMusicAndSound(Uri sound, Uri music) {
        media().soundUri = sound;
        media().musicUri = music;
    }

    public static void setMusicId(int id) {
        // The numeric id is stored as text in the source field.
        media().source = String.valueOf(id);
    }

    public static void setMusicTitle(String title) {
        media().name = title;
    }

    public static void setMute(boolean mute) {
        // In makeRecordVideo, muting only clears the music path; the sound is still sent.
        media().mute = mute;
    }

    /** Unity back in the studio's state after the shop. */
    public static void restoreState() {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "RestoreState", "");
    }

    /** The older studio's text editor's form: the caption of the spec, drawn as the spec says. */
    public static void setTextWithFilename(Activity activity, TextSpec spec) {
        // Wraps the spec's text and the spec in a TalratoSubtitle, and goes through the measuring
        // form above.
        setTextWithFilename(activity, new TalratoSubtitle(spec.text, spec));
    }

    public static void setTextShow(boolean shown) {
        Logger2.debug(logTag, "setTextShow: " + shown);
        try {
            // The flag goes as "isshow" "1" or "0".
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetTextShow", new JSONObject().put("isshow", shown? "1" : "0").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUpdateFramePause(boolean pause) {
        Logger2.info(logTag, "setUpdateFramePause: " + pause);
        try {
            // Unlike setTextShow, this flag goes as a JSON boolean.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetUpdateFramePause", new JSONObject().put("pause", pause).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands Unity the folder of a recorded scene to play ("" for a new, empty scene), as a draft
     * or not. False, with nothing sent, while the folder's files are not there yet (still coming).
     */
    public static boolean setWorkFolder(String folder, boolean draft) {
        // An empty folder always passes, meaning a new scene. A non-empty one must already be an
        // existing directory: a missing path or a plain file returns false, and nothing is sent.
        if (!TextUtils.isEmpty(folder) && !new java.io.File(folder).isDirectory()) return false;
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetWorkFolder", new JSONObject().put("folder", folder).put("draft", draft ? "1" : "0").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true once the folder check has passed.
        return true;
    }

    public static void setMedia(TalratoMediaInfo mediaInfo) {
        Logger2.info(logTag, "setMedia: " + mediaInfo);
        // Replaces the shared reference. Null is allowed: the next setter then makes a fresh
        // holder through media().
        AndroidToUnity.mediaInfo = mediaInfo;
    }

    public static void resetCaptureImage() {
        Logger2.info(logTag, "resetCaptureImage");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "resetCaptureImage", "");  
    }

    /**
     * Sends SetWorkFolder with an empty folder, not a draft, and isvr as a string, so isVr 1
     * becomes "1". The callback gets the broadcast's boolean extra "result", or false when that
     * extra is absent.
     */
    public static void createNewPost(int isVr, final ResultCallback<Boolean> callback) {
        Logger2.info(logTag, "createNewPost");
        Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // FragmentTags.describe is used only for the log line.
                Logger2.debug(logTag, "createNewPost : " + FragmentTags.describe(intent) + " : " + intent.getBooleanExtra("result", false));
                Broadcasts.unregister(context, this);
                callback.onResult(intent.getBooleanExtra("result", false));
            }
        }, "com.talrato.moment.RenderScriptLoadReady");
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetWorkFolder", new JSONObject().put("folder", "").put("draft", "0").put("isvr", String.valueOf(isVr)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }        
    }

    /**
     * These are declared native, so their bodies are native code reached through JNI. The
     * parameter and return types here must match what that code expects.
     */
    public static native boolean setColorConvert(int srcFormat, int dstFormat, boolean hwUpdate, int multitaskLv);
    public static native void addColorBuffer(int target, int id, int virtualWidth, int virtualHeight);
    public static native int[] getSupportColors();
    public static native void addTestColorBuffer(int width, int height, int index);
    public static native boolean isGPUSupport();
    public static native byte[] decodeFrame(byte[] data, int frameIndex, int decodeFrameCount, int getFrameCount);
    
    public static native void decodeFile(String srcPath, String dstPath, int MAPBuffSize, String userID);

    public static native void encodeFile(String srcPath, String dstPath, int MAPBuffSize);

    public static native void convertPCMToAACFile(byte[] pcmframe, int pitch, long frameIndex, String src);

    public static native String decodeTextFile(String src, String KEY);

    public static native int getEncodeBufferSize();
    public static native byte[] getEncodeBuffer();

    /**
     * The callback runs at once, before GetResetState is sent, so it does not wait on Unity.
     * comeFrom decides only the isvr flag that getResetState passes on.
     */
    public static void leaveCreatePost(StudioMode comeFrom, final ResultCallback<Void> callback) {
        Logger2.info(logTag, "leaveCreatePost");

        callback.onResult(null);

        getResetState(StudioMode.isVr(comeFrom));
    }

    public static void setFadeOut(float value) {
        Logger2.info(logTag, "setFadeOut");
        try {
            // The float goes as a string, so 0.5f becomes "0.5".
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetFadeOut", new JSONObject()
                .put("fadeout", String.valueOf(value))
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }

    public static void createFirstScreenShot() {
        Logger2.info(logTag, "createFirstScreenShot");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "createFirstScreenShot", "");
    }

    /**
     * Sends the range to Unity, then applies the same range to UnityToAndroid.videoTexture. Both
     * steps are inside the try, so a JSONException skips both. begin and end go as strings, and
     * useRevert becomes "resetpos".
     */
    public static void updateVideoFrameRange(int start, int end, boolean useRevert) {
        Logger2.info(logTag, "UpdateVideoFrameRange:"+start+":"+end+":"+useRevert);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "UpdateVideoFrameRange", new JSONObject()
                .put("begin", String.valueOf(start))
                .put("end", String.valueOf(end))
                .put("resetpos",useRevert?"1":"0")
                .toString());
            UnityToAndroid.videoTexture.setFrameRange(start, end, useRevert);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setVideoBackGroundPos(int what) {
        Logger2.info(logTag, "SetVideoBackGroundPos:"+what);
        try {
            // what goes as a string under "vbgpos".
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetVideoBackGroundPos", new JSONObject()
                .put("vbgpos", String.valueOf(what))
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setBackground, the sizes go as JSON numbers.
     */
    public static void setTextReady(String uri , int width , int height) {
        Logger2.info(logTag, "SetTextReady:"+uri+":"+width+":"+height);
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetTextReady", new JSONObject()
                .put("file", uri)
                .put("width", width)
                .put("height", height)
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setMaxRecordFrame(int what) {
        Logger2.info(logTag, "setMaxRecordFrame:"+what);
        try {
            // The frame limit goes as a JSON number under "maxframe".
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetMaxRecordFrame", new JSONObject()
                .put("maxframe", what)
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends first and registers afterward, the reverse of changeState. The callback runs on the
     * first UnityReady broadcast received after registration, and it must not be null.
     */
    public static void enterPhotoPage(final ResultCallback<Void> callback) {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "enterPhotoPage", "");

        Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Broadcasts.unregister(context, this);
                callback.onResult(null);
            }
        }, "com.talrato.moment.UnityReady");
    }

    /**
     * Sends first, then waits for UnityReady in the same way as enterPhotoPage.
     */
    public static void leavePhotoPage(final ResultCallback<Void> callback) {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "leavePhotoPage", "");

        Broadcasts.register(Talrato.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Broadcasts.unregister(context, this);
                callback.onResult(null);
            }
        }, "com.talrato.moment.UnityReady");
    }

    /**
     * rect supplies the position and size, and size supplies the video's dimensions. begin goes as
     * an int, while time is a long sent under "end".
     */
    public static void setBackgroundInfo(String file, Rect rect, Point size, int begin, long time) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setBackgroundInfo", new JSONObject()
                .put("file", file)
                .put("left", rect.left)
                .put("top", rect.top)
                .put("width", rect.width())
                .put("height", rect.height())
                .put("videowidth", size.x)
                .put("videoheight", size.y)
                .put("begin", begin)
                .put("end", time)
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 背景 mask 場景
    public static void setBackgroundMask(String file) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetBackgroundMask", new JSONObject()
                .put("file", file)
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends SetBackgroundMask with an empty file, which is how the mask is removed.
     */
    public static void hideBackgroundMask() {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "SetBackgroundMask", new JSONObject()
                .put("file", "")
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is sent as "strickid", spelled as it stands. yes becomes "delete" "1" or "0".
     */
    public static void removeSticker(String id, boolean yes) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "RemoveSticker", new JSONObject()
                    .put("strickid", id)
                    .put("delete", yes? "1" : "0")
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends Reset with the VR flag as "1" or "0".
     */
    public static void unityReset(boolean isVR) {
        Logger2.verbose(logTag, "unityReset");
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "Reset", new JSONObject()
                    .put("isvr", isVR ? "1" : "0")
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void flip(String characterId) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "Flip", new JSONObject()
                    .put("characterId", characterId)
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called by leaveCreatePost, after its callback has already run.
     */
    public static void getResetState(boolean isVR) {
        try {
            UnityPlayer.UnitySendMessage("XcodeToUnity", "GetResetState", new JSONObject()
                    .put("isvr", isVR ? "1" : "0")
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the method name, only the ClearStickers message is sent.
     */
    public static void clearClipsAndStickers() {
        UnityPlayer.UnitySendMessage("XcodeToUnity", "ClearStickers", "");
    }

    /**
     * Modes go to Unity as their ordinal, so STEREO is 0, FLAT is 1 and MINI_FLAT is 2. Reordering
     * or inserting constants changes the numbers Unity receives.
     */
    public static enum VrMode {
        STEREO, FLAT, MINI_FLAT
    };
    /**
     * Without a mode, the player starts in STEREO.
     */
    public static void enterVRMode(String thumbUri, String videoUri, String playId, JSONArray list) {
        enterVRMode(thumbUri, videoUri, VrMode.STEREO, playId, list);
    }

    public static void enterVRMode(String thumbUri, String videoUri, VrMode mode, String playId, JSONArray list) {
        Logger2.verbose(logTag, "enterVRMode { thumbnail: " + thumbUri + ", video: " + videoUri + ", mode: " + mode + ", id: " + playId + " }");
        try {
            // list is put as a JSONArray, so it arrives as a nested array. The mode goes as its
            // ordinal number.
            JSONObject json = new JSONObject()
                .put("thumbnailurl", thumbUri)
                .put("videourl", videoUri)
                .put("playid", playId)
                .put("videolist", list)
                .put("vrmode", mode.ordinal());
            Logger2.verbose(logTag, json.toString());
            UnityPlayer.UnitySendMessage("XcodeToUnity", "enterVRMode", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void leaveVRMode() {
        Logger2.info(logTag, "leaveVRMode");
        UnityPlayer.UnitySendMessage("XcodeToUnity", "leaveVRMode", "");
    }

    /**
     * Changes the draw mode, by ordinal, of a player already in VR mode.
     */
    public static void setVRScreenMode(VrMode drawMode) {
        try {
            Logger2.verbose(logTag, "setVRScreenMode:"+drawMode.toString());
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setVRScreenMode", new JSONObject()
                .put("mode", drawMode.ordinal())
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void setVRList(JSONArray list) {
        try {
            // Replaces the list with a nested JSON array, in the same form as enterVRMode's
            // videolist.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setVRList", new JSONObject()
                .put("vrlist", list)
                .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setVrOrientation(int orientation) {
        try {
            // The orientation goes as a string.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setVrOrientation", new JSONObject()
                    .put("orientation", String.valueOf(orientation))
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setVrSceneAngle(String postId, float angle) {
        Logger2.verbose(logTag, "setVrSceneAngle:"+angle);
        try {
            // The angle goes as a string, for example 90.0f becomes "90.0", together with the
            // post's id.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setVrSceneAngle", new JSONObject()
                    .put("angle", String.valueOf(angle))
                    .put("postid", postId)
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setLinks(String postId, String links) {
        try {
            // Parses the text first; text that is not valid JSON is printed and nothing is sent.
            setLinks(postId, new JSONObject(links));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setLinks(String postId, JSONObject links) {
        Logger2.verbose(logTag, "setLinks { id: " + postId + ", " + links + " }");
        try {
            // Links go to Unity under the message "setTags" and the key "tags". The other link
            // methods below likewise use "Tag" names.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "setTags", new JSONObject()
                    .put("postid", postId)
                    .put("tags", links)
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void addLink(String linkId) {    
        Logger2.verbose(logTag, "addLink: " + linkId);
        try {
            // The link id goes under "tagId".
            UnityPlayer.UnitySendMessage("XcodeToUnity", "addTag", new JSONObject().put("tagId", linkId).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void enterAddLinkMode() {    
        Logger2.info(logTag, "enterAddLinkMode");
        // Sends enterAddTagMode with no payload.
        UnityPlayer.UnitySendMessage("XcodeToUnity", "enterAddTagMode", "");
    }

    public static void leaveAddLinkMode() {    
        Logger2.info(logTag, "leaveAddLinkMode");
        // Sends leaveAddTagMode, the counterpart of enterAddTagMode.
        UnityPlayer.UnitySendMessage("XcodeToUnity", "leaveAddTagMode", "");
    }

    public static void removeLink(String linkId) {    
        Logger2.info(logTag, "removeLink: " + linkId);
        try {
            // Uses the same "tagId" key as addLink.
            UnityPlayer.UnitySendMessage("XcodeToUnity", "removeTag", new JSONObject().put("tagId", linkId).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearLinks() {
        Logger2.info(logTag, "clearLinks");
        // Sends clearTags with no payload.
        UnityPlayer.UnitySendMessage("XcodeToUnity", "clearTags", "");            
    }

    /**
     * 0 means the GL limit has not been read yet.
     */
    private static int maxTextureSize = 0;
    /**
     * glGetIntegerv needs a current GL context on the calling thread. tmp starts at 0, so if the
     * call writes nothing the cache stays 0 and the next call queries again. Once a nonzero value
     * is stored, it is returned without another GL call.
     */
    public static int getMaxTexureSize() {
        if (maxTextureSize == 0) {
            int[] tmp = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, tmp, 0);
            maxTextureSize = tmp[0];
        }
        return maxTextureSize;
    }
}
