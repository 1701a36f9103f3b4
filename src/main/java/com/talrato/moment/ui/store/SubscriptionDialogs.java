/*
 * Static factories for the store's subscription, reward and reminder dialogs. Every method except
 * showEndedSubscriptionsReminder returns its dialog and leaves showing it to the caller.
 * showEndedSubscriptionsReminder builds and shows its dialog only when at least one matching
 * subscription is found. Caller actions are wired to buttons, and the subscribe, resubscribe and
 * unsubscribe-confirm handlers skip a null action.
 */
package com.talrato.moment.ui.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.google.common.base.Joiner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SubscriptionDialogs {

    /**
     * A single-button notice. The positive button is given no action here.
     */
    public static Dialog createPremiumDialog(Context context){
        RoundedAppDialog dialog = new RoundedAppDialog(context);
        dialog.setDescription(R.string.biz_unlock_premium_feature);
        dialog.setPositiveButton(R.string.cool);

        return dialog;
    }

    /**
     * Yes runs the caller's unsubscribe action. The remaining buttons come from
     * enableDefaultButtons.
     */
    public static AppDialog createUnsubscribeConfirm(Context context, Action unsubscribe) {
        return AppDialog.create2(context)
                .setMessage(R.string.confirm_unsubscribe)
                .setPositiveButton(R.string.yes, (d, which) -> onUnsubscribeConfirmed(unsubscribe, d, which))
                .enableDefaultButtons();
    }

    /**
     * A null action makes Yes do nothing beyond what the dialog itself does.
     */
    private static void onUnsubscribeConfirmed(Action unsubscribe, DialogInterface d, int which) {
        if (unsubscribe != null)
            unsubscribe.call();
    }

    public static AppDialog createUnsubscribeSuccess(Context context) {
        return AppDialog.create2(context)
                .setMessage(R.string.unsubscribe_successfully)
                .enableDefaultButtons();
    }

    public static Dialog createUnsubscribeDialog(Context context, Subscription feature, Action unsubscribe) {
        RoundedAppDialog dialog = new RoundedAppDialog(context);
        // expiringOn is read as epoch milliseconds and shown in the default locale's date style,
        // followed by a blank line and the unsubscribe text.
        dialog.setDescription(new StringBuilder(context.getString(R.string.expiring_on, SimpleDateFormat.getDateInstance().format(new Date(feature.expiringOn))))
                .append("\n\n").append(context.getString(R.string.unsubscribe_feature)));
        dialog.setNegativeVisible(true);
        // The caller's action runs from the positive button, which is then relabeled and restyled
        // below.
        dialog.setPositiveCallback(unsubscribe);

        Button btn = dialog.findViewById(R.id.btn_positive); // override the orig setting
        btn.setText(R.string.unsubscribe);
        btn.setTextColor(Color.BLACK);
        btn.setBackgroundResource(R.drawable.white_bg_gray_border);

        return dialog;
    }

    public static Dialog createSubscribeFeatureDialog(Context context, Subscription subscription, Action subscribe) {
        // A plain Dialog with a translucent, title-less theme, so the subscribe_feature_dialog
        // layout supplies all the visible content.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.subscribe_feature_dialog);

        // The same array serves as the format arguments and as the list of parts passed to
        // TextDecorator, so the decorated parts match the inserted feature title and point cost.
        Object[] peekMe = new Object[]{context.getString(subscription.type.titleResId), TextDecorator.formatCount((long) subscription.requiredPoints)};
        CharSequence sequence = TextDecorator.applyStyleIndex(context.getString(R.string.subscribe_feature, peekMe), 1, Arrays.asList(peekMe));

        TextView desc = dialog.findViewById(R.id.tv_description);
        desc.setText(sequence);

        TextView cost = dialog.findViewById(R.id.tv_cost);
        // The cost uses the same formatting as the second format argument above.
        cost.setText(TextDecorator.formatCount((long) subscription.requiredPoints));

        // The day count is fixed here rather than taken from the subscription.
        String days = "30";
        TextView renewing = dialog.findViewById(R.id.tv_expiry_days);
        renewing.setText(context.getString(R.string.expiry_days, days));

        // Both buttons dismiss the dialog. Subscribe then runs the action if it is not null.
        dialog.findViewById(R.id.btn_subscribe).setOnClickListener(v -> onSubscribeClicked(dialog, subscribe, v));
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onSubscribeCancelClicked(dialog, v));

        return dialog;
    }

    private static void onSubscribeClicked(Dialog dialog, Action subscribe, View v) {
        dialog.dismiss();
        if (subscribe != null)
            subscribe.call();
    }

    private static void onSubscribeCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Reuses the subscribe layout, and also fills tv_renewing_on and relabels the subscribe
     * button.
     */
    public static Dialog createResubscribeDialog(Context context, Subscription subscription, Action subscribe) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.subscribe_feature_dialog);

        // Formatted once and used both in the description, where it is decorated, and in the
        // renewing-on line.
        String date = SimpleDateFormat.getDateInstance().format(new Date(subscription.expiringOn));
        CharSequence sequence = TextDecorator.applyStyleIndex(context.getString(R.string.resubscribe_feature, date), 1, Collections.singletonList(date));

        TextView desc = dialog.findViewById(R.id.tv_description);
        desc.setText(sequence);

        TextView renewing = dialog.findViewById(R.id.tv_renewing_on);
        renewing.setText(context.getString(R.string.renewing_on, date));

        TextView cost = dialog.findViewById(R.id.tv_cost);
        cost.setText(TextDecorator.formatCount((long) subscription.requiredPoints));

        String days = "30";
        TextView labelDays = dialog.findViewById(R.id.tv_expiry_days);
        labelDays.setText(context.getString(R.string.expiry_days, days));

        Button btn = dialog.findViewById(R.id.btn_subscribe);
        btn.setText(R.string.resubscribe);
        btn.setOnClickListener(v -> onResubscribeClicked(dialog, subscribe, v));
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onResubscribeCancelClicked(dialog, v));

        return dialog;
    }

    /**
     * Dismisses before the action runs, as the subscribe dialog does.
     */
    private static void onResubscribeClicked(Dialog dialog, Action subscribe, View v) {
        dialog.dismiss();
        if (subscribe != null)
            subscribe.call();
    }

    private static void onResubscribeCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * desc and positive are string resource ids chosen by the caller. callback runs from the
     * positive button, and the negative button is labeled later.
     */
    public static Dialog createClaimPlaceDialog(Context context, int desc, int positive, Action callback) {
        RoundedAppDialog dialog = new RoundedAppDialog(context);
        dialog.setTitle(R.string.claim_place_congratulations);
        dialog.setDescription(desc);
        dialog.setPositiveButton(positive, callback);
        dialog.setNegativeButton(R.string.later);

        return dialog;
    }

    // remind user to unsubscribe those features
    public static void showEndedSubscriptionsReminder(Context context, List<Subscription> subscriptions) {
        // Builds an HTML string: the reminder header, a line break, then one bold "- title" line
        // for each matching subscription.
        StringBuilder builder = new StringBuilder(context.getString(R.string.remind_unsubscribe_features));

        builder.append("<br/>");
        boolean isRemind = false;
        for (Subscription s : subscriptions) {
            // Matches subscriptions of type COVER, ALBUM or CONTACT that report isSubscribed. For
            // example, a subscribed COVER and an unsubscribed ALBUM add only the cover line.
            if ((Subscription.Type.COVER.equals(s.type) && s.isSubscribed()) || (Subscription.Type.ALBUM.equals(s.type) && s.isSubscribed()) || (Subscription.Type.CONTACT.equals(s.type) && s.isSubscribed())) {
                isRemind = true;
                builder.append("<br/><b>- ").append(context.getString(s.type.titleResId)).append("</b>");
            }
        }

        // 如果有被訂閱而沒有取消，則提示
        if (isRemind) {
            RoundedAppDialog dialog = new RoundedAppDialog(context);
            dialog.setTitle(R.string.subscription_ended);
            // The collected markup is parsed by Html.fromHtml, so the br and b tags become line
            // breaks and bold text.
            dialog.setDescription(Html.fromHtml(builder.toString()));
            dialog.show();
        }
    }

    public static Dialog createExpiredReminderDialog(Context context, List<String> expired, Action sure, Action no) {
        // For example, a list of two names, A and B, joins to A, a newline, then B. That block
        // becomes the middle section between two blank lines.
        String features = Joiner.on("\n").join(expired);
        Logger.debug("Dialogs", "remindSubscriptionExpiredDialog >> " + features);

        // The text is plain, with its three sections separated by blank lines. Only the joined
        // feature list is passed for decoration.
        String html = String.format("%s\n\n%s\n\n%s", context.getString(R.string.remind_subscription_expired), features, context.getString(R.string.ask_purchase_more_points));
        CharSequence sequence = TextDecorator.applyStyleIndex(html, 1, Collections.singletonList(features));

        RoundedAppDialog dialog = new RoundedAppDialog(context);
        dialog.setTitle(R.string.reminder);
        dialog.setDescription(sequence);
        // The positive and negative buttons run the caller's sure and no actions.
        dialog.setPositiveButton(R.string.sure, sure);
        dialog.setNegativeButton(R.string.no, no);

        return dialog;
    }
}
