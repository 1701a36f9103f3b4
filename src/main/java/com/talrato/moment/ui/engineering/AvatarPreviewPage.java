/*
 * Shows the animations exported by AvatarAnimationsPage as a two-column grid of playing WebP
 * previews, each titled with its file name. open passes the folder and items into a new page
 * before it is started; onFragmentCreated then builds the grid, and PreviewAdapter decodes each
 * item's file from that folder when it is bound. PreviewViewHolder keeps the image and title views
 * the adapter creates.
 */
package com.talrato.moment.ui.engineering;

import android.os.Bundle;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.rastermill.FrameSequenceImageView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.widget.AppRecyclerView;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class AvatarPreviewPage extends LayerFragment {

  @BindView(R.id.listview)
  RecyclerView listView;

  /**
   * A private copy filled by open, so later changes to the caller's list do not reach the grid.
   */
  final List<ExportRequest.ExportItem> animations = Lists.newArrayList();

  String animDirectory;

  /**
   * The page should be created through this method, since the directory and items are set only
   * here, before the fragment starts.
   */
  public static void open(LayerFragment parentPage, String directory, List<ExportRequest.ExportItem> list) {
    AvatarPreviewPage page = new AvatarPreviewPage();
    page.animDirectory = directory;
    page.animations.addAll(list);
    parentPage.startFragment(page);
  }

  @Override
  public void onFragmentCreated(View rootView, Bundle savedInstanceState) {
    super.onFragmentCreated(rootView, savedInstanceState);
    // Must match the divisor in onCreateViewHolder, which sizes each cell to half the page width.
    int columns = 2;
    listView.setLayoutManager(new GridLayoutManager(getContext(), columns));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.setAdapter(new PreviewAdapter(this, animDirectory, animations));
  }

  @Override
  public int getLayoutResId() {
    return R.layout.avatar_preview_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController toolbar) {
    super.invalidateToolbar(toolbar);
    toolbar.setTitle("Avatar Preview");
  }

  static class PreviewAdapter extends AppRecyclerView.BaseListAdapter<ExportRequest.ExportItem, PreviewViewHolder> {

    private final String directory;

    public PreviewAdapter(Fragment parentFragment, String directory, List<ExportRequest.ExportItem> list) {
      super(parentFragment, list);
      this.directory = directory;
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      // Half the page's width, so two square cells fill a row; for a 1080-pixel-wide view each
      // image is 540 by 540.
      int width = getFragment().getView().getWidth() / 2;
      LinearLayout layout = new LinearLayout(getContext());
      layout.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
      layout.setOrientation(LinearLayout.VERTICAL);

      FrameSequenceImageView imageView = new FrameSequenceImageView(getContext());
      layout.addView(imageView, new ViewGroup.LayoutParams(width, width));

      TextView textView = new TextView(getContext());
      textView.setGravity(Gravity.CENTER_HORIZONTAL);
      layout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      return new PreviewViewHolder(layout, imageView, textView);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
      ExportRequest.ExportItem item = getItem(position);
      // Matches the name encodeFrames wrote: folder/fileName.webp.
      File animFile = new File(directory, item.fileName + ".webp");
      // The stream is closed after decoding whether it succeeds or fails.
      try (FileInputStream stream = new FileInputStream(animFile)) {
        FrameSequence decodedSequence = FrameSequence.decodeStream(stream);
        holder.frameView.setImageDrawable(new FrameSequenceDrawable(decodedSequence));
        holder.titleView.setText(item.fileName);
      } catch (Exception e) {
        e.printStackTrace();
        holder.frameView.setImageDrawable(null);
        holder.titleView.setText(item.fileName);
      }
    }
  }

  static class PreviewViewHolder extends AppRecyclerView.BaseViewHolder {

    FrameSequenceImageView frameView;
    TextView titleView;

    PreviewViewHolder(View itemView, FrameSequenceImageView frameView, TextView titleView) {
      super(itemView);
      this.frameView = frameView;
      this.titleView = titleView;
    }
  }
}
