/*
 * Stand-in for the KSYun media player SDK's KSYTextureView (com.ksyun.media.player, not served by
 * any registry): a TextureView that plays through a KSYMediaPlayer stand-in (android.media.MediaPlayer)
 * on its own surface, with the calls that the app's video preview makes.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final KSYMediaPlayer player;
    private Surface surface;

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new KSYMediaPlayer.Builder(context).build();
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setPlayerMute(int mute) {
        player.setPlayerMute(mute);
    }

    /**
     * IOException is declared but never thrown. A bad source goes to the player's error listener
     * as MEDIA_ERROR_UNKNOWN, with MEDIA_ERROR_IO as the extra.
     */
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        player.release();
    }

    public void setVideoScalingMode(int mode) {
        player.setVideoScalingMode(mode);
    }

    /** Turns the picture: the view is drawn rotated by the degree. */
    public void setRotateDegree(int degree) {
        player.setRotateDegree(degree);
        // setRotation turns the whole view about its pivot, bounds included, and the layout is not
        // measured again. At 90 or 270 degrees, a non-square view's picture therefore overhangs
        // its frame along one axis and leaves gaps along the other.
        setRotation(degree);
    }
}
