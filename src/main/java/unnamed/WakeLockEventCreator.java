/*
 * Parcelable creator that rebuilds a WakeLockEvent from a parcel. It loops while the parcel
 * position is below the value read at the start, and dispatches each entry by the number u derives
 * from its header. Each result goes into a local for that case, and all fifteen locals are passed
 * to the WakeLockEvent constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

public final class WakeLockEventCreator implements Parcelable.Creator {
    /**
     * Reads an instance of {@link WakeLockEvent} from a {@link Parcel} instance.
     *
     * @param parcel A Parcel instance.
     * @return An instance of WakeLockEvent.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int headerSize = SafeParcelReader.M(parcel);
        // Locals keep these defaults (null, 0 or false) when their case never runs, so a parcel
        // lacking an entry still builds an event.
        String stringField4 = null;
        String stringField12 = null;
        String stringField13 = null;
        String stringField10 = null;
        ArrayList<String> listField6 = null;
        String stringField17 = null;
        float floatField15 = 0.0f;
        long longField16 = 0;
        long longField8 = 0;
        long longField2 = 0;
        int intField1 = 0;
        int intField11 = 0;
        int intField14 = 0;
        int intField5 = 0;
        boolean boolField18 = false;
        // Cases run from 1 to 18 except 3, 7 and 9; every other number goes to the default branch
        // and leaves the locals unchanged.
        while (parcel.dataPosition() < headerSize) {
            int header = SafeParcelReader.C(parcel);
            switch (SafeParcelReader.u(header)) {
                // Each case overwrites its local, so when a number repeats, the last entry wins.
                case 1:
                    intField1 = SafeParcelReader.E(parcel, header);
                    break;
                case 2:
                    longField2 = SafeParcelReader.H(parcel, header);
                    break;
                case 4:
                    stringField4 = SafeParcelReader.o(parcel, header);
                    break;
                case 5:
                    intField5 = SafeParcelReader.E(parcel, header);
                    break;
                case 6:
                    listField6 = SafeParcelReader.q(parcel, header);
                    break;
                case 8:
                    longField8 = SafeParcelReader.H(parcel, header);
                    break;
                case 10:
                    stringField10 = SafeParcelReader.o(parcel, header);
                    break;
                case 11:
                    intField11 = SafeParcelReader.E(parcel, header);
                    break;
                case 12:
                    stringField12 = SafeParcelReader.o(parcel, header);
                    break;
                case 13:
                    stringField13 = SafeParcelReader.o(parcel, header);
                    break;
                case 14:
                    intField14 = SafeParcelReader.E(parcel, header);
                    break;
                case 15:
                    floatField15 = SafeParcelReader.A(parcel, header);
                    break;
                case 16:
                    longField16 = SafeParcelReader.H(parcel, header);
                    break;
                case 17:
                    stringField17 = SafeParcelReader.o(parcel, header);
                    break;
                case 18:
                    boolField18 = SafeParcelReader.v(parcel, header);
                    break;
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.t(parcel, headerSize);
        // Argument order does not follow case order: the third argument is intField11 and the
        // fourth is stringField4, so any change must keep the WakeLockEvent constructor's
        // parameter order.
        return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, listField6, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17, boolField18);
    }

    /**
     * Returns a new array of the requested size with type {@link WakeLockEvent}.
     */
    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the concrete type, so typed-array reads from a parcel hold
        // WakeLockEvent elements.
        return new WakeLockEvent[size];
    }
}
