/*
 * Decides when to ask the user to rate the app, and shows that prompt. Each recorded post, view or
 * like raises a per-type counter kept in shared preferences. showIfReady shows the dialog on the
 * UI thread once any counter reaches its threshold and the current version is neither rated nor
 * declined. The dialog's buttons feed back into the rater: rating or feedback marks the version as
 * rated, later or cancel moves due thresholds forward, and never-ask sets the declined flag. Each
 * state change is written back through saveState.
 */
package com.talrato.moment.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talrato.moment.R;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AppUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.FeedbackReporter;

import java.util.Map;

public class AppRater
{
  public static final String TAG = "d";

  /**
   * One counter with its threshold. It is due once stats reaches nextCount, and after a reset the
   * next threshold becomes deltaCount, so a condition built as (50, 200) first fires at 50 and
   * then again 200 events after each reset.
   */
  static class RatingCondition
  {
    String id;
    int stats;
    int askCount;
    int nextCount = 5;
    int deltaCount = 0;
    int neverAskCount = 3;

    /**
     * Uses one value for the first and all later thresholds, so ("post", 5) is due every 5 posts.
     */
    public RatingCondition(String id, int nextCount) { this(id, nextCount, nextCount); }
    public RatingCondition(String id, int nextCount, int deltaCount)
    {
      this.id = id;
      this.nextCount = nextCount;
      this.deltaCount = deltaCount;
    }
    public void reset()
    {
      stats = 0;
      nextCount = deltaCount;
    }
    boolean isRatingDue()
    {
      return stats >= nextCount;
    }
    /**
     * With the default neverAskCount of 3 this holds once askCount is 2, which is when the
     * prompt's neutral button switches to never ask again.
     */
    boolean isAskLimitReached()
    {
      return askCount >= neverAskCount - 1;
    }

    public void save(SharedPreferences.Editor editor)
    {
      editor
        .putInt(id + ":stats", stats)
        .putInt(id + ":ask_count", askCount)
        .putInt(id + ":next_count", nextCount)
        .putInt(id + ":delta_count", deltaCount)
        .putInt(id + ":never_ask_count", neverAskCount);
    }

    /**
     * Reads saved values only when the stats key exists; otherwise the thresholds given to the
     * constructor in loadState stay in place.
     */
    public void load(SharedPreferences prefs)
    {
      if (prefs.contains(id + ":stats")) {
        stats = prefs.getInt(id + ":stats", 0);
        askCount = prefs.getInt(id + ":ask_count", 0);
        nextCount = prefs.getInt(id + ":next_count", 5);
        deltaCount = prefs.getInt(id + ":delta_count", 0);
        neverAskCount = prefs.getInt(id + ":never_ask_count", 3);
      }
    }

    @Override
    public String toString()
    {
      return com.google.common.base.MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("stats", stats)
        .add("asked", askCount)
        .add("next", nextCount)
        .add("delta", deltaCount)
        .add("never_ask", neverAskCount)
        .toString();
    }
  }

  static class DialogHolder
  {
    private AppDialog dialog;
    /**
     * Reuses the dialog only while it is still showing, otherwise builds a new one. Later and
     * cancel share the runnable r, so both count as the prompt having been seen.
     */
    public AppDialog getOrCreateDialog(Context context, AppRater rater)
    {
      if (dialog != null && dialog.isShowing()) return dialog;

      Runnable r = () -> onPromptShown(rater);
      dialog = AppDialog.create2(context)
        .setMessageFormat(R.string.rating_prompt, new Object[]{context.getString(R.string.app_name)})
        .setPositiveButton(R.string.love_rating, (dlg, id) -> onRateClicked(context, rater, dlg, id))
        .setNegativeButton(R.string.send_feedback, (dlg, id) -> onFeedbackClicked(context, rater, dlg, id))
        .setNeutralButton(R.string.later, (dlg, id) -> onLaterClicked(r, dlg, id));

      // Once any condition has reached its ask limit, the neutral button is set again, this time
      // to the never-ask-again handler.
      if (rater.anyAskLimitReached())
        dialog.setNeutralButton(R.string.never_ask_again, (dlg, id) -> onNeverClicked(rater, dlg, id));

      dialog.setOnCancelListener(dlg -> onCancelled(r, dlg));
      return dialog;
    }

