/*
 * Base for one load, pairing the loader with its Request; subclasses define cancellation and how a
 * result, tagged as coming from memory or disk, completes.
 */
package com.talrato.moment.bitblast;

public abstract class LoadRequest<T, R> {

  public interface LoadCallback {
    void onSuccess();
    void onError();
  }

  final ImageLoader loader;

  final Request request;

  public LoadRequest(ImageLoader loader, Request request) {
    this.loader = loader;
    this.request = request;
  }

  abstract void cancel();

  protected abstract void complete(R result, ImageLoader.LoadedFrom loadedFrom);
}
