/*
 * Lays out user avatar balls in a RelativeLayout as a row that slides in from the right edge.
 * populate resets all state, shows the newest users that fit the screen width, and starts them one
 * after another. It then hands the overflow to enqueueUsers, which queues views that placeNextView
 * brings in one at a time. Each ball reports its frames back through the OnMoveListener methods,
 * where balls that reach the left edge are recorded as exited and moving balls push others aside.
 * The container children, pendingViews and exitedUsers together make up the count from
 * getTotalCount, and the placing flag keeps a second placement chain from starting.
 */
package com.talrato.moment.widget.ball;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserBallManager implements UserBallView.OnMoveListener {

  /**
   * Views created for users but not yet added to the container; placeNextView takes them from the
   * front.
   */
  private ArrayList<UserBallView> pendingViews = new ArrayList<>();
  /**
   * Users whose balls left the screen or were never shown; enqueueUsers checks this list, so an
   * exited user is not queued again.
   */
  private ArrayList<User> exitedUsers = new ArrayList<>();

  private Context context;

  private RelativeLayout container;

  /**
   * True while a placeNextView chain is scheduled; it turns false only when that chain finds the
   * pending list empty, and it keeps enqueueUsers and onMoveStopped from starting a second chain.
   */
  private boolean placing = false;

  public UserBallManager(Context context, RelativeLayout container) {
    this.context = context;
    this.container = container;
  }

  public void populate(List<User> list) {
    pendingViews.clear();
    exitedUsers.clear();
    container.removeAllViews();

    // The newest 12 users, at the end of the list, form the front group, and all earlier ones go
    // straight to exitedUsers. Example: 20 users give front = users 8..19 and back = users 0..7.
    int maxExisting = 12;
    ArrayList<User> frontUsers = new ArrayList<>();
    frontUsers.addAll(list.size() > maxExisting ? list.subList(list.size() - maxExisting, list.size()) : list);

    ArrayList<User> backUsers = new ArrayList<>();
    backUsers.addAll(list.size() > maxExisting ? list.subList(0, list.size() - maxExisting) : new ArrayList<>());

    // Number of whole balls that fit across the screen; of the front group only the last maxSize
    // get a view now and the rest are queued. Example: a 1080 px screen with 135 px balls gives 8,
    // so with the front group above, users 12..19 are shown and users 8..11 are queued.
    int maxSize = ViewUtils.getScreenWidth() / ViewUtils.dpToPixels(UserBallView.ballSizeDp);

    ArrayList<User> visibleUsers = new ArrayList<>();
    visibleUsers.addAll(frontUsers.size() > maxSize ? frontUsers.subList(frontUsers.size() - maxSize, frontUsers.size()) : frontUsers);

    ArrayList<User> invisibleUsers = new ArrayList<>();
    invisibleUsers.addAll(frontUsers.size() > maxSize ? frontUsers.subList(0, frontUsers.size() - maxSize) : new ArrayList<>());

    exitedUsers.addAll(backUsers);

    for (User user : visibleUsers) {
      UserBallView view = new UserBallView(context);
      view.setContentDescription(user.id);
      view.setUser(user);
      // Collision stays off until each ball stops, so the initial row does not push itself while
      // sliding in together.
      view.setDetectCollision(false);
      view.setOnMoveListener(this);
      view.setVisibility(View.INVISIBLE);

      container.addView(view);
      // indexOf matches by equals, so equal users resolve to the slot of the first match.
      int index = visibleUsers.indexOf(user);
      // Centers the row: half the spare width, plus one ball width per index. Example: width 1080
      // with 6 balls of 135 px gives 135 + 135 * index.
      view.setTarget((container.getLayoutParams().width - visibleUsers.size() * ViewUtils.dpToPixels(UserBallView.ballSizeDp)) / 2 + ViewUtils.dpToPixels(UserBallView.ballSizeDp) * index);
    }
    // Posting lets the added views attach and get laid out before the first ball starts.
    postToContainer(() -> startFlowing(invisibleUsers));
  }

  private void startFlowing(ArrayList<User> invisibleUsers) {
    animateChildAt(0);
    // Runs after the first ball starts, so the dedup checks in enqueueUsers already see the
    // initial row in the container.
    postToContainer(() -> enqueueAll(invisibleUsers));
  }

  private void enqueueAll(ArrayList<User> invisibleUsers) {
    enqueueUsers(invisibleUsers);
  }

  public void enqueueUsers(List<User> list) {
    if (list.size() == 0) {
      return;
    }

    // A user is skipped if an equal user is on screen, pending or exited; each check scans its
    // whole collection.
    for (User user : list) {
      boolean contains = false;
      for (int i = 0; i < container.getChildCount(); ++i) {
        UserBallView child = (UserBallView) container.getChildAt(i);
        if (child.getUser().equals(user)) {
          contains = true;
        }
      }
      for (int i = 0; i < pendingViews.size(); ++i) {
        UserBallView child = pendingViews.get(i);
        if (child.getUser().equals(user)) {
          contains = true;
        }
      }
      for (int i = 0; i < exitedUsers.size(); ++i) {
        User child = exitedUsers.get(i);
        if (child.equals(user)) {
          contains = true;
        }
      }
      if (contains) {
        continue;
      }
      UserBallView view = new UserBallView(context);
      view.setUser(user);
      view.setOnMoveListener(this);
      pendingViews.add(view);
    }
    // Placement starts only when no ball is moving; otherwise onMoveStopped starts it later.
    if (isIdle() && !placing) {
      placeNextView();
    }
  }

  /**
   * Starts balls one at a time in child order, 300 ms apart, and stops once the index passes the
   * child count.
   */
  public void animateChildAt(int index) {
    if (index >= container.getChildCount()) {
      return;
    }
    UserBallView child = (UserBallView) container.getChildAt(index);
    child.start();
    postToContainerDelayed(() -> animateNext(index), 300);
  }

  private void animateNext(int index) {
    animateChildAt(index + 1);
  }

  /**
   * An empty container counts as idle.
   */
  public boolean isIdle() {
    boolean idle = true;
    for (int i = 0; i < container.getChildCount(); ++i) {
      UserBallView child = (UserBallView) container.getChildAt(i);
      // 4098: moving
      if (child.getStatus() == 4098) {
        idle = false;
      }
    }
    return idle;
  }

  @Override
  public void onMoved(UserBallView ball) {
    // Balls that are not shown, such as the initial row before its start, are ignored.
    if (!ball.isShown()) {
      return;
    }
    // A ball whose right edge is less than one ball width from the left side is treated as gone:
    // its user moves to exitedUsers and its view is removed.
    if (ball.getRect().right < ViewUtils.dpToPixels(UserBallView.ballSizeDp)) {
      exitedUsers.add(ball.getUser());
      ball.setVisibility(View.INVISIBLE);
      container.removeView(ball);
    } else {
      resolveCollisions(ball);
    }
  }

  @Override
  public void onMoveStopped(UserBallView ball) {
    // From now on this ball can block and be blocked by others.
    ball.setDetectCollision(true);
    if (isIdle() && !placing) {
      placeNextView();
    }
  }

  @Override
  public void onMoveStart(UserBallView ball) {
  }

  private void resolveCollisions(UserBallView ball) {
    resolveCollisionsFrom(0, ball);
  }

  /**
   * Walks every child recursively and lets the moving ball bump each other child; recursion depth
   * equals the child count.
   */
  private void resolveCollisionsFrom(int i, UserBallView ball) {
    if (i >= container.getChildCount()) {
      return;
    }
    UserBallView child = (UserBallView) container.getChildAt(i);
    if (!ball.equals(child)) {
      ball.bump(child);
    }
    resolveCollisionsFrom(i + 1, ball);
  }

  private void placeNextView() {
    if (pendingViews.size() == 0) {
      placing = false;
      return;
    }
    placing = true;

    UserBallView view = pendingViews.get(0);
    container.addView(view);
    // index is the new view's own slot, so the target math uses the count including it.
    int index = container.getChildCount() - 1;
    int target = (container.getLayoutParams().width - container.getChildCount() * ViewUtils.dpToPixels(UserBallView.ballSizeDp)) / 2 + ViewUtils.dpToPixels(UserBallView.ballSizeDp) * index;
    // Clamped so a new ball stops at least two ball widths from the right edge. Example: width
    // 1080, ball 135, 5 children give 202 + 540 = 742, under the cap of 810; with 9 children the
    // formula gives -67 + 1080 = 1013, capped to 810.
    view.setTarget(Math.min(target, container.getLayoutParams().width - ViewUtils.dpToPixels(UserBallView.ballSizeDp) * 2));
    pendingViews.remove(0);
    // Each placed view waits 1 s before starting and the next placement follows 1 s later, so
    // queued balls enter about 2 s apart; that next call does not wait for idle.
    postToContainerDelayed(() -> startAndQueueNext(view), 1000);
  }

  private void startAndQueueNext(UserBallView view) {
    view.start();
    postToContainerDelayed(this::placeNextView, 1000);
  }

  private void postToContainer(Runnable r) {
    container.post(r);
  }

  private void postToContainerDelayed(Runnable r, long milis) {
    container.postDelayed(r, milis);
  }

  /**
   * Counts on-screen, queued and exited users together.
   */
  public int getTotalCount() {
    return container.getChildCount() + pendingViews.size() + exitedUsers.size();
  }
}
