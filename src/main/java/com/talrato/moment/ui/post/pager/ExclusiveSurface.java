/*
 * Wraps one Surface built from a SurfaceTexture so that only one VideoPlayer renders into it at a
 * time. acquire detaches the current owner before attaching the new one, and release detaches the
 * owner without touching the Surface itself.
 */
package com.talrato.moment.ui.post.pager;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.talrato.moment.base.Logger;

public class ExclusiveSurface {

    private final Surface surface;
    private VideoPlayer owner;

    public ExclusiveSurface(SurfaceTexture surfaceTexture) {
        surface = new Surface(surfaceTexture);
    }

    public void acquire(VideoPlayer player) {
        Logger.debugWithTag("PostPage", "ExclusiveSurface", "--- allocate --- { previous: " + owner + ", new; " + player + " }");

        if (owner != null) {

            // detach the surface from the previous owner
            owner.setSurface((Surface) null);
        }

        // If player is already the owner, its surface is cleared above and then set again here.
        player.setSurface(surface);
        owner = player;
    }    // acquire

    public void release() {
        Logger.debugWithTag("PostPage", "ExclusiveSurface", "--- free --- { previous: " + owner + " }");

        if (owner != null) {

            // disconnect the owner
            owner.setSurface((Surface) null);
        }

        owner = null;
    }    // release

    public boolean isValid() {
        return surface.isValid();
    }

}    // ExclusiveSurface