    private static void onPromptShown(AppRater rater)
    {
      // Ask counts must grow before advanceAll, because advancing resets stats and the conditions
      // would no longer be due.
      rater.incrementAll();
      rater.advanceAll();
      rater.saveState();
    }

    private static void onRateClicked(Context context, AppRater rater, DialogInterface dialog, int id)
    {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
      }
      catch (ActivityNotFoundException e) {
        Logger.debug(TAG, "no activity for store link");
      }
      // The version is marked rated even when no app can open the store link, so the prompt does
      // not return for it.
      rater.ratedCurrentVersion = true;
      rater.saveState();
      dialog.dismiss();
    }

    private static void onFeedbackClicked(Context context, AppRater rater, DialogInterface dialog, int id)
    {
      FeedbackReporter.show(context);
      rater.ratedCurrentVersion = true;
      rater.saveState();
      dialog.dismiss();
    }

    private static void onLaterClicked(Runnable r, DialogInterface dialog, int id)
    {
      r.run();
      dialog.dismiss();
    }

    private static void onNeverClicked(AppRater rater, DialogInterface dialog, int id)
    {
      // Sets the declined flag, then clears ask counts that hit the limit, so after a new version
      // clears the flag the prompt shows the later button again.
      rater.declinedToRate = true;
      rater.resetAll();
      rater.advanceAll();
      rater.saveState();
      dialog.dismiss();
    }

