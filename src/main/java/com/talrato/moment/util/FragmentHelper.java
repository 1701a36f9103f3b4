/*
 * Static helpers that run fragment transactions for an activity or a parent fragment. Activity
 * overloads use the support fragment manager, and parent-fragment overloads use the child fragment
 * manager. Both funnel into a few core methods (show2, hide2, add, remove2 and popBackStack with a
 * FragmentManager), each of which logs the fragment's tag and identity hash. add applies a
 * TransactionOptions to a single transaction. The later groups of methods are alternative names
 * that delegate to these, some of them looking the fragment up by tag first.
 */
package com.talrato.moment.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.TalratoFragment;

public class FragmentHelper {

  private static final String tag = FragmentHelper.class.getSimpleName();

  public static void show2(FragmentManager fm, Fragment fragment) {
    if (fragment != null) {
      String tag = FragmentTags.tagOf(fragment);
      Logger2.d(FragmentHelper.tag, "show [" + tag + "] @ " + Integer.toHexString(fragment.hashCode()));
      // A null fragment is skipped, and one that is not added is only logged. The commit allows
      // state loss, so showing after the state has been saved does not throw.
      if (fragment.isAdded()) fm.beginTransaction().show(fragment).commitAllowingStateLoss();
    }
  }

  public static void show3(FragmentActivity activity, Fragment fragment) {
    show2(activity.getSupportFragmentManager(), fragment);
  }

  public static void hide2(FragmentManager fm, Fragment fragment) {
    if (fragment != null) {
      String tag = FragmentTags.tagOf(fragment);
      Logger2.d(FragmentHelper.tag, "hide [" + tag + "] @ " + Integer.toHexString(fragment.hashCode()));
      if (fragment.isAdded()) fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
  }

  public static void hide3(FragmentActivity activity, Fragment fragment) {
    hide2(activity.getSupportFragmentManager(), fragment);
  }

  public static void add(FragmentManager fm, int id, Fragment fragment, TransactionOptions options, LayerFragment.LifecycleCallback listener) {
    // Only LayerFragment pages take this callback. The other add paths here pass null and attach a
    // LifecycleListener through listen instead.
    if (fragment instanceof LayerFragment && listener != null) ((LayerFragment) fragment).setLifecycleCallback(listener);
    String tag = FragmentTags.tagOf(fragment);
    // Both fragment and options are dereferenced here, so neither may be null.
    Logger2.d(FragmentHelper.tag, options.describe() + " [" + tag + "] @ " + Integer.toHexString(fragment.hashCode()));

    FragmentTransaction tx = fm.beginTransaction();
    // Custom animations apply only to operations added after this call, which is why it comes
    // before tx.add.
    if (options.animated) tx.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
    tx.add(id, fragment, tag);
    // Hiding inside the same transaction adds the fragment already invisible.
    if (options.hidden) tx.hide(fragment);
    // The back stack entry takes the same name as the fragment's tag.
    if (options.addToBackStack) tx.addToBackStack(tag);
    // A plain commit throws IllegalStateException once the host has saved its state.
    // commitAllowingStateLoss goes ahead, and the change may be lost on restore.
    if (options.allowStateLoss) tx.commitAllowingStateLoss();
    else tx.commit();
  }

  public static void addChild(Fragment parent, int id, Fragment fragment) {
    // With every option off, the child is added visible, unanimated, off the back stack and with a
    // plain commit.
    add(parent.getChildFragmentManager(), id, fragment, new TransactionOptions(false, false, false, false), null);
  }

  public static Fragment remove2(FragmentManager fm, Fragment fragment) {
    if (fragment != null) {
      String tag = FragmentTags.tagOf(fragment);
      Logger2.d(FragmentHelper.tag, "remove [" + tag + "] @ " + Integer.toHexString(fragment.hashCode()));
      // Unlike show2 and hide2, this does not check isAdded and does not allow state loss. It
      // returns the argument, including null.
      fm.beginTransaction().remove(fragment).commit();
    }
    return fragment;
  }

  public static Fragment removeChild(Fragment parent, Fragment child) {
    return remove2(parent.getChildFragmentManager(), child);
  }

  /** Shows the page over the activity's content, on the back stack under its class's name. */
  public static void push(FragmentActivity activity, Fragment fragment) {
    // The class's simple name serves as both tag and back stack name, so two pages of one class
    // share them.
    String tag = fragment.getClass().getSimpleName();
    activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, tag).addToBackStack(tag).commit();
  }

