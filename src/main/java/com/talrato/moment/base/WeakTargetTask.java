/*
 * Runs an AsyncTask for a target that it holds only weakly, so a pending task does not keep the
 * target alive. Each stage looks the target up again and skips its hook once the target has been
 * collected.
 */
package com.talrato.moment.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakTargetTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

  protected final WeakReference<WeakTarget> targetRef;

  public WeakTargetTask(WeakTarget target) {
    targetRef = new WeakReference<>(target);
  }

  @Override
  protected void onPreExecute() {
    WeakTarget target = targetRef.get();
    if (target != null) {
      onTargetPreExecute(target);
    }
  }

  @Override
  protected Result doInBackground(Params... params) {
    WeakTarget target = targetRef.get();
    // If the target is gone before the background step, runOnTarget is not called and the result
    // is null.
    return target != null ? runOnTarget(target, params) : null;
  }

  @Override
  protected void onPostExecute(Result result) {
    WeakTarget target = targetRef.get();
    if (target != null) {
      onTargetPostExecute(target, result);
    }
  }

  protected abstract Result runOnTarget(WeakTarget target, Params ... params);

  protected void onTargetPreExecute(WeakTarget target) {

  }

  protected void onTargetPostExecute(WeakTarget target, Result result) {

  }
}
