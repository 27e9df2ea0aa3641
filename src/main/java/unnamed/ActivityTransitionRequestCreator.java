/*
 * Rebuilds an ActivityTransitionRequest from a SafeParcel-encoded Parcel. It reads the object
 * header to learn where the object ends, then walks the tagged fields up to that point and keeps
 * the four it knows. Any field absent from the parcel stays null when it reaches the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Lets the Parcelable machinery allocate a typed array of the given size, with every slot
        // null.
        return new ActivityTransitionRequest[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the parcel position just past this object, which bounds the field loop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String secondString = null;
        String firstString = null;
        ArrayList<ClientIdentity> clientIdentities = null;
        ArrayList<ActivityTransition> activityTransitions = null;
        // Fields may arrive in any order; each header carries the field id and the length that the
        // reader helpers consume.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    activityTransitions = SafeParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
                    break;
                case 2:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    clientIdentities = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                    break;
                case 4:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are stepped over by their length, so a parcel written with extra
                    // fields still decodes.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order is field 1, 2, 3, 4.
        return new ActivityTransitionRequest(activityTransitions, firstString, clientIdentities, secondString);
    }
}
