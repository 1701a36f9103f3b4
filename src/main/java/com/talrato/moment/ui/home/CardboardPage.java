/*
 * Runs a full-screen VR video fragment. It gives Unity a display view, enters VR mode with the
 * playlist ids, and loads videos through a static player shared via UnityToAndroid. openCardboard
 * packs the source id, view angle and playlist ids into the arguments that onViewCreated reads
 * back. Broadcast receivers carry Unity events back to this fragment: the back receiver lives from
 * attach to detach, and the playback receiver lives only between resume and pause. The playback
 * receiver drives the progress bar, the current page id and the link map. onBackPressed undoes the
 * screen flag, immersive mode and orientation, then finishes with RESULT_OK.
 */
package com.talrato.moment.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.framework.unity.UnityToAndroid;
import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Link;
import com.talrato.moment.service.holder.MomentServiceHolder;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardboardPage extends LayerFragment {
  private final static String TAG = CardboardPage.class.getSimpleName();

  @BindView(R.id.progressbar)
  ProgressBar mProgressBar;
  @BindView(R.id.button_mode)
  Button mModeButton;
  @BindView(R.id.unity_display)
  ViewGroup mUnityDisplay;

  /**
   * Id of the video now playing, set by playVideo and rewritten from the URL on VRPlaybackStart;
   * LinkDownloaded broadcasts for any other id are ignored.
   */
  String pageId;

  /**
   * Links of the current video keyed by link id, looked up when Unity sends a LinkTrigger;
   * refilled whole on each matching LinkDownloaded and emptied in onDestroy.
   */
  final Map<String, Link> links = new HashMap();

  public static void openFeed(LayerFragment par, Feed feed) {
    // A null feed opens nothing; the view angle is stored as a string, so a non-numeric value
    // throws NumberFormatException here.
    if(feed != null) { openCardboard(par, feed.source.id, Float.parseFloat(feed.source.attachment.viewAngle)); }
  }

  public static void openCardboard(LayerFragment par, String sourceId, float angle) {
    Bundle dat = new Bundle();
    dat.putString("id", sourceId);
    dat.putFloat("angle", angle);
    // The playlist ids are copied into an ArrayList because that is the list type Bundle accepts.
    dat.putStringArrayList("ids", new ArrayList(ServiceLocator.get(par.getContext()).playlist.getIds()));

    // The page is opened with request code 1001, and onBackPressed finishes it with RESULT_OK.
    par.startFragmentForResult(R.id.cardboard, new CardboardPage(), 1001, dat, true);
  }

  @Override
  protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    inflateView(R.layout.cardboard_page, container, false);

    // Keep-screen-on, landscape and immersive mode stay set for the whole visit and are only
    // reverted in onBackPressed.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    ((TalratoUnityActivity) getActivity()).setImmersiveMode(true);
    setNavigationDrawer(false, true);

    MaterialMenuDrawable drawable = new MaterialMenuDrawable(getContext(), getContext().getResources().getColor(R.color.secondary), MaterialMenuDrawable.Stroke.THIN);
    drawable.setIconState(MaterialMenuDrawable.IconState.ARROW);

    mModeButton.setOnClickListener(CardboardPage::toggleVrMode);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ((TalratoUnityActivity) getActivity()).attachUnityView(mUnityDisplay);

    JSONArray arys = new JSONArray();
    // Each playlist id is appended to the JSON array that Unity receives with enterVRMode.
    Pipeline.of(getArguments().getStringArrayList("ids")).then(arys::put);
    AndroidToUnity.enterVRMode("http://sticker.media.example/thumbnail/", "http://vdo.media.example/post/", AndroidToUnity.VrMode.FLAT, "", arys);
    // Unity must already be in VR mode before the scene angle for this id is set inside playVideo.
    playVideo(getArguments().getString("id"), getArguments().getFloat("angle"));
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();

    registerReceiver(playbackReceiver,
            "com.talrato.moment.VRPlaybackPreparing", "com.talrato.moment.VRPlaybackStart", "com.talrato.moment.LinkDownloaded",
            "com.talrato.moment.LinkTrigger");
  }

  @Override
  public void onFragmentPause() {
    super.onFragmentPause();
    unregisterReceiver(playbackReceiver);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    registerReceiver(vrBackReceiver, "com.talrato.moment.OnVrBack");
    MomentServiceHolder.get().bind(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    unregisterReceiver(vrBackReceiver);
    // The shared player is released and nulled, so the next playVideo builds a fresh one for the
    // new context.
    if(UnityToAndroid.vrVideoPlayer != null) {
      UnityToAndroid.vrVideoPlayer.release();
      UnityToAndroid.vrVideoPlayer = null;
    }
    MomentServiceHolder.get().unbind(getContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    links.clear();
  }

  @Override
  public boolean onBackPressed() {
    AndroidToUnity.leaveVRMode();

    // REMOVE FLAG_KEEP_SCREEN_ON
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    TalratoUnityActivity act = (TalratoUnityActivity) getActivity();
    act.setImmersiveMode(false);

    // REVERT ORIENTATION MODE
    if(!act.isPortrait()) { getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); }
    act.detachUnityView();
    this.finishFragment(Activity.RESULT_OK);

    return true;
  }

  @Override
  public void onStart() {
    // The player exists only after playVideo has run, so start and stop are skipped before that.
    if(UnityToAndroid.vrVideoPlayer != null) {
      UnityToAndroid.vrVideoPlayer.start();
    }
    super.onStart();
  }

  @Override
  public void onStop() {
    if(UnityToAndroid.vrVideoPlayer != null) {
      UnityToAndroid.vrVideoPlayer.stop();
    }
    super.onStop();
  }

  private void playVideo(String id, float angle) {
    pageId = id;

    // One player is reused across videos; a LinkTrigger to another VR post only loads a new source
    // into it.
    if(UnityToAndroid.vrVideoPlayer == null) {
      UnityToAndroid.vrVideoPlayer = new UnityToAndroid.VrVideoPlayer(getContext());
    }

    // The URL is the video host, then /post/, then the id followed by .mp4, the same shape
    // VRPlaybackStart parses back into an id.
    UnityToAndroid.vrVideoPlayer.load(String.format("%s/post/%s.mp4", "http://vdo.media.example", pageId));
    AndroidToUnity.setVrSceneAngle(pageId, angle);
  }

  // Switches between stereo (cardboard) and flat rendering
  private static void toggleVrMode(View view) {
    view.setSelected(!view.isSelected());
    // The selected state doubles as the mode flag: selected means stereo, unselected means flat.
    AndroidToUnity.setVRScreenMode(view.isSelected() ? AndroidToUnity.VrMode.STEREO : AndroidToUnity.VrMode.FLAT);
  }

  private final BroadcastReceiver vrBackReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch(intent.getAction()) {
        case "com.talrato.moment.OnVrBack": onBackPressed(); break;
      }
    }
  };

  private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch(intent.getAction()) {
        case "com.talrato.moment.LinkTrigger":
          String lt = intent.getStringExtra("data");
          Link link = links.get(lt);
          // Unknown link ids are dropped, and so are triggers arriving while the fragment is not
          // added, since getActivity would then be unusable.
          if(!isAdded() || link == null) { return; }
          switch(link.type) {
            case URL:
              BrowserActivity.launchUrl(getActivity(), link.data);
              break;
            case TALRATO:
              try {
                JSONObject dat = new JSONObject(link.data);
                // Only attachments whose type isVr accepts replace the playing video; other types
                // are ignored, and a missing key ends in the JSONException catch.
                if(Attachment.Type.isVr(dat.getString("type"))) {
                  playVideo(dat.getString("id"), Float.parseFloat(dat.getString("angle")));
                }
              }
              catch(JSONException e) {
                e.printStackTrace();
              }
              break;
          }
          break;
        case "com.talrato.moment.LinkDownloaded":
          String lid = intent.getStringExtra("id");
          // Link lists for any video other than the current pageId are stale and skipped.
          if(pageId.equals(lid)) {
            try {
              JSONObject response = new JSONObject(intent.getStringExtra("data"));
              // The map is cleared first so links of the previous video cannot be triggered after
              // the switch.
              links.clear();
              Pipeline.of(Link.parseList(response)).then(parsed -> links.put(parsed.id, parsed));
              AndroidToUnity.setLinks(pageId, response);
            } catch(JSONException e) {
              e.printStackTrace();
            }
          }
          break;
        case "com.talrato.moment.VRPlaybackPreparing":
          mProgressBar.setVisibility(View.VISIBLE);
          break;
        case "com.talrato.moment.VRPlaybackStart":
          String url = intent.getStringExtra("data");
          // For a URL ending in /abc.mp4, the last segment is abc.mp4 and the text before the
          // first dot gives pageId abc.
          String id = url.substring(url.lastIndexOf("/") + 1);
          pageId = id.substring(0, id.indexOf("."));
          // The playlist's current entry follows whatever Unity actually started, including videos
          // opened from links.
          ServiceLocator.get(getContext()).playlist.setCurrent(pageId);
          mProgressBar.setVisibility(View.GONE);
          break;
      }

    }
  };
}
