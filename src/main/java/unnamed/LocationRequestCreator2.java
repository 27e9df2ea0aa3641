/*
 * Rebuilds a zzl from a safe parcel. It gets the end position, then reads headers until the data
 * position reaches that end, dispatching on field id: 1 gives the version, 2 a zzj, and 3 and 4
 * the two binders. Any other id is skipped over, so unknown fields do not stop the read. Fields
 * that never appear keep their defaults, version 1 and null.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzj;
import com.google.android.gms.internal.location.zzl;

public final class LocationRequestCreator2 implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.M(parcel);
      int version = 1;
      zzj info = null;
      IBinder firstBinder = null;
      IBinder secondBinder = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.C(parcel);
         switch(SafeParcelReader.u(header)) {
         case 1:
            version = SafeParcelReader.E(parcel, header);
            break;
         case 2:
            info = SafeParcelReader.n(parcel, header, zzj.CREATOR);
            break;
         case 3:
            firstBinder = SafeParcelReader.D(parcel, header);
            break;
         case 4:
            secondBinder = SafeParcelReader.D(parcel, header);
            break;
         // Skipping the field body keeps the read position aligned with the next header.
         default:
            SafeParcelReader.L(parcel, header);
         }
      }

      SafeParcelReader.t(parcel, end);
      return new zzl(version, info, firstBinder, secondBinder);
   }

   @Override
   public final Object[] newArray(int size) {
      return new zzl[size];
   }
}
