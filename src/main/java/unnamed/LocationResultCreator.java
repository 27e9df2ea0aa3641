/*
 * Parcelable creator that rebuilds a LocationResult from a safe-parcel: it reads field headers up
 * to the object's end position, keeps field 1 as a typed list of Location, skips every other
 * field, and checks that reading stopped exactly at that end.
 */
package unnamed;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationResultCreator implements Parcelable.Creator {
    /**
     * Reads an instance of {@link LocationResult} from a {@link Parcel} instance.
     *
     * @param parcel A Parcel instance.
     * @return An instance of LocationResult.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int headerSize = SafeParcelReader.validateObjectHeader(parcel);
        // Starting empty means a parcel without field 1 still yields a result with no locations.
        List mLocations = java.util.Collections.emptyList();
        // headerSize is the end position of this object in the parcel, so the loop stops there
        // even if more data follows.
        while (parcel.dataPosition() < headerSize) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // A repeated field 1 replaces the list read earlier.
                mLocations = SafeParcelReader.createTypedList(parcel, header, Location.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, headerSize);
        return LocationResult.create(mLocations);
    }

    /**
     * Returns a new array of the requested size with type {@link LocationResult}.
     */
    @Override
    public final Object[] newArray(int size) {
        return new LocationResult[size];
    }
}
