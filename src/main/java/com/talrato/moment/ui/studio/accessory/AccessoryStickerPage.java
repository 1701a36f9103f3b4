/*
 * Shows the stickers of one accessory package, seeded from the sticker list in its arguments, and
 * equips the chosen sticker on the avatar named in its arguments through Unity. updateStickers
 * replaces the list with the items whose package id matches this page's package. The action view
 * stays hidden and disabled in both download states.
 */
package com.talrato.moment.ui.studio.accessory;

import android.view.View;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.ui.sticker.StickerPage;

import java.util.List;

public class AccessoryStickerPage extends StickerPage {

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a list set while the page was stopped is replaced again by the
        // arguments' snapshot.
        updateStickers(getArguments().<Sticker>getParcelableArrayList("stickers"));
    }

    @Override
    protected void invalidateDownloading() {
        mActionView.setEnabled(false);
        mActionView.setVisibility(View.GONE);
    }

    @Override
    protected void invalidateDownloaded() {
        mActionView.setEnabled(false);
        mActionView.setVisibility(View.GONE);
    }

    @Override
    public void updateStickers(List<Sticker> data) {
        stickers.clear();
        stickers.addAll(Pipeline.of(data).filter(this::belongsToPackage).collect(Collectors.toList()));
        refreshStickers();
    }

    private boolean belongsToPackage(Sticker sticker) {
        return sticker.pkgId.equals(stickerPackage.id);
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        AndroidToUnity.equipAccessory(getArguments().getString("avatar"), sticker);
    }
}
