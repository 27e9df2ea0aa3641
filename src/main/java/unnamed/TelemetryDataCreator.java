/*
 * Rebuilds TelemetryData from a Parcel in the safe-parcel layout. createFromParcel reads field
 * headers until the object's end position: field 1 as an int, field 2 as a typed list of
 * MethodInvocation, and any other id skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class TelemetryDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults used when a field is absent: 0 for the int and a null list.
        int i = 0;
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int u = SafeParcelReader.getFieldId(header);
            if (u == 1) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (u != 2) {
                // Unknown field ids are skipped by their header, so the loop can continue past
                // them.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new TelemetryData(i, arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        // Typed array of the requested length, with every element null.
        return new TelemetryData[i];
    }
}
