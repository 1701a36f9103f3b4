/*
 * Turns lists of groups, each with its users, into an expandable list. The group count comes from
 * children, so headers may be shorter than it, and a group without a title gets an empty, hidden
 * header. Child rows change layout with edit mode, and a recycled view is reused only if it was
 * inflated with the same layout.
 */
package com.talrato.moment.ui.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.talrato.moment.model.Contact;
import com.talrato.moment.model.enums.TabLabel;

import java.util.List;

/**
 * The friend search's list: a header per group (none for a group without a title) and a row per
 * user found, by name; in edit mode each row is a box to tick.
 */
class SearchResultsAdapter extends BaseExpandableListAdapter {
  private final Context context;
  private final List<String> headers;
  private final List<List<Contact>> children;
  final TabLabel label;
  private final boolean editMode;

  SearchResultsAdapter(Context context, List<String> headers, List<List<Contact>> children, TabLabel label, boolean editMode) {
    this.context = context;
    this.headers = headers;
    this.children = children;
    this.label = label;
    this.editMode = editMode;
  }

  @Override public int getGroupCount() { return children.size(); }
  @Override public int getChildrenCount(int group) { return children.get(group).size(); }
  /**
   * For example, with 2 titles and 3 groups, group 2 yields "", and getGroupView hides its header.
   */
  @Override public Object getGroup(int group) { return group < headers.size() ? headers.get(group) : ""; }
  @Override public Object getChild(int group, int child) { return children.get(group).get(child); }
  @Override public long getGroupId(int group) { return group; }
  @Override public long getChildId(int group, int child) { return child; }
  /**
   * Ids are plain positions, so they shift whenever the lists change, and that is why they are not
   * stable.
   */
  @Override public boolean hasStableIds() { return false; }
  @Override public boolean isChildSelectable(int group, int child) { return true; }

  @Override
  public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
    TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    String title = (String) getGroup(group);
    view.setText(title);
    // Only the header row is hidden; the group stays, and its children are still listed.
    view.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
    return view;
  }

  @Override
  public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
    int layout = editMode ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
    // The tag records which layout inflated a view. A view from the other mode is inflated afresh,
    // because only one of the layouts has a check box.
    TextView view = (TextView) (convertView != null && Integer.valueOf(layout).equals(convertView.getTag()) ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
    view.setTag(layout);
    Contact contact = (Contact) getChild(group, child);
    view.setText(contact.displayName.isEmpty() ? contact.name : contact.displayName);
    // In edit mode every row is drawn ticked each time it is bound.
    if (view instanceof CheckedTextView) ((CheckedTextView) view).setChecked(true);
    return view;
  }
}
