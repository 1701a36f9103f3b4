/*
 * Connects EngineeringPage's view fields to the views under a given root, and later disconnects
 * them. The constructor looks up each of the 19 fields by its layout id and assigns it on the
 * target. unbind nulls those same fields and drops its reference to the page. The constructor must
 * run before any page handler touches the fields, and unbind can succeed only once per binding.
 */
package com.talrato.moment.ui.engineering;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class EngineeringPage_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null marks the bindings as already cleared.
     */
    private EngineeringPage target;

    /**
     * Utils.findRequiredViewAsType throws if an id is missing from source or its view is not of
     * the requested class, and the quoted field name is used in that error message. If a later
     * lookup fails, fields assigned before it stay set on the target.
     */
    public EngineeringPage_ViewBinding(EngineeringPage target, View source) {
        this.target = target;

        target.userIdTextView = Utils.findRequiredViewAsType(source, R.id.engineering_textview_userid, "field 'userIdTextView'", TextView.class);
        target.shareLinkCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_share_link, "field 'shareLinkCheckbox'", CheckBox.class);
        target.appLogCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_app_log, "field 'appLogCheckbox'", CheckBox.class);
        target.productionApiCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_production_api, "field 'productionApiCheckbox'", CheckBox.class);
        target.dumpUserStatsCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_dump_user_stats, "field 'dumpUserStatsCheckbox'", CheckBox.class);
        target.dumpMapViewportCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_dump_map_viewport, "field 'dumpMapViewportCheckbox'", CheckBox.class);
        target.iapTestCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_iap_test, "field 'iapTestCheckbox'", CheckBox.class);
        target.updateDeviceButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_update_device, "field 'updateDeviceButton'", Button.class);
        target.resetBizTutorialButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_reset_biz_tutorial, "field 'resetBizTutorialButton'", Button.class);
        target.repeatBubbleTextButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_repeat_bubble_video, "field 'repeatBubbleTextButton'", Button.class);
        target.showBubbleTextButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_show_bubble_video, "field 'showBubbleTextButton'", Button.class);
        target.currencyCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_currency_selector, "field 'currencyCheckbox'", CheckBox.class);
        target.clearUserPointsButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_clear_user_points, "field 'clearUserPointsButton'", Button.class);
        target.godModeCheckbox = Utils.findRequiredViewAsType(source, R.id.engineering_checkbox_god_mode, "field 'godModeCheckbox'", CheckBox.class);
        target.deletePostsTextButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_delete_posts, "field 'deletePostsTextButton'", Button.class);
        target.showDebugTextButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_show_debug_text, "field 'showDebugTextButton'", Button.class);
        target.switchABTestingButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_switch_a_b, "field 'switchABTestingButton'", Button.class);
        target.queryAnimationsButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_query_animations, "field 'queryAnimationsButton'", Button.class);
        target.enableMeAvatarControllerButton = Utils.findRequiredViewAsType(source, R.id.engineering_button_enable_me_avatar_controller, "field 'enableMeAvatarControllerButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The field is copied to a local and nulled before any clearing, so a second unbind call
        // throws IllegalStateException instead of clearing again.
        EngineeringPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so the page keeps no views after
        // unbinding. A field added to one list must be added to the other as well.
        target.userIdTextView = null;
        target.shareLinkCheckbox = null;
        target.appLogCheckbox = null;
        target.productionApiCheckbox = null;
        target.dumpUserStatsCheckbox = null;
        target.dumpMapViewportCheckbox = null;
        target.iapTestCheckbox = null;
        target.updateDeviceButton = null;
        target.resetBizTutorialButton = null;
        target.repeatBubbleTextButton = null;
        target.showBubbleTextButton = null;
        target.currencyCheckbox = null;
        target.clearUserPointsButton = null;
        target.godModeCheckbox = null;
        target.deletePostsTextButton = null;
        target.showDebugTextButton = null;
        target.switchABTestingButton = null;
        target.queryAnimationsButton = null;
        target.enableMeAvatarControllerButton = null;
    }
}
