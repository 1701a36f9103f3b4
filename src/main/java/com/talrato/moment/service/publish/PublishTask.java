/*
 * Holds the state of one publish job and locates its working files, all of which sit in a per-task
 * folder derived from the id. The task can be saved to and loaded from an info file with Java
 * serialization, and it can also be passed as a Parcel through Parceler. Equality and hashing
 * depend on the id alone.
 */
package com.talrato.moment.service.publish;

import android.text.TextUtils;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.util.HashUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class PublishTask implements Serializable {

  public final String id;

  public String provider;

  public double latitude;
  public double longitude;

  /**
   * Starts at the first declared Publisher.State constant.
   */
  public Publisher.State state = Publisher.State.values()[0];

  public int PopInSquadCount;

  public int progress;
  public boolean uploading;
  public boolean terminated;
  public boolean failed;
  public boolean cancelled;
  public int retry;

  public Feed feed;

  PublishTask(String id) {
    this.id = id;
  }

  File getFolder() {
    return FileUtils.taskFolder(id);
  }

  /**
   * The logical name is hashed, and the extension is appended after a dot when it is non-empty.
   * For example, getFile("snapshot", "jpg") gives the snapshot hash plus ".jpg" inside the task
   * folder.
   */
  public File getFile(String name, String ext) {
    name = HashUtils.hash(name);
    if (!TextUtils.isEmpty(ext)) {
      name = name + "." + ext;
    }
    return FileUtils.resolve(getFolder(), name);
  }

  public File getInfo() { return getFile("info", "data"); }
  public File getSnapshot() { return getFile("snapshot", "jpg"); }
  public File getThumbnail() { return getFile("thumbnail", "jpg"); }
  public File getOriginalVideo() { return getFile("original_video", "mp4"); }
  public File getScaledVideo() { return getFile("scaled_video", "mp4"); }
  public File getConvertedVideo() { return getFile("converted_video", "mp4"); }
  public File getWebm() { return getFile("webm", "webm"); }

  /**
   * A null position leaves the previous coordinates unchanged.
   */
  public void setPosition(LatLng position) {
    if (position != null) {
      latitude = position.latitude;
      longitude = position.longitude;
    }
  }

  /**
   * try-with-resources closes the stream whether reading succeeds or throws; the cast throws
   * ClassCastException if the file holds another type.
   */
  public static PublishTask read(File info) throws IOException, ClassNotFoundException {
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(info))) {
      return (PublishTask) ois.readObject();
    }
  }

  public static void write(PublishTask task, File info) throws IOException {
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(info))) {
      oos.writeObject(task);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Two tasks are equal when they are the same instance or share the same id, which matches
    // hashCode.
    return super.equals(o) || (o instanceof PublishTask) && ((PublishTask) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("provider", provider)
        .add("location", latitude + "," + longitude)
        .add("state", state)
        .add("PopInSquadCount", PopInSquadCount)
        .add("progress", progress)
        .add("uploading", uploading)
        .add("terminated", terminated)
        .add("failed", failed)
        .add("cancelled", cancelled)
        .add("retry", retry)
        .add("feed", feed)
        .toString();
  }

  /**
   * Changing this value makes info files written under the old value fail to deserialize with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 1L;
}
