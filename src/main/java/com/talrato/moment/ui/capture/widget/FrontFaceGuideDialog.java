/*
 * Shows a full-screen translucent guide with a face picture, a message and an OK button. The back
 * key and outside touches are both disabled, so only the button, or code calling dismiss, closes
 * the dialog. The setters return the dialog for chaining, and FaceGuideLayout builds the content
 * in code.
 */
package com.talrato.moment.ui.capture.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class FrontFaceGuideDialog extends Dialog {

  private FaceGuideLayout layout;

  public FrontFaceGuideDialog(Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);

    setCancelable(false);
    setCanceledOnTouchOutside(false);

    this.layout = new FaceGuideLayout(context);
    setContentView(layout);
    bindListeners();
  }

  private void bindListeners() {
    // The confirm button's only action is to dismiss, which also fires any listener given to
    // setDismissListener.
    layout.confirmButton.setOnClickListener(this::onConfirmClicked);
  }

  private void onConfirmClicked(View view) {
    this.dismiss();
  }

  public FrontFaceGuideDialog setMessageResource(int res) {
    layout.messageView.setText(res);
    return this;
  }

  public FrontFaceGuideDialog setDismissListener(DialogInterface.OnDismissListener listener) {
    this.setOnDismissListener(listener);
    return this;
  }

  private static class FaceGuideLayout extends FreeLayout {
    public ImageView faceImage;
    public TextView messageView;
    public TextView confirmButton;

    public FaceGuideLayout(Context context) {
      super(context);

      setFreeLayoutFF();
      // Black with 0x33 alpha dims the screen behind the white card.
      setBackgroundColor(0x33000000);

      // The white card is 312 dp wide with 24 dp of vertical padding, and it holds every other
      // view.
      FreeLayout wrapper = addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{});
      wrapper.setBackgroundResource(R.drawable.round_corner_white_bg_20);
      setWidthInDp(wrapper, 312);
      setPaddingInDp(wrapper, 0, 24, 0, 24);

      faceImage = wrapper.addFreeView(new ImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL});
      faceImage.setImageResource(R.drawable.front_face_guide);
      setWidthInDp(faceImage, 200);
      setHeightInDp(faceImage, 240);
      setMarginInDp(faceImage, 0, 24, 0, 0);

      ImageView checkIcon = wrapper.addFreeView(new ImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, faceImage, new int[]{ALIGN_START, ALIGN_BOTTOM});
      checkIcon.setImageResource(R.drawable.check_icon_photo_face);
      setWidthInDp(checkIcon, 56);
      setHeightInDp(checkIcon, 56);
      // The 56 dp check icon is aligned to the face image's start and bottom, shifted 20 dp in
      // from the start edge. The -28 dp bottom margin pushes it down by half its height, so it
      // hangs 28 dp below the image.
      setMarginInDp(checkIcon, 20, 0, 0, -28);

      messageView = wrapper.addFreeView(new TextView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, new int[]{CENTER_HORIZONTAL}, faceImage, new int[]{BELOW});
      messageView.setTextSize(14);
      messageView.setTextColor(Color.BLACK);
      messageView.setGravity(Gravity.CENTER_HORIZONTAL);
      // The 28 dp top margin matches the check icon's overhang, so the text starts just below the
      // icon.
      setMarginInDp(messageView, 0, 28, 0, 0);
      setPaddingInDp(messageView, 16, 16, 16, 16);

      confirmButton = wrapper.addFreeView(new TextView(context), 248, 32, new int[]{CENTER_HORIZONTAL}, messageView, new int[]{BELOW});
      confirmButton.setTextSize(14);
      confirmButton.setTextColor(Color.WHITE);
      confirmButton.setText(R.string.ok);
      confirmButton.setTypeface(Typeface.DEFAULT_BOLD);
      confirmButton.setGravity(Gravity.CENTER);
      confirmButton.setBackgroundResource(R.drawable.claim_place_action_bg);
    }
  }
}
