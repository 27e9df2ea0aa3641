/*
 * Rebuilds a zax object from a safe-parcel Parcel: three ints and a Scope array are read by field
 * id and passed to the zax constructor, and newArray makes zax arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zax;

public final class GetServiceRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int validateObjectHeader = SafeParcelReader.M(parcel);
    int firstInt = 0;
    int secondInt = 0;
    Scope[] scopes = null;
    int thirdInt = 0;
    // Reads until the parcel position reaches the end value from the first call; ids 1 to 3 fill
    // the int locals, 4 fills scopes through Scope.CREATOR, and any other id goes to a separate
    // call.
    while (parcel.dataPosition() < validateObjectHeader) {
      int header = SafeParcelReader.C(parcel);
      int fieldId = SafeParcelReader.u(header);
      if (fieldId == 1) {
        firstInt = SafeParcelReader.E(parcel, header);
      } else if (fieldId == 2) {
        secondInt = SafeParcelReader.E(parcel, header);
      } else if (fieldId == 3) {
        thirdInt = SafeParcelReader.E(parcel, header);
      } else if (fieldId != 4) {
        SafeParcelReader.L(parcel, header);
      } else {
        scopes = SafeParcelReader.r(parcel, header, Scope.CREATOR);
      }
    }
    SafeParcelReader.t(parcel, validateObjectHeader);
    // Field 3's int is passed third, after fields 1 and 2; ints absent from the parcel stay 0 and
    // scopes stays null.
    return new zax(firstInt, secondInt, thirdInt, scopes);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zax[size];
  }
}
