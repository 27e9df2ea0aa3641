/*
 * Rebuilds a GroundOverlayOptions from a parcel laid out in the SafeParcel field format. It reads
 * field headers in a loop up to the end position obtained at the start and stores each recognised
 * field in a local. It then builds the object from those locals in one constructor call.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GroundOverlayOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        // A local keeps its default (null, 0.0f or false) when its field is absent; a parcel
        // holding only field 3 yields a position with null binder, zero floats and false flags.
        IBinder binder = null;
        LatLng latLng = null;
        LatLngBounds latLngBounds = null;
        float floatField4 = 0.0f;
        float floatField5 = 0.0f;
        float floatField7 = 0.0f;
        float floatField8 = 0.0f;
        float floatField10 = 0.0f;
        float floatField11 = 0.0f;
        boolean boolField9 = false;
        float floatField12 = 0.0f;
        boolean boolField13 = false;
        // The loop ends only when the read position reaches end, so each branch has to move the
        // position past its field.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            // The switch is on the field id taken from the header: 2 is a binder, 3 and 6 are
            // nested parcelables, 9 and 13 are booleans, and the rest of 4 to 12 are floats.
            switch (SafeParcelReader.u(header)) {
                case 2:
                    binder = SafeParcelReader.D(parcel, header);
                    break;
                case 3:
                    latLng = SafeParcelReader.n(parcel, header, LatLng.CREATOR);
                    break;
                case 4:
                    floatField4 = SafeParcelReader.A(parcel, header);
                    break;
                case 5:
                    floatField5 = SafeParcelReader.A(parcel, header);
                    break;
                case 6:
                    latLngBounds = SafeParcelReader.n(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 7:
                    floatField7 = SafeParcelReader.A(parcel, header);
                    break;
                case 8:
                    floatField8 = SafeParcelReader.A(parcel, header);
                    break;
                case 9:
                    boolField9 = SafeParcelReader.v(parcel, header);
                    break;
                case 10:
                    floatField10 = SafeParcelReader.A(parcel, header);
                    break;
                case 11:
                    floatField11 = SafeParcelReader.A(parcel, header);
                    break;
                case 12:
                    floatField12 = SafeParcelReader.A(parcel, header);
                    break;
                case 13:
                    boolField13 = SafeParcelReader.v(parcel, header);
                    break;
                // Ids not listed, including 1, go to this branch and are never stored.
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.t(parcel, end);
        // Arguments follow the constructor's order, not field order: latLngBounds from field 6 is
        // passed fifth, after the floats from fields 4 and 5.
        return new GroundOverlayOptions(binder, latLng, floatField4, floatField5, latLngBounds, floatField7, floatField8,
                boolField9, floatField10, floatField11, floatField12, boolField13);
    }

    @Override
    public final Object[] newArray(int i) {
        // The array has length i and each slot starts as null.
        return new GroundOverlayOptions[i];
    }
}