    private static void onCancelled(Runnable r, DialogInterface dialog)
    {
      r.run();
    }
  }

  private int        currentVersion  ;
  private boolean    ratedCurrentVersion ;
  private boolean    declinedToRate  ;
  private boolean    enableToRate    ;

  /**
   * Static, so all AppRater instances share one dialog; notifyResult clears it on dismiss so the
   * next prompt builds a fresh one.
   */
  private static AppRater.DialogHolder dialogHolder = new AppRater.DialogHolder();

  private final Context context;
  private final Map<String, RatingCondition> conditions = com.google.common.collect.Maps.newHashMap();
  private AppRater(Context context)
  {
    this.context = context;
    loadState();
  }

  public static AppRater create(Context context)
  {
    return new AppRater(context);
  }

  /**
   * onResult receives true just before the dialog is posted to the UI thread and false once it is
   * dismissed; nothing is called when the fragment is not added or no condition is due.
   */
  public void showIfReady(LayerFragment fragment, ValueConsumer<Boolean> onResult)
  {
    if (fragment.isAdded() && conditionsMet()) {
      Logger.debug(TAG, "showRatingAlert.");
      if (onResult != null) onResult.accept(true);
      fragment.runOnUiThread(() -> showDialog(fragment, onResult));
    }
    else return;
  }

  private void showDialog(LayerFragment fragment, ValueConsumer onDismissed)
  {
    AppDialog dialog = dialogHolder.getOrCreateDialog(fragment.getContext(), this);
    // Set on each show, also on a reused dialog, so the latest caller's consumer gets the
    // dismissal.
    dialog.setOnDismissListener(dlg -> notifyResult(onDismissed, dlg));
    fragment.showDialog(dialog);
  }

  private static void notifyResult(ValueConsumer onDismissed, DialogInterface dlg)
  {
    dialogHolder.dialog = null;
    if (onDismissed != null) onDismissed.accept(false);
  }

  private void advanceAll()
  {
    Stream.fromIterable(conditions.values()).forEach(AppRater::advance);
  }

  private static void advance(RatingCondition r)
  {
    if (r.isRatingDue()) r.reset();
  }

  private void incrementAll()
  {
    Stream.fromIterable(conditions.values()).forEach(AppRater::increment);
  }

  private static void increment(RatingCondition r)
  {
    if (r.isRatingDue()) r.askCount++;
  }

  private void resetAll()
  {
    Stream.fromIterable(conditions.values()).forEach(AppRater::resetAskCount);
  }

  private static void resetAskCount(RatingCondition r)
  {
    if (r.isAskLimitReached()) r.askCount = 0;
  }

  private AppRater recordEvent(String key)
  {
    // Events are ignored when rating is disabled; the flag is also false when no context was
    // given, since loadState then returns before reading it.
    if (!enableToRate) return this;
    int newVersion = AppUtils.getVersionCode(context);
    RatingCondition r = conditions.get(key);
    // Compares the stored version code with the installed one. On a change only this key's counter
    // restarts at 1, the other counters keep their values, and both the rated and the declined
    // flags clear.
    if (currentVersion == newVersion) {
      r.stats++;
    }
    else {
      // a new app version starts counting from scratch
      currentVersion = newVersion;
      r.stats = 1;
      ratedCurrentVersion = false;
      declinedToRate = false;
    }
    saveState();

    return this;
  }

  public AppRater recordPost() { return recordEvent("post"); }
  public AppRater recordView() { return recordEvent("view"); }
  public AppRater recordLike() { return recordEvent("like"); }

  /**
   * Visits every condition without stopping early so each one is logged; a view count of 50
   * against a threshold of 50 makes the result true unless the version was already rated or
   * declined.
   */
  private boolean conditionsMet()
  {
    boolean met = false;
    for (RatingCondition r : conditions.values()) {
      boolean b = r.isRatingDue();
      met |= b;
      Logger.debug(TAG, "ratingConditionsHaveBeenMet:" + r.id + ":" + r.stats + ", " + r.nextCount + ":" + b);
    }
    if (!met || declinedToRate || ratedCurrentVersion) return false;
    return true;
  }

  private boolean anyAskLimitReached()
  {
    boolean ret = false;
    for (RatingCondition r : conditions.values())
      ret |= r.isAskLimitReached();
    return ret;
  }

  private void loadState()
  {
    // Without a context nothing is loaded and the map stays empty, so conditionsMet returns false.
    if (context == null) return;

    SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    currentVersion = prefs.getInt("current_version", 0);
    ratedCurrentVersion = prefs.getBoolean("rated_current_version", false);
    declinedToRate = prefs.getBoolean("declined_to_rate", false);
    enableToRate = prefs.getBoolean("enable_to_rate", true);

    // Conditions are built with default thresholds before loading, so saved values override them
    // only when present.
    conditions.put("post", new RatingCondition("post", 5));
    conditions.put("view", new RatingCondition("view", 50, 200));
    conditions.put("like", new RatingCondition("like", 15, 30));
    Stream.fromIterable(conditions.values()).forEach(r -> loadCondition(prefs, r));
  }

  private static void loadCondition(SharedPreferences prefs, RatingCondition r)
  {
    r.load(prefs);
  }

  private void saveState()
  {
    SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
      .putInt("current_version", currentVersion)
      .putBoolean("rated_current_version", ratedCurrentVersion)
      .putBoolean("declined_to_rate", declinedToRate)
      .putBoolean("enable_to_rate", enableToRate);

    Stream.fromIterable(conditions.values()).forEach(r -> saveCondition(editor, r));
    // apply writes the preferences asynchronously, so the in-memory fields hold the current state
    // right after this call.
    editor.apply();

    Stream.fromIterable(conditions.values()).forEach(AppRater::logCondition);
  }

  private static void saveCondition(SharedPreferences.Editor editor, RatingCondition r)
  {
    r.save(editor);
  }

  private static void logCondition(RatingCondition r)
  {
    Logger.debug(TAG, "save " + r);
  }
}
