/*
 * Rebuilds an ActivityRecognitionResult from a safe-parcel stream. createFromParcel reads the
 * object header to learn where the record ends. It then walks the field headers, dispatching on
 * each field id, and passes the collected values to the result constructor. newArray supplies
 * typed arrays for the Parcelable machinery.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * Defines a Creator constructing the object.
 */
public final class ActivityRecognitionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the parcel position just past this object, and the loop below stops there.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long time = 0;
        long elapsedRealtime = 0;
        ArrayList<DetectedActivity> detectActivity = null;
        Bundle detectDetailActivity = null;
        int flags = 0;

        while (parcel.dataPosition() < end) {
            int curP = SafeParcelReader.readHeader(parcel);
            // Field ids map to constructor arguments: 1 is the activity list, 2 the time, 3 the
            // elapsed realtime, 4 the flags and 5 the extras bundle. A missing field keeps its
            // default of null or 0. A repeated id overwrites the earlier value, and unknown ids
            // are skipped by their declared size.
            switch (SafeParcelReader.getFieldId(curP)) {
                case 1:
                    detectActivity = SafeParcelReader.createTypedList(parcel, curP, DetectedActivity.CREATOR);
                    break;
                case 2:
                    time = SafeParcelReader.readLong(parcel, curP);
                    break;
                case 3:
                    elapsedRealtime = SafeParcelReader.readLong(parcel, curP);
                    break;
                case 4:
                    flags = SafeParcelReader.readInt(parcel, curP);
                    break;
                case 5:
                    detectDetailActivity = SafeParcelReader.createBundle(parcel, curP);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, curP);
                    break;
            }
        }

        // Throws if the loop did not stop exactly at end, instead of returning a partly read
        // object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityRecognitionResult(detectActivity, time, elapsedRealtime, flags, detectDetailActivity);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityRecognitionResult[size];
    }
}
