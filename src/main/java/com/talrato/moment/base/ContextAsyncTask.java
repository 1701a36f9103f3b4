package com.talrato.moment.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask of the older pages whose steps get the context (an activity, usually) it was made
 * with, while that is still alive; a step whose context has gone is skipped. A page overrides the
 * steps it needs, under the names it gives them (onPreExecute, preExecute or showLoading;
 * doInBackground, runInBackground, backgroundExecute or loadChats; onPostExecute, postExecute or
 * showChats).
 */
public abstract class ContextAsyncTask<Params, Progress, Result, C> extends AsyncTask<Params, Progress, Result> {
  private final WeakReference<C> contextRef;

  protected ContextAsyncTask(C context) {
    this.contextRef = new WeakReference<>(context);
  }

  public C getContext() {
    return contextRef.get();
  }

  @Override
  protected void onPreExecute() {
    C c = getContext();
    if (c != null) onPreExecute(c);
  }

  @Override
  @SafeVarargs
  protected final Result doInBackground(Params... params) {
    C c = getContext();
    return c != null ? doInBackground(c, params) : null;
  }

  @Override
  protected void onPostExecute(Result result) {
    C c = getContext();
    if (c != null) onPostExecute(c, result);
  }

  protected void onPreExecute(C context) { preExecute(context); }
  protected void preExecute(C context) { showLoading(context); }
  protected void showLoading(C context) {}

  @SuppressWarnings("unchecked")
  protected Result doInBackground(C context, Params... params) { return runInBackground(context, params); }
  @SuppressWarnings("unchecked")
  protected Result runInBackground(C context, Params... params) { return backgroundExecute(context, params); }
  @SuppressWarnings("unchecked")
  protected Result backgroundExecute(C context, Params... params) { return loadChats(context, params); }
  @SuppressWarnings("unchecked")
  protected Result loadChats(C context, Params... params) { return null; }

  protected void onPostExecute(C context, Result result) { postExecute(context, result); }
  protected void postExecute(C context, Result result) { showChats(context, result); }
  protected void showChats(C context, Result result) {}
}
