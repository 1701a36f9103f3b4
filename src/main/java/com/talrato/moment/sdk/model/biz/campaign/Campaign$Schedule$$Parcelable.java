/*
 * Moves a Campaign.Schedule through an Android Parcel. Primitive and string fields are written
 * directly, and the days list is written as a length followed by each string. The nested time
 * object is handed to ScheduleTime's converter with the same IdentityCollection. read mirrors
 * write field for field (endDate, timeZone, days, time, startDate) and reuses instances whose key
 * has already been seen.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Campaign$Schedule$$Parcelable
    implements Parcelable, ParcelWrapper<Campaign.Schedule>
{

    public Campaign$Schedule$$Parcelable(Campaign.Schedule schedule)
    {
        schedule$$0 = schedule;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Campaign.Schedule getParcel()
    {
        return schedule$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(schedule$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Campaign.Schedule schedule, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // A key other than -1 means the schedule was already written in this parcel, so only the
        // key goes out.
        int j = identityMap.getKey(schedule);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(schedule));
            parcel.writeLong(schedule.endDate);
            parcel.writeString(schedule.timeZone);
            // -1 marks a null list so read can tell it from an empty one: null writes -1, an empty
            // list writes 0, and ["a","b"] writes 2, "a", "b".
            if(schedule.days == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(schedule.days.size());
                String s;
                // The loop's update clause writes the string the body just fetched, so each
                // element is written once, in list order.
                for(Iterator iterator = schedule.days.iterator(); iterator.hasNext(); parcel.writeString(s))
                    s = (String)iterator.next();

            }
            // The time object is written between days and startDate, and read takes it from that
            // same place.
            ScheduleTime$$Parcelable.write(schedule.time, parcel, i, identityMap);
            parcel.writeLong(schedule.startDate);
        }
    }

    public static Campaign.Schedule read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Campaign.Schedule)identityMap.get(i);
        } else
        {
            int j = identityMap.reserve();
            Campaign.Schedule schedule = new Campaign.Schedule();
            identityMap.put(j, schedule);
            schedule.endDate = parcel.readLong();
            schedule.timeZone = parcel.readString();
            int k = parcel.readInt();
            ArrayList<String> arraylist;
            // Any negative count restores a null days list rather than an empty one.
            if(k < 0)
            {
                arraylist = null;
            } else
            {
                // The list is sized to k up front, and add(l, ...) with l running up from 0
                // appends in stream order.
                arraylist = new ArrayList<String>(k);
                for(int l = 0; l < k; l++)
                {
                    arraylist.add(l, parcel.readString());
                }

            }
            schedule.days = arraylist;
            schedule.time = ScheduleTime$$Parcelable.read(parcel, identityMap);
            schedule.startDate = parcel.readLong();
            // Binds the stream key to the completed schedule.
            identityMap.put(i, schedule);
            return schedule;
        }
    }

    public static final Parcelable.Creator<Campaign$Schedule$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


		@Override
		public Object createFromParcel(Parcel parcel) {
		    return readParcelable(parcel);
		}

		@Override
		public Object[] newArray(int size) {
		    return newParcelableArray(size);
		}

		public Campaign$Schedule$$Parcelable readParcelable(Parcel parcel)
		{
			return new Campaign$Schedule$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public Campaign$Schedule$$Parcelable[] newParcelableArray(int size)
		{
			return new Campaign$Schedule$$Parcelable[size];
		}
    };
    private Campaign.Schedule schedule$$0;

}
