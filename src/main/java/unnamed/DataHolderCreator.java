/*
 * Rebuilds a DataHolder from a Parcel. It loops while the parcel position is below the end value M
 * returns, reads each field header with C, and switches on its id from u. Ids 1–4 and 1000 fill
 * the locals and every other id goes to L. It then calls t with the end value, builds the holder
 * and calls g0 on it before returning it.
 */
package unnamed;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcelable creator for {@link DataHolder}.
 */
public final class DataHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        CursorWindow[] windows = null;
        int status = 0;
        String[] columns = null;
        int end = SafeParcelReader.M(parcel);
        Bundle metadata = null;
        // Fields missing from the parcel keep these defaults: null arrays and bundle, and 0 for
        // status and version.
        int version = 0;

        while(parcel.dataPosition() < end) {
            int field = SafeParcelReader.C(parcel);
            switch (SafeParcelReader.u(field)) {
                case 1:
                    columns = SafeParcelReader.p(parcel, field);
                    break;
                case 2:
                    windows = SafeParcelReader.r(parcel, field, CursorWindow.CREATOR);
                    break;
                case 3:
                    status = SafeParcelReader.E(parcel, field);
                    break;
                case 4:
                    metadata = SafeParcelReader.f(parcel, field);
                    break;
                // Id 1000 carries the version, kept apart from the data ids 1–4.
                case 1000:
                    version = SafeParcelReader.E(parcel, field);
                    break;
                default:
                    SafeParcelReader.L(parcel, field);
            }
        }

        SafeParcelReader.t(parcel, end);
        // The constructor takes version first, so its argument order differs from the field-id
        // order.
        DataHolder holder = new DataHolder(version, columns, windows, status, metadata);
        holder.g0();
        return holder;
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a correctly typed DataHolder array, as Parcelable.Creator requires.
        return new DataHolder[size];
    }
}
