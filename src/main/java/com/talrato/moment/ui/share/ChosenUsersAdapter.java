package com.talrato.moment.ui.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrato.moment.model.Contact;
import com.talrato.moment.util.ScreenUtil;

import java.util.List;

/**
 * The followings tab's strip of chosen users, the search placeholder last: a chosen user's cell
 * takes the user out of the choice when tapped; the placeholder shows the page's search panel,
 * made the first time.
 */
class ChosenUsersAdapter extends ArrayAdapter<Contact> {
  private final ShareFollowingsPage page;

  ChosenUsersAdapter(ShareFollowingsPage page, Context context, List<Contact> users) {
    super(context, 0, users);
    this.page = page;
    if (page.chosenPanel == null) page.chosenPanel = new ChosenPanel(context, page.listener);
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position) == ShareFollowingsPage.searchPlaceholder ? 1 : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Contact user = getItem(position);
    if (user == ShareFollowingsPage.searchPlaceholder) return page.chosenPanel;

    TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
    int padding = ScreenUtil.dpToPx(8.0F);
    cell.setPadding(padding, 0, padding, 0);
    cell.setGravity(Gravity.CENTER);
    cell.setText(FollowingsAdapter.nameOf(user));
    cell.setOnClickListener(v -> unchoose(user));
    return cell;
  }

  private void unchoose(Contact user) {
    page.chosenUsers.remove(user);
    page.refresh();
  }
}
