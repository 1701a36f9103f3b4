/*
 * Shows notifications in a list with two row layouts and reacts to taps on them. getItemViewType
 * folds each notification type into a Type and returns its ordinal. onCreateViewHolder turns that
 * ordinal back into a post or status holder, and onBindViewHolder hands the row to a per-type bind
 * method. A tap opens the related feed, profile or redeem page. A long tap offers deletion, and
 * tapping an avatar opens the user the bind methods stored in the icon's tag.
 */
package com.talrato.moment.ui.notification;

import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickGuard;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Notification;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.home.FeedsPage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.util.ImageLoader;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.TimeFormatter;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;

import java.util.List;

public class NotificationAdapter extends AdaptedRecyclerView.ListAdapter<Notification, AdaptedRecyclerView.ItemViewHolder> {
    static final String TAG = NotificationAdapter.class.getSimpleName();

    public NotificationAdapter(Fragment fragment, List<Notification> items) {
        super(fragment, items);
    }

    /**
     * One instance of each listener is shared by every holder, so all rows reach the same method,
     * which tells the rows apart by position.
     */
    private final AdaptedRecyclerView.OnItemLongClickListener longClickListener = this::showDeleteDialog;

    private final AdaptedRecyclerView.OnItemClickListener clickListener = this::openNotificationTarget;

    private final View.OnClickListener avatarClickListener = this::openSenderProfile;

