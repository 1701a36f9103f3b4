/*
 * Turns the picker's CandidateTarget list into rows: each typed target becomes a text chip, and
 * the untyped one becomes the search EditText. A chip tap calls page().selectTarget, each text
 * change calls page().search, and delete in an empty field calls page().removeLastTarget, so the
 * page decides how the list changes. searchField holds the last search field made, so
 * getSearchField returns null until that row has been created once.
 */
package com.talrato.moment.ui.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

/**
 * The picker's row of chosen followers, with the search field last (the target with no type): a
 * chosen follower's name, tapped, unchooses it; what is typed searches the followers, and delete in
 * the empty field takes back the last one chosen.
 */
public class TargetAdapter extends AdaptedRecyclerView.ListAdapter<CandidateTarget, AdaptedRecyclerView.ItemViewHolder> {
  private static final int TYPE_TARGET = 0, TYPE_SEARCH = 1;

  private EditText searchField;

  public TargetAdapter(PublishTargetPickerPage page, List<CandidateTarget> targets) {
    super(page, targets);
  }

  @Override
  public int getItemViewType(int position) {
    // A null type marks the search row; every other target is a chip.
    return get(position).type == null ? TYPE_SEARCH : TYPE_TARGET;
  }

  @Override
  public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int padding = ViewUtils.dpToPixels(8);
    if (viewType == TYPE_SEARCH) {
      searchField = new EditText(parent.getContext());
      searchField.setSingleLine();
      searchField.setHint(R.string.search);
      searchField.setMinWidth(ViewUtils.dpToPixels(120));
      searchField.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void afterTextChanged(Editable s) {
          page().search(s.toString());
        }
      });
      searchField.setOnKeyListener(this::onSearchKey);
      return new AdaptedRecyclerView.ItemViewHolder(searchField);
    }
    TextView chip = new TextView(parent.getContext());
    chip.setPadding(padding, padding, padding, padding);
    chip.setTextColor(0xff5990b3);
    chip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The tag is set in onBindViewHolder, so a recycled chip reports the target it was most
    // recently bound to.
    chip.setOnClickListener(v -> page().selectTarget((CandidateTarget) v.getTag()));
    return new AdaptedRecyclerView.ItemViewHolder(chip);
  }

  @Override
  public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder, int position) {
    CandidateTarget target = get(position);
    // The search row has nothing to bind, so whatever was typed stays in it.
    if (target.type == null) return;
    TextView chip = (TextView) holder.itemView;
    chip.setTag(target);
    // A User chip shows its name with a trailing comma, so name "x" shows as "x,". Any other data
    // goes through String.valueOf, so null data shows as "null".
    chip.setText(target.data instanceof User ? ((User) target.data).name + "," : String.valueOf(target.data));
  }

  private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
    // Only ACTION_DOWN counts, so one press of delete removes one target rather than one on down
    // and another on up. Returning true consumes the event.
    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && searchField.getText().length() == 0) {
      page().removeLastTarget();
      return true;
    }
    return false;
  }

  private PublishTargetPickerPage page() {
    return getFragment();
  }

  public void removeItem(int position) {
    removeAt(position);
  }

  /** The search field, once its row has been made (null before). */
  public EditText getSearchField() {
    return searchField;
  }
}
