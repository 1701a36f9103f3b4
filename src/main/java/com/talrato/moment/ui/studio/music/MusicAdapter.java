/*
 * Lists Music items in a recycler view for a MusicPage and sends cell taps back to that page. Each
 * cell highlights its name when its uri matches the page's current music, and shows a download
 * button, a progress wheel or a mute checkbox depending on the item's state and on whether it is
 * selected. One item-click listener and one mute listener are built per adapter and attached to
 * every holder in onCreateViewHolder. A tap on a cell goes to downloadMusic or selectMusic by
 * state, and the checkbox passes its inverted checked state to setMuted; getFragment() is cast to
 * MusicPage throughout.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.Music;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.ProgressWheel;

import java.util.List;

public class MusicAdapter extends AdaptedRecyclerView.ListAdapter<Music, MusicAdapter.ViewHolder> {

  static final String tag = MusicAdapter.class.getSimpleName();

  /**
   * Built once and shared by every cell's mute checkbox, so the view it receives is whichever
   * checkbox was tapped.
   */
  private final View.OnClickListener muteClickListener = view -> onMuteClicked(view);

  private final AdaptedRecyclerView.OnItemClickListener itemClickListener =
      (view, position) -> onCellClicked(view, position);

  static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {

    @BindView(R.id.music_cell_imageview_icon) ImageView icon;
    @BindView(R.id.music_cell_textview_name) TextView name;
    @BindView(R.id.music_cell_checkbox_mute) CheckBox mute;
    @BindView(R.id.music_cell_button_download) ImageButton download;
    @BindView(R.id.progressbar) ProgressWheel progressWheel;

    public ViewHolder(View view) {
      super(view);
    }
  }

  public MusicAdapter(MusicPage musicPage, List<Music> list) {
    super(musicPage, list);
  }

  /**
   * A checked box means sound on: a tap that leaves the box checked calls setMuted(false), and one
   * that unchecks it calls setMuted(true). This matches onBindViewHolder, which checks the box
   * when the media is not muted.
   */
  private void onMuteClicked(View view) {
    boolean checked = ((CheckBox) view).isChecked();
    ((CheckBox) view).setChecked(checked);
    ((MusicPage)getFragment()).setMuted(!checked);
  }

  /**
   * Only NOT_DOWNLOADED and DOWNLOADED are handled, so a tap on an item in any other state, such
   * as DOWNLOADING, does nothing.
   */
  private void onCellClicked(View view, int position) {
    Music music = get(position);
    MusicPage musicPage = (MusicPage) getFragment();
    switch (music.state) {
      case NOT_DOWNLOADED:
        musicPage.downloadMusic(music);
        break;
      case DOWNLOADED:
        musicPage.selectMusic(music);
        break;
    }
  }

  /**
   * Scans from the top and returns the first item whose id equals the given one, so with duplicate
   * ids the lowest row wins. Returns -1 when nothing matches or the list is empty.
   */
  public int findPosition(String id) {
    int count = getItemCount();
    for (int i = 0; i < count; i++)
      if (get(i).id.equals(id)) return i;
    return -1;
  }

  /** The music's row (by its id; -1 for none), under the page's names. */
  public int findPosition(Music music) {
    // A null music gives -1 without a scan.
    return music != null ? findPosition(music.id) : -1;
  }

  /**
   * Another name for findPosition(String), with the same result.
   */
  public int findPositionById(String id) {
    return findPosition(id);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Listeners are attached here, once per holder, so binding a recycled holder does not add them
    // again.
    ViewHolder holder = new ViewHolder(inflate2(parent, R.layout.music_cell));
    holder.setOnItemClickListener(itemClickListener);
    holder.mute.setOnClickListener(muteClickListener);
    return holder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Music music = get(position);
    MusicPage musicPage = (MusicPage) getFragment();
    // A cell is selected only when getCurrentMusic() is non-null and its uri equals this item's uri.
    boolean selected = musicPage.getCurrentMusic() != null && musicPage.getCurrentMusic().uri.equals(music.uri);
    holder.icon.setSelected(selected);

    // The checkbox shows only on the selected cell and only once the item is past NOT_DOWNLOADED.
    // For example, the selected item while DOWNLOADING shows both the checkbox and the progress
    // wheel.
    holder.mute.setVisibility(ManagedItem.State.NOT_DOWNLOADED != music.state && selected ? View.VISIBLE : View.GONE);
    // The checkbox follows the page's single mute flag rather than anything per item, so every
    // cell gets the same checked state.
    holder.mute.setChecked(!musicPage.getMediaInfo().mute);

    // Show name
    musicPage.setHighlightedText(holder.name, music.name, selected);

    // Show Download button
    holder.download.setVisibility(ManagedItem.State.NOT_DOWNLOADED == music.state ? View.VISIBLE : View.GONE);

    // Show Progress
    holder.progressWheel.setVisibility(ManagedItem.State.DOWNLOADING == music.state ? View.VISIBLE : View.GONE);
  }
}
