/*
 * Lists user stories in the discover screen's story row, showing each user's story icon and uid.
 * DiscoverAdapter creates it with the page's users and passes itself in, and a tap reaches
 * DiscoverPage through that adapter's fragment, calling openStory with the tapped icon, the whole
 * list and the tapped story.
 */
package com.talrato.moment.ui.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.StoryIconView;

import java.util.List;

public class StoryAdapter extends AppRecyclerView.BaseListAdapter<UserStory, StoryAdapter.ItemViewHolder> {

    /**
     * Kept only to reach the hosting DiscoverPage when an icon is tapped.
     */
    private AppRecyclerView.BaseListAdapter discoverAdapter;

    public StoryAdapter(DiscoverAdapter adapter, List<UserStory> items) {
        super(adapter.getContext(), items);
        this.discoverAdapter = adapter;
    }

    private final AppRecyclerView.OnItemClickListener clickListener = (view, pos) -> onIconClick(view, pos);

    private void onIconClick(View view, int pos) {
        StoryIconView iconView = view.findViewById(R.id.icon_view);
        ((DiscoverPage) discoverAdapter.getFragment()).openStory(iconView, getItems(), getItem(pos));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(createItemView(parent, R.layout.discover_story_view));
        // Every holder shares one listener, which receives the tapped row view and its position.
        holder.setOnItemClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        UserStory story = getItem(position);
        // The highlight ring is always shown but enabled only while the story has unread content.
        holder.icon.setStory(story, 2);
        holder.icon.setHighlightVisible(true);
        holder.icon.setHighlightEnabled(story.hasUnread(getContext()));
        // The story is stored as the icon's tag so it can be read back from the view.
        holder.icon.setTag(story);
        holder.uid.setText(story.getUser().uid);
    }

    static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
        @BindView(R.id.icon_view)
        StoryIconView icon;
        @BindView(R.id.textview)
        TextView uid;

        public ItemViewHolder(View v) {
            super(v);
        }
    }
}
