/*
 * Rebuilds a ConnectionTelemetryConfiguration from a safe-parcel stream. createFromParcel bounds
 * the read by the object header, fills locals from field headers keyed by id, and hands them to
 * the constructor. The constructor's argument order differs from the id order: the int read from
 * id 5 goes between the two arrays from ids 4 and 6. newArray gives the typed array the Parcelable
 * contract needs.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates the object from a parcel.
 */
public final class ConnectionTelemetryConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);

        // These are the values used when a field is absent: null for the nested configuration and
        // both arrays, false for both booleans, and 0 for version.
        RootTelemetryConfiguration rootTelemetryConfiguration = null;
        boolean first = false, second = false;
        int version = 0;
        int[] first_para = null, second_para = null;

        while (in.dataPosition() < end) {
            int curP = SafeParcelReader.readHeader(in);
            // Id 1 is a nested parcelable read through its own CREATOR, and ids 4 and 6 are int
            // arrays. A later duplicate of an id replaces the earlier value, and unknown ids are
            // skipped by their declared size.
            switch (SafeParcelReader.getFieldId(curP)) {
                case 1:
                    rootTelemetryConfiguration = SafeParcelReader.createParcelable(in, curP, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    first = SafeParcelReader.readBoolean(in, curP);
                    break;
                case 3:
                    second = SafeParcelReader.readBoolean(in, curP);
                    break;
                case 4:
                    first_para = SafeParcelReader.createIntArray(in, curP);
                    break;
                case 5:
                    version = SafeParcelReader.readInt(in, curP);
                    break;
                case 6:
                    second_para = SafeParcelReader.createIntArray(in, curP);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, curP);
                    break;
            }
        }

        // Throws if reading overshot end or stopped short of it.
        SafeParcelReader.ensureAtEnd(in, end);
        return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, first,
                second, first_para, version, second_para);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ConnectionTelemetryConfiguration[size];
    }
}
