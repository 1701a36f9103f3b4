/*
 * Flattens a PublishTask into an Android Parcel and rebuilds it. It uses Parceler's
 * IdentityCollection so that an object met twice in one pass is written once and afterwards
 * referenced by its integer key. writeToParcel and CREATOR each start a fresh identity map. The
 * static write and read take a shared map, so the nested Feed writer and reader join the same
 * pass. read must consume fields in exactly the order write emits them.
 */
package com.talrato.moment.service.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PublishTask$$Parcelable
    implements Parcelable, ParcelWrapper<PublishTask> {
  private PublishTask publishTask;

  public PublishTask$$Parcelable(PublishTask task) {
    publishTask = task;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(publishTask, parcel, flags, new IdentityCollection());
  }

  public static void write(PublishTask task, Parcel parcel,
      int flags, IdentityCollection identityMap) {
    // getKey returns -1 for an object not yet written in this pass; a repeat, such as the same
    // task reached again through its feed, emits only the key.
    int identity = identityMap.getKey(task);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(task));
      parcel.writeString(task.id);
      parcel.writeInt(task.PopInSquadCount);
      parcel.writeDouble(task.latitude);
      // Booleans travel as ints, 1 for true and 0 for false, and read treats any value other than
      // 1 as false.
      parcel.writeInt(task.failed ? 1 : 0);
      com.talrato.moment.sdk.model.feed.Feed$$Parcelable.write(task.feed, parcel, flags, identityMap);
      parcel.writeString(task.provider);
      parcel.writeInt(task.progress);
      parcel.writeInt(task.cancelled ? 1 : 0);
      parcel.writeInt(task.uploading ? 1 : 0);
      Publisher.State state = task.state;
      // A null state is written as a null string so read can restore null; otherwise the enum
      // constant's name is stored.
      parcel.writeString(state == null ? null : state.name());
      parcel.writeInt(task.terminated ? 1 : 0);
      parcel.writeInt(task.retry);
      parcel.writeDouble(task.longitude);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public PublishTask getParcel() {
    return publishTask;
  }

  public static final Creator<PublishTask$$Parcelable> CREATOR = new Creator<PublishTask$$Parcelable>() {
    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public PublishTask$$Parcelable createFromParcel(Parcel parcel) {
      return new PublishTask$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public PublishTask$$Parcelable[] newArray(int size) {
      return new PublishTask$$Parcelable[size];
    }
  };

  public static PublishTask read(Parcel parcel,
      IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (PublishTask) identityMap.get(identity);
    }
    // The slot is reserved before any field is read and filled right after construction, so a
    // back-reference from the nested Feed resolves to this same instance; reaching a slot that is
    // still only reserved throws above.
    int reservation = identityMap.reserve();
    String id = parcel.readString();
    PublishTask task = new PublishTask(id
);
    identityMap.put(reservation, task);
    task.PopInSquadCount = parcel.readInt();
    task.latitude = parcel.readDouble();
    task.failed = parcel.readInt() == 1;
    task.feed = com.talrato.moment.sdk.model.feed.Feed$$Parcelable.read(parcel, identityMap);
    task.provider = parcel.readString();
    task.progress = parcel.readInt();
    task.cancelled = parcel.readInt() == 1;
    task.uploading = parcel.readInt() == 1;
    String stateName = parcel.readString();
    // Enum.valueOf throws IllegalArgumentException if the stored name matches no Publisher.State
    // constant.
    task.state = stateName == null ? null : (Publisher.State) Enum.valueOf(Publisher.State.class, stateName);
    task.terminated = parcel.readInt() == 1;
    task.retry = parcel.readInt();
    task.longitude = parcel.readDouble();
    identityMap.put(identity, task);
    return task;
  }
}