    /**
     * The notification and position are captured when the dialog opens, and the OK action deletes
     * that notification and removes the row at that position.
     */
    private boolean showDeleteDialog(View v, final int position) {
        final Notification notification = get(position);
        AlertBuilder.with(getContext()).setMessage(R.string.delete).withCancel()
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteNotification(notification, position, dialog, which))
                .show();
        return true;
    }

    private void deleteNotification(Notification notification, int position, DialogInterface d, int which) {
        // The service deletes the notification first, then the row is removed from this adapter's
        // own list.
        ServiceLocator.get(getContext()).notifications.delete(notification);
        removeAt(position);
    }

    /**
     * Open the target of current notification
     */
    private void openNotificationTarget(View v, int position) {
        // The tap acts only when ClickGuard.acquire returns true, and release is called after the
        // switch finishes.
        if (ClickGuard.acquire()) {
            Notification notification = get(position);
            switch (notification.type) {
                case POST_FAVORITE:
                case POST_COLLECT:
                case POST_COMMENT:
                case POST_UTAG:
                case POST_REPLY:
                case ATTENT_POST:
                case ATTENT_COLLECT:
                    // Post-related notifications open the feed page with a new Feed that carries
                    // just the source id from the notification arguments.
                    Feed feed = new Feed();
                    feed.source.id = notification.arguments.id;
                    FeedsPage.open((LayerFragment)getFragment(), feed);
                    break;
                case RELATIONSHIP_JOIN:
                case RELATIONSHIP_FOLLOW:
                    // Follow and join notifications open the profile of the first user listed.
                    ProfilePage.open((LayerFragment)getFragment(), notification.users.get(0));
                    break;
                // The hosting fragment must be a NotificationPage here, just as it must be a
                // LayerFragment above, for the cast to succeed.
                case COLLECT_FREE_COINS:
                    ((NotificationPage)getFragment()).openRedeemPage();
                    break;
            }
            ClickGuard.release();
        }
    }

    private void openSenderProfile(View v) {
        // The User comes from the icon tag set in bindPostViewHolder or bindStatusViewHolder.
        ProfilePage.open((LayerFragment)getFragment(), (User)v.getTag());
    }

    @Override
    public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdaptedRecyclerView.ItemViewHolder holder = null;
        // viewType is an ordinal from getItemViewType. POST and POST_SINGLE share the post layout,
        // and the other four kinds share the status layout.
        switch (Type.values()[viewType]) {
            case POST:
            case POST_SINGLE:
                holder = new PostViewHolder(inflate(parent, R.layout.notification_post_cell));
                break;
            case STATUS:
            case COLLECT_FREE_COINS:
            case REFUND:
            case MESSAGE:
                holder = new StatusViewHolder(inflate(parent, R.layout.notification_status_cell));
                break;

        }
        holder.setOnItemClickListener(clickListener);
        holder.setOnItemLongClickListener(longClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder, int position) {
        Notification notification = get(position);

        // The type is recomputed from the notification. POST passes true as single and gets a
        // counted message from buildMessage, while POST_SINGLE passes false and gets a plain
        // string naming the first user.
        Type type = Type.values()[getItemViewType(position)];
        switch (type) {
            case POST:
            case POST_SINGLE:
                bindPostViewHolder((PostViewHolder)holder, notification, type == Type.POST);
                break;
            case STATUS:
                bindStatusViewHolder((StatusViewHolder)holder, notification);
                break;
            case COLLECT_FREE_COINS:
                bindCoinViewHolder((StatusViewHolder)holder, notification);
                break;
            case REFUND:
                bindRefundViewHolder((StatusViewHolder)holder, notification);
                break;
            case MESSAGE:
                bindMessageViewHolder((StatusViewHolder)holder, notification);
                break;
        }
        // Both colour and selected state are set on every bind, so a recycled row never keeps the
        // previous item's unread look; unread rows get secondary_dark.
        holder.itemView.setBackgroundColor(getResources().getColor(notification.isRead ? R.color.secondary : R.color.secondary_dark));
        holder.itemView.setSelected(!notification.isRead);
    }

    // Maps the notification type to the row layout used to show it
    @Override
    public int getItemViewType(int position) {
        // For an empty list or NO_POSITION the base class chooses the view type.
        if (!isEmpty() && position != RecyclerView.NO_POSITION) {
            Notification notification = get(position);
            Type type;
            switch (notification.type) {
                case POST_FAVORITE:
                case POST_COLLECT:
                case POST_COMMENT:
                case POST_UTAG:
                case POST_REPLY:
                    type = Type.POST;
                    break;
                case ATTENT_POST:
                case ATTENT_COLLECT:
                case MAIL_RECEIVE:
                    type = Type.POST_SINGLE;
                    break;
                case RELATIONSHIP_JOIN:
                case RELATIONSHIP_FOLLOW:
                    type = Type.STATUS;
                    break;
                case COLLECT_FREE_COINS:
                    type = Type.COLLECT_FREE_COINS;
                    break;
                case SYSTEM_REFUND:
                    type = Type.REFUND;
                    break;
                // Any notification type not listed above becomes a MESSAGE row.
                default:
                    type = Type.MESSAGE;
                    break;
            }
            // Because POST_SINGLE is declared first, POST_COMMENT maps to Type.POST and returns
            // ordinal 1.
            return type.ordinal();
        }
        else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Row kinds exchanged with RecyclerView as ordinals. The order only has to match between
     * ordinal() here and values() in the create and bind methods.
     */
    enum Type {
        POST_SINGLE,
        POST,
        STATUS,
        COLLECT_FREE_COINS,
        REFUND,
        MESSAGE,
    }

    static class PostViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.imageview_icon)
        ImageView icon;
        @BindView(R.id.notification_imageview_preview)
        ImageView preview;
        @BindView(R.id.notification_textview_text)
        TextView text;
        @BindView(R.id.notification_textview_timestamp)
        TextView timestamp;

        PostViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder shared by status, coin, refund and message rows.
     */
    static class StatusViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.imageview_icon)
        ImageView icon;
        @BindView(R.id.notification_textview_text)
        TextView text;
        @BindView(R.id.notification_textview_timestamp)
        TextView timestamp;

        StatusViewHolder(View view) {
            super(view);
        }
    }

    private void bindPostViewHolder(PostViewHolder holder, Notification notification, boolean single) {
        // The notification type selects a string resource name. A type not in the switch leaves
        // the name empty.
        String pattern = "";
        switch (notification.type) {
            case POST_FAVORITE: pattern = "someone_likes"; break;
            case POST_COLLECT: pattern = "someone_collected"; break;
            case POST_COMMENT: pattern = "someone_comments"; break;
            case POST_UTAG : pattern = "someone_mentions"; break;
            case POST_REPLY : pattern = "someone_reply"; break;
            case ATTENT_POST : pattern = "someone_post"; break;
            case ATTENT_COLLECT : pattern = "someone_share"; break;
            case MAIL_RECEIVE : pattern = "someone_mail"; break;
        }

        CharSequence text;
        if (single) {
            text = buildMessage(pattern, notification);
        }
        else {
            // The name is resolved to a resource id at run time, so every pattern must exist as a
            // string that takes one argument, the first user's name.
            int messageIndex = getResources().getIdentifier(pattern, "string", getContext().getPackageName());
            String name = notification.users.get(0).name;
            text = StringUtils.highlight(getString(messageIndex, name), 1, name);
        }
        holder.text.setText(text);

        holder.timestamp.setText(TimeFormatter.format(getContext(), notification.createdAt));

        //set icon and preview
        User user = notification.users.get(0);
        // The first user supplies the avatar and the tag that avatarClickListener reads later. The
        // preview image is loaded from the attachment id.
        ImageLoader.loadAvatar(getContext(), user.id, holder.icon);
        holder.icon.setTag(user);
        holder.icon.setOnClickListener(avatarClickListener);
        ImageLoader.loadPreview(getContext(), notification.attachment.id, holder.preview);
    }

    private void bindStatusViewHolder(StatusViewHolder holder, Notification notification) {
        switch (notification.type) {
            // Only the two relationship types set text here, each through buildMessage's count
            // rules.
            case RELATIONSHIP_FOLLOW : holder.text.setText(buildMessage("someone_follows", notification)); break;
            case RELATIONSHIP_JOIN : holder.text.setText(buildMessage("someone_join", notification)); break;
        }

        holder.timestamp.setText(TimeFormatter.format(getContext(), notification.createdAt));

        //set icon
        User user = notification.users.get(0);
        ImageLoader.loadAvatar(getContext(), user.id, holder.icon);
        holder.icon.setTag(user);
        holder.icon.setOnClickListener(avatarClickListener);
    }

    private void bindCoinViewHolder(StatusViewHolder holder, Notification notification) {
        // The coin icon is set as a background resource, and the text highlights the amount. With
        // values 50, collect_free_coins is formatted with 50 and the substring "50" is
        // highlighted.
        holder.icon.setBackgroundResource(R.drawable.current_coin_icon);
        holder.timestamp.setText(TimeFormatter.format(getContext(), notification.createdAt));
        String amount = String.valueOf(notification.arguments.values);
        holder.text.setText(StringUtils.highlight(getString(R.string.collect_free_coins, notification.arguments.values), 1, amount));
    }

    private void bindRefundViewHolder(StatusViewHolder holder, Notification notification) {
        // Same as the coin row but formatted with the refund string.
        holder.icon.setBackgroundResource(R.drawable.current_coin_icon);
        holder.timestamp.setText(TimeFormatter.format(getContext(), notification.createdAt));
        String amount = String.valueOf(notification.arguments.values);
        holder.text.setText(StringUtils.highlight(getString(R.string.refund, notification.arguments.values), 1, amount));
    }

    private void bindMessageViewHolder(StatusViewHolder holder, Notification notification) {
        holder.icon.setBackgroundResource(R.drawable.current_coin_icon);
        holder.timestamp.setText(TimeFormatter.format(getContext(), notification.createdAt));
        // Message rows show the server-supplied text unformatted under the coin icon.
        holder.text.setText(notification.arguments.text);
    }

    private CharSequence buildMessage(String key, Notification notification) {
        // The count is arguments.values when positive, else the number of users. For example,
        // values 0 with three users gives number 3.
        int number = notification.arguments.values > 0 ? notification.arguments.values : notification.users.size();
        Object[] args;
        // Above two, the args are the first name and the count of the others, so a number of 5
        // gives the first user's name and 4.
        if (number > 2) {
            args = new Object[2];
            args[0] = notification.users.get(0).name;
            args[1] = number - 1;
        }
        else if (number == 2) {
            args = new Object[2];
            args[0] = notification.users.get(0).name;
            args[1] = notification.users.get(1).name;
        }
        else {
            args = new Object[1];
            args[0] = notification.users.get(0).name;
        }
        // The plural form is picked from number, and every argument, including the count, is
        // highlighted in the result.
        return StringUtils.highlightAll(StringUtils.formatPlural(getContext(), key, number, args), 1, args);
    }
}
