/*
 * Runs once a second while a shooting run is under way. When the adapter has paths whose
 * thumbnails failed to load, it removes those entries from the adapter on the UI thread.
 */
package com.talrato.moment.ui.studio.background;

import java.util.TimerTask;

class ThumbnailRefreshTask extends TimerTask {

    final CaptureListener listener;

    ThumbnailRefreshTask(CaptureListener o) {
        listener = o;
    }

    @Override public void run() {
        if(listener.page.isAdded()) {
            // Checked on the timer's thread so nothing is posted when there are no failures.
            if(!listener.page.thumbnailAdapter.thumbnails.isEmpty()) {
                listener.page.getActivity().runOnUiThread(this::refreshThumbnails);
            }
        }
    }
    
    final void refreshThumbnails() {
        for(String s : listener.page.thumbnailAdapter.thumbnails) {
            // indexOf2 returns -1 for a path no longer listed, which ThumbnailAdapter.remove
            // ignores.
            listener.page.thumbnailAdapter.remove(listener.page.thumbnailAdapter.indexOf2(s));
        }
    }
}
