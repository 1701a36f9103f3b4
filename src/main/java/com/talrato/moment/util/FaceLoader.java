package com.talrato.moment.util;

import android.content.Context;
import android.widget.ImageView;

import com.talrato.moment.Talrato;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

import java.io.File;

/**
 * Faces and pictures of the older studio, inbox and feed: users' faces (their headshots) and
 * pictures at a path or URL, loaded by ImageLoader2; and the older inbox's picture transfers, a
 * mail's preview and its full picture going up to the older mail server. No newer server path
 * takes those, so each upload fails, as a request that reached no server does, and the callback
 * hears that.
 */
public class FaceLoader {

  /** The studio's characters put on the faces they wear, in Unity (as the studio first opens). */
  public static void load() {
    for (CharacterModel model : new CharacterModel[] { CharacterModel.LEFT, CharacterModel.RIGHT }) {
      FaceCharacter character = Talrato.core.faces.getSelection(model);
      AndroidToUnity.changeCharacterFace(model, character.getFaceData(), character.getFaceKey());
    }
  }

  /** A user's face (the user's headshot). */
  public static void loadFace(Context context, String userId, ImageView view) {
    ImageLoader2.loadHeadshot(context, userId, view);
  }

  public static void loadProfilePicture(Context context, String userId, ImageView view) {
    loadFace(context, userId, view);
  }

  /** A picture at a local path or URL. */
  public static void load(Context context, String path, ImageView view) {
    ImageLoader2.load(context, path, view, null);
  }

  /** A picture at a local path (the count is the caller's version of it, kept by the path). */
  public static void load(Context context, String path, int version, ImageView view) {
    load(context, path, view);
  }

  /**
   * Makes the file at the path ready to play (a mail's recorded scene): a file here is ready at
   * once; else it would come from the older mail server (mail/download), which no newer path
   * serves, so the callback hears null, as for a request that reached no server.
   */
  public static void load(Context context, String path, final ResultCallback<String> callback) {
    if (new File(path).exists()) {
      callback.onResult(path);
      return;
    }
    ResponseHandler<Object> download = new ResponseHandler<Object>() {
      @Override
      public void onResult(Object result) {
        callback.onResult(path);
      }

      @Override
      public void failWith(ResponseException error) {
        callback.onResult(null);
      }
    };
    ApiCall.unanswered("mail/download").enqueue(download);
  }

  public static void loadPreview(Context context, String url, ImageView view) {
    load(context, url, view);
  }

  public static void uploadPreview(String uri, ResponseHandler<?> callback) {
    ApiCall.unanswered("mail/upload_preview").enqueue((ResponseHandler) callback);
  }

  public static void uploadResource(String uri, ResponseHandler<?> callback) {
    ApiCall.unanswered("mail/upload_resource").enqueue((ResponseHandler) callback);
  }
}
