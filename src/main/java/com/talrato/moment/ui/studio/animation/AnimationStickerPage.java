/*
 * Shows one tab of animation stickers inside AnimationPage. It takes its sticker list from the
 * arguments AnimationPage.createPage passes down and keeps only those of its own package, or all
 * of them on the history tab. A chosen sticker is played through Unity and then broadcast, so
 * AnimationPage can store the selection and close. The action view stays hidden while downloading
 * and after download.
 */
package com.talrato.moment.ui.studio.animation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.ui.sticker.StickerPage;

import java.util.List;

import static com.talrato.moment.callback.Collectors.toList;

public class AnimationStickerPage extends StickerPage {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Turns off the info display for animation tabs.
    showInfo = false;
  }

  @Override public void onStart() {
    super.onStart();
    updateStickers(getArguments().<Sticker>getParcelableArrayList("stickers"));
  }

  @Override public void onStickerSelected(Sticker sticker) {
    // 若是以 History Package 處理動作
    StickerPackage pkg = StickerPackage.HISTORY_PACKAGE.equals(stickerPackage) ?
                             ServiceLocator.from(getContext()).stickerPackageRepository.getPackage(sticker.pkgId) :
                             stickerPackage;
    AndroidToUnity.playAnimation(getArguments().getString("avatar"), pkg, sticker);
    Broadcasts.send(getContext(), new Intent("com.talrato.moment.PlayAnimation").putExtra("data", sticker));
  }

  /**
   * Left empty, so this page adds no menu items.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

  @Override protected void invalidateNotPurchased() {
    // The history tab never shows the purchase action.
    if (StickerPackage.HISTORY_PACKAGE == stickerPackage) {
      mActionView.setEnabled(false);
      mActionView.setVisibility(View.GONE);
    } else {
      super.invalidateNotPurchased();
    }
  }

  @Override protected void invalidateDownloading() {
    mActionView.setEnabled(false);
    mActionView.setVisibility(View.GONE);
  }

  @Override protected void invalidateDownloaded() {
    mActionView.setEnabled(false);
    mActionView.setVisibility(View.GONE);
  }

  @Override public void updateStickers(List<Sticker> stickers) {
    this.stickers.clear();
    this.stickers.addAll(Pipeline.from(stickers).filter(this::belongsToPackage).collect(toList()));
    refreshStickers();
  }

  private boolean belongsToPackage(Sticker s) {
    // For example, on package p1 a list holding p1 and p2 stickers keeps only the p1 ones, while
    // the history tab keeps all of them.
    return s.pkgId.equals(stickerPackage.id) || StickerPackage.HISTORY_PACKAGE.equals(stickerPackage);
  }

}
