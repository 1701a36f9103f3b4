/*
 * A single avatar ball that slides horizontally toward a target x position, updating position and
 * speed every 10 ms under constant acceleration and moving itself by setting its left margin in a
 * RelativeLayout parent. setTarget derives a starting speed that lets the ball decelerate into the
 * target. start schedules advance and advance calls start again, forming the frame loop until
 * speed is zero. Each frame, start and stop is reported to the OnMoveListener, and bump lets a
 * faster ball on the right push a slower one to a new target.
 */
package com.talrato.moment.widget.ball;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.CircleImageView;
import com.talrato.moment.widget.easyview.FreeLayout;

public class UserBallView extends FreeLayout {

  // 4097: idle, 4098: moving
  private int status = 4097;
  private CircleImageView avatar;
  private int target;
  /**
   * Left edge in pixels, kept as a float so fractional steps accumulate; it starts one ball width
   * past the right screen edge.
   */
  private float position = 0;
  /**
   * Negative speed moves left; the positive acceleration below slows that motion each frame.
   */
  private float speed = 0;
  private float acceleration = 0;
  private int frameDelayMs = 10;

  private boolean detectCollision = true;
  private User user;
  private OnMoveListener moveListener;

  /**
   * Ball diameter in dp, also read by UserBallManager for its layout math.
   */
  public static int ballSizeDp = 45;

  private static final String TAG = UserBallView.class.getSimpleName();

  public interface OnMoveListener {
    void onMoved(UserBallView view);

    void onMoveStopped(UserBallView view);

    void onMoveStart(UserBallView view);
  }

  public UserBallView(Context context) {
    super(context);
    setup(context);
  }

  public UserBallView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public UserBallView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setup(context);
  }

  private void setup(Context context) {
    setVisibility(View.INVISIBLE);

    FreeLayout layout = addFreeView(new FreeLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    setWidthInDp(layout, ballSizeDp);
    setHeightInDp(layout, ballSizeDp);
    ImageView _background = layout.addFreeView(new ImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    _background.setBackgroundResource(R.drawable.purple_circle);
    setWidthInDp(_background, 40.0F);
    setHeightInDp(_background, 40.0F);
    avatar = layout.addFreeView(new CircleImageView(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

    avatar.setImageResource(R.drawable.default_head_icon);

    setWidthInDp(avatar, 38.0F);
    setHeightInDp(avatar, 38.0F);

    // Starting off-screen to the right makes a new ball slide in from the right.
    position = ViewUtils.getScreenWidth() + ViewUtils.dpToPixels(ballSizeDp);
    // Default speed is one hundredth of the screen width per frame leftward and acceleration one
    // four-thousandth per frame; setTarget replaces the speed.
    speed = - (float) ViewUtils.getScreenWidth() / 100;
    acceleration = (float) ViewUtils.getScreenWidth() / 4000;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    Logger.logDebug("[UserBallView setUser] " + user.id);
    this.user = user;
    UserUtils.loadUserHeadshot(getContext(), user, avatar);
  }

  public void setDetectCollision(boolean detectCollision) {
    this.detectCollision = detectCollision;
  }

  public void setTarget(int target) {
    this.target = target;
    float toSpan = target - position;
    // time to arrive target
    int t = (int) Math.sqrt(Math.abs(toSpan) * 2 / acceleration);
    // Solves speed * t + acceleration * t * t / 2 = toSpan for t truncated frames. Example: 1080
    // px screen (acceleration 0.27), position 1215, target 0: t = 94 and speed is about -25.6,
    // shrinking to about -0.2 after 94 frames. A zero span makes t 0 and the speed NaN, which
    // advance snaps to the target; a target to the right gives a positive speed that also snaps on
    // the first frame.
    speed = (toSpan - acceleration * t * t / 2) / t;
  }

  public boolean isFinite(float f) {
    return f != Float.POSITIVE_INFINITY && f != Float.NEGATIVE_INFINITY && !Float.isNaN(f);
  }

  public int getTarget() {
    return target;
  }

  public void start() {
    setVisibility(View.VISIBLE);
    // onMoveStart fires only on the idle-to-moving change; later calls from advance already see
    // the moving status.
    if (status == 4097 && moveListener != null) {
      moveListener.onMoveStart(this);
    }
    status = 4098;
    // Zero speed means the last frame snapped to the target, so the ball goes idle and reports the
    // stop instead of scheduling another frame.
    if (speed == 0) {
      status = 4097;
      if (moveListener != null) {
        moveListener.onMoveStopped(this);
      }
      return;
    }
    postDelayed(this::advance, frameDelayMs);
  }

  private void advance() {
    position += speed;
    speed += acceleration;
    // Snaps exactly onto the target when leftward motion has stopped or reversed, the target is
    // reached or passed, or a value is not finite.
    if (speed >= 0 || position <= target || !isFinite(speed) || !isFinite(position)) {
      speed = 0;
      position = target;
    }
    setMarginInAbs(this, (int) position, 0, 0, 0);
    requestLayout();
    if (moveListener != null) {
      moveListener.onMoved(this);
    }
    // Re-entering start schedules the next frame or, after a snap, the stop callback.
    start();
  }

  public boolean isBlockedBy(UserBallView other) {
    // Blocking requires detection on for both balls, overlapping rects, both shown, at least one
    // moving, this ball at or right of the other, and this ball strictly faster.
    if (!detectCollision || !other.detectCollision) {
      return false;
    }
    if (Rect.intersects(getRect(), other.getRect())) {
      if (!isShown() || !other.isShown()) {
        return false;
      }
      if (speed == 0 && other.speed == 0) {
        return false;
      }
      if (position < other.position) {
        return false;
      }
      return !(Math.abs(speed) <= Math.abs(other.speed));
    } else {
      return false;
    }
  }

  public void bump(UserBallView other) {
    if (!isBlockedBy(other)) {
      return;
    }
    // The blocked ball is retargeted one width left of this ball's target, and whichever ball was
    // idle is restarted so it moves.
    other.setTarget(getTarget() - getWidth());
    if (getStatus() == 4097) {
      start();
    }
    if (other.getStatus() == 4097) {
      other.start();
    }
  }

  public int getStatus() {
    return status;
  }

  public Rect getRect() {
    // Built from the tracked position rather than the laid-out left, so it reflects the latest
    // frame before layout catches up.
    return new Rect((int) position, 0, (int) position + getWidth(), getHeight());
  }

  public void setOnMoveListener(OnMoveListener listener) {
    this.moveListener = listener;
  }

  // Used by Android system
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Reapplies the margin after a resize so the ball stays at its tracked position.
    setMarginInAbs(this, (int) position, 0, 0, 0);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
  }

  @Override
  public void setMarginInAbs(View view, int left, int top, int right, int bottom) {
    ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
  }
}
