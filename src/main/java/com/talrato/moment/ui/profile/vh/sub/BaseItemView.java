package com.talrato.moment.ui.profile.vh.sub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.widget.easyview.FreeLayout;

import java.util.List;

/**
 * One tab of the profile's showroom and visited-place section: a title with an "all" button, the
 * grid of items (itemLayout) that the subclass fills, and the two empty-state views. The items
 * list is the section's own and is shared, not copied.
 */
public abstract class BaseItemView<T> extends FreeLayout {

    private final ProfilePage profilePage;
    protected final User user;
    protected final List<T> items;
    protected ProfileAdapter.ProfileActions actionDelegate;

    public final TextView titleText;
    public final TextView allFramysButton;
    public final FreeLayout itemLayout;
    public final View emptyWithBeanmanView;
    public final View emptyWithoutBeanmanView;

    public BaseItemView(ProfilePage profilePage, String title, User user, List<T> items) {
        super(profilePage.getContext());
        this.profilePage = profilePage;
        this.user = user;
        this.items = items;
        Context context = getContext();

        titleText = addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_START });
        titleText.setText(title);
        titleText.setTextColor(getResources().getColor(R.color.text_primary_dark));
        setMarginInDp(titleText, 16, 8, 0, 8);

        allFramysButton = addFreeView(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[] { ALIGN_PARENT_END });
        allFramysButton.setText(R.string.more);
        allFramysButton.setTextColor(getResources().getColor(R.color.text_primary_dark));
        setMarginInDp(allFramysButton, 0, 8, 16, 8);

        itemLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleText, new int[] { BELOW });
        emptyWithBeanmanView = addFreeView(inflate(context, R.layout.profile_no_activity_with_beanman, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleText, new int[] { BELOW });
        emptyWithoutBeanmanView = addFreeView(inflate(context, R.layout.profile_no_activity_without_beanman, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleText, new int[] { BELOW });
        emptyWithBeanmanView.setVisibility(GONE);
        emptyWithoutBeanmanView.setVisibility(GONE);

        bindItems();
    }

    /**
     * Fills itemLayout from items and wires the "all" button.
     */
    public abstract void bindItems();

    /**
     * Shows one of the empty-state views, with the text the profile's empty row uses: the owner is
     * asked to start a journey, others see that there is no activity.
     */
    protected void showEmptyState(boolean withBeanman) {
        View view = withBeanman ? emptyWithBeanmanView : emptyWithoutBeanmanView;
        ((TextView) view.findViewById(R.id.empty_text)).setText(user.isMe() ? R.string.start_journey : R.string.no_activity);
        view.setVisibility(VISIBLE);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ProfilePage getProfilePage() {
        return profilePage;
    }

    public void setActionDelegate(ProfileAdapter.ProfileActions actionDelegate) {
        this.actionDelegate = actionDelegate;
    }
}
