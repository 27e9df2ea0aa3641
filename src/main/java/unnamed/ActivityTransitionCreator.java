/*
 * Rebuilds an ActivityTransition from a SafeParcel-encoded parcel. Field 1 is read as the activity
 * type and field 2 as the transition type, and any other field id is skipped. A field that is
 * absent stays 0, and both values go through ActivityTransition.Builder.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransition;

public final class ActivityTransitionCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int transitionType = 0;
        int activityType = 0;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
                }

                case 2:
                    transitionType = SafeParcelReader.readInt(parcel, header);
                    continue;
                // Case 1 has no body, so control leaves the switch and reaches the activityType
                // read below; the other cases continue the loop before getting there.
                case 1:
            }

            activityType = SafeParcelReader.readInt(parcel, header);
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransition.Builder().setActivityType(activityType).setActivityTransition(transitionType).build();
    }

    @Override
    public final Object[] newArray(int size) {
        return (ActivityTransition[]) (new ActivityTransition[size]);
    }
}
