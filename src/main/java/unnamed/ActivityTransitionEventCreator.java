/*
 * Rebuilds an ActivityTransitionEvent from a SafeParcelable-encoded Parcel. createFromParcel reads
 * the object header to find where the object ends, then walks field headers up to that point.
 * Field 1 is the activity type, field 2 the transition type and field 3 the elapsed-realtime
 * timestamp, and any other id is skipped. A field missing from the parcel stays 0, and the fields
 * may arrive in any order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransitionEvent;

public final class ActivityTransitionEventCreator implements Parcelable.Creator {
    @Override
    final public Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long elapsedRealtimeNanos = 0;
        int transitionType = 0;
        int activityType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        elapsedRealtimeNanos = SafeParcelReader.readLong(parcel, header);
                    }
                } else {
                    transitionType = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                activityType = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end the header announced, so a wrong length
        // is not accepted quietly.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransitionEvent(activityType, transitionType, elapsedRealtimeNanos);
    }

    @Override
    final public Object[] newArray(int i) {
        // Returns an array typed as ActivityTransitionEvent, sized for the parcel's array reads.
        return new ActivityTransitionEvent[i];
    }
}
