package com.talrato.moment.unity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity;

import butterknife.BindView;
import com.unity3d.player.UnityPlayer;

/**
 * The activity that hosts the Unity player, the avatar scene that unity/applinks talks to: the
 * player is made with the activity, started with the player settings' GLES mode, placed in the
 * layout's unity_container once the content is set, and follows the activity's pause, resume,
 * configuration, window focus and end.
 */
public class UnityPlayerActivity extends LayerFragmentActivity {
    protected UnityPlayer mUnityPlayer;

    @BindView(R.id.unity_container) ViewGroup mUnityContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        // GLES mode 1 when the player settings have no gles_mode entry
        mUnityPlayer.init(mUnityPlayer.getSettings().getInt("gles_mode", 1), false);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        if (mUnityContainer != null && mUnityPlayer != null && mUnityPlayer.getParent() == null) {
            mUnityContainer.addView(mUnityPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mUnityPlayer.requestFocus();
        }
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    /** Moves the player into a page's container, as the avatar wardrobe shows it. */
    public void attachUnityView(ViewGroup container) {
        ViewGroup parent = (ViewGroup) mUnityPlayer.getParent();
        if (parent == container) return;
        if (parent != null) parent.removeView(mUnityPlayer);
        container.addView(mUnityPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the player back in the activity's unity_container. */
    public void releaseUnityView() {
        attachUnityView(mUnityContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null) mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null) mUnityPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        if (mUnityPlayer != null) mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
