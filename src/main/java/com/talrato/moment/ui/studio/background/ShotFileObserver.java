/*
 * Watches the shot directory and keeps the page's thumbnail strip in step with finished shot
 * files. onEvent, which FileObserver calls on its own thread, accepts only completed writes of
 * names starting with "shot" and ending with "jpg" and posts the full path to the UI thread.
 * onNewPhotoAdded then inserts the path before the trailing placeholder, or removes it if it is
 * already listed.
 */
package com.talrato.moment.ui.studio.background;

import android.os.FileObserver;

import com.talrato.moment.base.Logger2;

class ShotFileObserver extends FileObserver {

    final PanoramaCameraPage page;
    final String dirPath;

    ShotFileObserver(PanoramaCameraPage page, String watchPath, String dirPath) {
        super(watchPath);
        this.page = page;
        this.dirPath = dirPath;
    }

    @Override public void onEvent(int event, String path) {
        // CLOSE_WRITE is compared with ==, so only events carrying exactly that value pass.
        if(page.isAdded() && (event == FileObserver.CLOSE_WRITE) && path.startsWith("shot") && path.endsWith("jpg")) {
            String fullPath = dirPath + '/' + path;
            Logger2.debug(PanoramaCameraPage.TAG, "New photo is added: " + path);
            page.getActivity().runOnUiThread(() -> onNewPhotoAdded(fullPath));
        }
    }

    final void onNewPhotoAdded(String path) {
        int index = page.thumbnailAdapter.indexOf2(path);
        if(index >= 0) {
            page.thumbnailAdapter.remove(index);
        } else {
            // Inserting at count - 1 keeps the placeholder last, e.g. [a, ""] becomes [a, b, ""];
            // the strip then scrolls to index 2, the placeholder.
            page.thumbnailAdapter.add(page.thumbnailAdapter.getItemCount() - 1, path);
            page.mListView.scrollToPosition(page.thumbnailAdapter.getItemCount() - 1);
        }
    }
}