  /** Pops the back stack of the pages that the fragment holds. */
  public static void popBackStack(Fragment parent) {
    if (parent != null) parent.getChildFragmentManager().popBackStack();
  }

  public static void popBackStack(FragmentActivity activity) {
    popBackStack(activity.getSupportFragmentManager(), FragmentPopOption.LAST_ONE);
  }

  public static void popBackStack(FragmentManager fm, FragmentPopOption opt) {
    Logger2.d(tag, "popBackStack: " + opt);
    // No name is passed. LAST_ONE uses flags 0, which pops the top entry; ALL adds
    // POP_BACK_STACK_INCLUSIVE. The pop is queued rather than run immediately.
    fm.popBackStack(null, opt == FragmentPopOption.ALL ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Fragment> T findByTag(FragmentManager fm, String tag) {
    // The cast is unchecked, so requesting the wrong type fails with ClassCastException where the
    // caller uses the result. An unknown tag returns null.
    return (T) fm.findFragmentByTag(tag);
  }

  public static <T extends Fragment> T findByTag(FragmentActivity activity, String tag) {
    return findByTag(activity.getSupportFragmentManager(), tag);
  }

  public static <T extends Fragment> T findByTag(Fragment parent, String tag) {
    return findByTag(parent.getChildFragmentManager(), tag);
  }

  /** Closes the top page of the parent's child stack. */
  public static void popChildFragment(Fragment parent) {
    popBackStack(parent.getChildFragmentManager(), FragmentPopOption.LAST_ONE);
  }

  public static boolean hasFragment(FragmentManager fm, String tag) {
    return findByTag(fm, tag) != null;
  }

  public static boolean hasFragment(FragmentActivity activity, String tag) {
    return hasFragment(activity.getSupportFragmentManager(), tag);
  }

  /* The older tab bar's forms (base/tab/TalratoTabBar): the host is a parent fragment, whose child
     fragments they are, or an activity. */
  public static void addFragment(Fragment parent, int id, Fragment fragment) {
    addChild(parent, id, fragment);
  }

  public static void addFragment(FragmentActivity activity, int id, Fragment fragment) {
    add(activity.getSupportFragmentManager(), id, fragment, new TransactionOptions(false, false, false, false), null);
  }

  public static void showFragment(Fragment parent, Fragment fragment) {
    show2(parent.getChildFragmentManager(), fragment);
  }

  public static void showFragment(FragmentActivity activity, Fragment fragment) {
    show3(activity, fragment);
  }

  public static void hideFragment(Fragment parent, Fragment fragment) {
    hide2(parent.getChildFragmentManager(), fragment);
  }

  public static void hideFragment(FragmentActivity activity, Fragment fragment) {
    hide3(activity, fragment);
  }

  public static Fragment removeFragment(Fragment parent, Fragment fragment) {
    return removeChild(parent, fragment);
  }

  public static Fragment removeFragment(FragmentActivity activity, Fragment fragment) {
    return remove2(activity.getSupportFragmentManager(), fragment);
  }

  public static boolean isFragmentAdded(Fragment parent, Fragment fragment) {
    // Tests membership in the manager's fragment list rather than calling isAdded().
    return parent.getChildFragmentManager().getFragments().contains(fragment);
  }

  public static boolean isFragmentAdded(FragmentActivity activity, Fragment fragment) {
    return activity.getSupportFragmentManager().getFragments().contains(fragment);
  }

  public enum FragmentPopOption {
    LAST_ONE,
    ALL
  }

  /**
   * Flags read by add; the no-argument constructor leaves all four false.
   */
  public static class TransactionOptions {
    boolean hidden;
    boolean allowStateLoss;
    boolean addToBackStack;
    boolean animated;

    public TransactionOptions(boolean hidden, boolean allowStateLoss, boolean addToBackStack, boolean animated) {
      this.hidden = hidden;
      this.allowStateLoss = allowStateLoss;
      this.addToBackStack = addToBackStack;
      this.animated = animated;
    }

    public TransactionOptions() {
    }

    public String describe() {
      // Builds the log prefix: options (false, true, true, true) give "add/state_loss/backstack".
      // animated is never appended.
      StringBuilder sb = new StringBuilder("add");
      if (hidden) sb.append("/hidden");
      if (allowStateLoss) sb.append("/state_loss");
      if (addToBackStack) sb.append("/backstack");
      return sb.toString();
    }
  }

  /* ----- the older studio's pages: found by tag, added as pages over their parent ----- */

  public static Fragment findFragment(FragmentActivity activity, String tag) {
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  public static Fragment findFragment(Fragment parent, String tag) {
    return parent.getChildFragmentManager().findFragmentByTag(tag);
  }

  // A page of the activity over its page anchor.
  public static void addFragment(FragmentActivity activity, Fragment fragment) {
    // The page is added visible, unanimated and off the back stack, with state loss allowed.
    add(activity.getSupportFragmentManager(), R.id.page_anchor, fragment, new TransactionOptions(false, true, false, false), null);
  }

  // Slides in over the given container; the listener follows its view.
  public static void addFragment(FragmentActivity activity, int id, Fragment fragment, LifecycleListener listener) {
    listen(fragment, listener);
    // Same options as the page_anchor form, except that the page slides in.
    add(activity.getSupportFragmentManager(), id, fragment, new TransactionOptions(false, true, false, true), null);
  }

  public static void addFragment(FragmentManager fm, int id, Fragment fragment, TransactionOptions options, LifecycleListener listener) {
    listen(fragment, listener);
    add(fm, id, fragment, options, null);
  }

  // A child page over its parent (its page anchor, or else its whole view), on the parent's back stack.
  public static void addPage(Fragment parent, Fragment page, LifecycleListener listener) {
    listen(page, listener);
    // Always animated and on the parent's back stack, with state loss allowed.
    add(parent.getChildFragmentManager(), containerOf(parent), page, new TransactionOptions(false, true, true, true), null);
  }

  public static void removePage(Fragment parent, String tag) {
    Fragment page = findFragment(parent, tag);
    // An unknown tag does nothing.
    if (page != null) removeChild(parent, page);
  }

  // The parent's top page goes.
  public static void popPage(Fragment parent) {
    // Unlike popChildFragment, this pops without logging.
    parent.getChildFragmentManager().popBackStack();
  }

  /* ----- the older inbox's names for them ----- */

  public static void popChild(Fragment parent) {
    popChildFragment(parent);
  }

  public static Fragment find(FragmentActivity activity, String tag) {
    return findFragment(activity, tag);
  }

  public static void show(FragmentActivity activity, String tag) {
    // The tag is resolved first; a missing page becomes null, which show2 skips.
    showFragment(activity, tag);
  }

  public static void hide(FragmentActivity activity, String tag) {
    hideFragment(activity, tag);
  }

  public static void pop(FragmentActivity activity) {
    popFragment(activity);
  }

  /* the older pages' forms by tag (nothing happens when no page has it), and the activity's top page popped */
  public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
    return findFragment(activity, tag);
  }

  public static void addChildFragment(Fragment parent, int id, Fragment fragment) {
    addChild(parent, id, fragment);
  }

  public static void showFragment(FragmentActivity activity, String tag) {
    show3(activity, findFragment(activity, tag));
  }

  public static void hideFragment(FragmentActivity activity, String tag) {
    hide3(activity, findFragment(activity, tag));
  }

  public static void removeFragment(FragmentActivity activity, String tag) {
    // A missing tag reaches remove2 as null, which does nothing and returns null.
    removeFragment(activity, findFragment(activity, tag));
  }

  public static void removeFragment(Fragment parent, String tag) {
    removePage(parent, tag);
  }

  public static void popFragment(FragmentActivity activity) {
    popBackStack(activity);
  }

  private static void listen(Fragment fragment, LifecycleListener listener) {
    // A null listener, or a fragment that is not a TalratoFragment, leaves the fragment's listener
    // as it was.
    if (listener != null && fragment instanceof TalratoFragment) ((TalratoFragment) fragment).setLifecycleListener(listener);
  }

  private static int containerOf(Fragment parent) {
    android.view.View root = parent.getView();
    // With no view yet, page_anchor is returned unchecked. A root that lacks page_anchor becomes
    // the container itself.
    if (root == null || root.findViewById(R.id.page_anchor) != null) return R.id.page_anchor;
    // A root without an id gets a generated one, which later calls reuse because it is stored on
    // the view.
    if (root.getId() == android.view.View.NO_ID) root.setId(android.view.View.generateViewId());
    return root.getId();
  }
}
