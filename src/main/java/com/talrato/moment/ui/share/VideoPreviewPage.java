/*
 * Replays a finished video over the Unity display with its background music and sound. onCreate
 * builds the tracks from the arguments and starts background music unless muted, and the player
 * follows pause, resume and destroy-view. The static show hides SharePage, and a MainPage target,
 * then adds this page with the target recorded. consumesBackPress reverses that: it shows
 * SharePage and the MainPage target again and pops the top fragment. ReplayReceiver gets
 * replay-music and caption updates once the page starts.
 */
package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AudioTrack;
import com.talrato.moment.base.CaptionPreview;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.resource.MusicItem;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;

public class VideoPreviewPage extends TalratoFragment {
    public static final String TAG = VideoPreviewPage.class.getSimpleName();
    com.talrato.moment.base.AudioPlayer audioPlayer;
    CaptionPreview captionPreview;

    private BroadcastReceiver replayReceiver = new ReplayReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        audioPlayer = new com.talrato.moment.base.AudioPlayer(getActivity());
        boolean isMute = getArguments().getBoolean("is_mute");
        int musicId = getArguments().getInt("music_id");
        Uri musicUri = getArguments().getParcelable("music_uri");
        Uri soundUri = getArguments().getParcelable("sound_uri");
        if (!isMute) {
            AudioTrack bgm = audioPlayer.getTrack("preview-bgm");
            // A positive music id wins over a music URI; a missing "music_id" reads as 0 and
            // selects the URI branch.
            if (musicId > 0) {
                bgm.setSource(new MusicItem(ProductType.MUSIC, musicId, "").source);
            } else if (musicUri != null) {
                bgm.setSource(musicUri);
            }
            // Background music starts here, before the view exists, and only when not muted.
            bgm.play();
        }

        // The sound track is set even when muted.
        if (soundUri != null) {
            audioPlayer.getTrack("preview-sound").setSource(soundUri);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.video_preview_page, parent);

        findView(R.id.video_preview_page_back_btn).setOnClickListener(new BackClickListener(this));

        captionPreview = findView(R.id.caption_preview);
    }

    @Override
    public final void onViewInflated() {
        View unityDisplay = findView(R.id.unity_display);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unityDisplay.getLayoutParams();
        // The display height follows the activity's Unity height; the cast requires RelativeLayout
        // params.
        layoutParams.height = ((TalratoActivity) getActivity()).getUnityHeight();
        unityDisplay.setLayoutParams(layoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Receives both replay-music and caption-preview updates through one receiver.
        listenForBroadcasts(replayReceiver, "com.talrato.moment.ReplayMusic", "com.talrato.moment.UpdateCaptionPreview");
    }

    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        audioPlayer.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        audioPlayer.release();
    }

    public static void show(TalratoActivity activity, Bundle bundle, Fragment target) {
        // SharePage is hidden in every case; the target is hidden only when it is a MainPage.
        FragmentHelper.hideFragment(activity, SharePage.TAG);

        if (target instanceof MainPage) {
            FragmentHelper.hideFragment(activity, target);
        }

        VideoPreviewPage replayPage = new VideoPreviewPage();
        // Request code 0; the target is stored so consumesBackPress can show it again.
        replayPage.setTargetFragment(target, 0);
        replayPage.setArguments(bundle);
        FragmentHelper.addFragment(activity, R.id.page_anchor, replayPage, new PreviewAddedListener());
    }

    @Override
    public final boolean consumesBackPress() {
        TalratoActivity activity = (TalratoActivity) getActivity();
        FragmentHelper.showFragment(activity, SharePage.TAG);

        // Looks the page up by tag; if none is found nothing is shown or popped, yet the back
        // press is still consumed.
        final VideoPreviewPage self = (VideoPreviewPage) FragmentHelper.findFragment(activity, VideoPreviewPage.TAG);
        if (self != null) {
            Fragment target = self.getTargetFragment();
            if (target instanceof MainPage) {
                FragmentHelper.showFragment(activity, target);
            }
            FragmentHelper.popFragment(activity);
        }
        return true;
    }
}
