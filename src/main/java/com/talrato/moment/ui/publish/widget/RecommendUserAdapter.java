/*
 * Shows a mixed list in a RecyclerView. String entries become a white "search for" hint row, and
 * all other entries are treated as User and shown through a RecommendUserItem. onCreateViewHolder
 * and onBindViewHolder hand off to createItemViewHolder and bindItemViewHolder, which pick the row
 * kind by type checks. Each holder wraps its content in a newly created RelativeLayout. A click on
 * a user row passes the bound User to the listener set through setOnUserClickListener.
 */
package com.talrato.moment.ui.publish.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.AppRecyclerView;

import java.util.List;

public class RecommendUserAdapter extends AppRecyclerView.BaseListAdapter {
  private OnRecommendUserClickListener clickListener;
  private RecommendUserViewHolder userHolder;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemViewHolder((AppRecyclerView.BaseViewHolder) holder, position);
  }
  public RecommendUserAdapter(Context context, List list) { super(context, list); }

  public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    // The holder kind follows the item at index viewType: a String gives a hint holder, and
    // anything else gives a user holder, whose bind later casts the item to User.
    return getItem(viewType) instanceof String ?
      new SearchHintViewHolder(new RelativeLayout(getContext())) :
        new RecommendUserViewHolder(new RelativeLayout(getContext()));
  }

  public void bindItemViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
    // Dispatch is by holder class, so a hint holder receives the item's toString() and a user
    // holder needs a User at that position.
    if (holder instanceof SearchHintViewHolder) {
      ((SearchHintViewHolder) holder).bindText(getItem(position).toString());
    } else if (holder instanceof RecommendUserViewHolder) {
      RecommendUserViewHolder h = (RecommendUserViewHolder) holder;
      userHolder = h;
      h.bindUser((User) getItem(position));
      // The listener sits on the RecommendUserItem itself, which lets onUserItemClick cast the
      // clicked view back and read its user; it is set again on every bind.
      h.recommendItem.setOnClickListener(view -> onUserItemClick(view));
    }
  }

  private void onUserItemClick(View view) {
    // The user comes from the clicked view, where bindUser stored it, not from the adapter
    // position; with no listener set the click does nothing.
    User u = ((RecommendUserItem) view).getUser();
    if (clickListener != null)
      clickListener.onRecommendUserClick(u);
  }

  public void setOnUserClickListener(OnRecommendUserClickListener listener) {
    clickListener = listener;
  }

  public static class RecommendUserViewHolder extends AppRecyclerView.BaseViewHolder {
    private RecommendUserItem recommendItem;
    private Context context;

    public RecommendUserViewHolder(View v) {
      super(v);
      context = v.getContext();
      RelativeLayout container = (RelativeLayout) v;
      recommendItem = new RecommendUserItem(context);
      container.addView(recommendItem);
    }

    public void bindUser(User user) {
      recommendItem.setUser(user);
    }
  }

  public static class SearchHintViewHolder extends AppRecyclerView.BaseViewHolder {
    private TextView hintView;
    private Context context;

    public SearchHintViewHolder(View v) {
      super(v);
      context = v.getContext();
      RelativeLayout container = (RelativeLayout) v;
      int padding16 = ViewUtils.dpToPixels(16.0F);
      int padding80 = ViewUtils.dpToPixels(80.0F);
      hintView = new TextView(context);
      hintView.setBackgroundColor(0xFFFFFFFF);
      hintView.setTextSize(14);
      hintView.setTextColor(0xFF000000);
      // Padding is 16 dp on the left, top and right and 80 dp below the text, each converted to
      // pixels first.
      hintView.setPadding(padding16, padding16, padding16, padding80);
      container.addView(hintView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindText(String text) {
      hintView.setText(context.getString(R.string.search_for, text));
    }
  }

  public interface OnRecommendUserClickListener {
    public void onRecommendUserClick(User user);
  }

}
