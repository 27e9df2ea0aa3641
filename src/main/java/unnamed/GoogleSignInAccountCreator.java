/*
 * Rebuilds a GoogleSignInAccount from a safe-parcel stream. createFromParcel reads the object
 * header to bound the record and loops over field headers, reading each value by its id into a
 * local. It then checks that the stream ended at the boundary and calls the twelve-argument
 * constructor. newArray returns a typed array.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Creates the object from a parcel.
 */
public final class GoogleSignInAccountCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's bytes stop, and anything past it belongs to whatever
        // follows in the parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Every field starts at null or 0, so a parcel that omits some fields still constructs.
        // For example, a record holding only ids 1 and 4 yields an account with versionCode and
        // email set and every other value null or 0.
        int versionCode = 0;
        String id = null, idToken = null, email = null, displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null, obfuscatedIdentifier = null, familyName = null, givenName = null;
        ArrayList<Scope> grantedScopes = null;
        long expirationTimeSecs = 0;

        while (parcel.dataPosition() < end) {
            int curP = SafeParcelReader.readHeader(parcel);
            // Ids 1 through 12 are fixed. Id 6 is a Uri read through Uri.CREATOR, and id 10 is a
            // Scope list read through Scope.CREATOR. Unknown ids are skipped by size, and a
            // repeated id keeps the last value read.
            switch (SafeParcelReader.getFieldId(curP)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, curP);
                    break;
                case 2:
                    id = SafeParcelReader.createString(parcel, curP);
                    break;
                case 3:
                    idToken = SafeParcelReader.createString(parcel, curP);
                    break;
                case 4:
                    email = SafeParcelReader.createString(parcel, curP);
                    break;
                case 5:
                    displayName = SafeParcelReader.createString(parcel, curP);
                    break;
                case 6:
                    photoUrl = SafeParcelReader.createParcelable(parcel, curP, Uri.CREATOR);
                    break;
                case 7:
                    serverAuthCode = SafeParcelReader.createString(parcel, curP);
                    break;
                case 8:
                    expirationTimeSecs = SafeParcelReader.readLong(parcel, curP);
                    break;
                case 9:
                    obfuscatedIdentifier = SafeParcelReader.createString(parcel, curP);
                    break;
                case 10:
                    grantedScopes = SafeParcelReader.createTypedList(parcel, curP, Scope.CREATOR);
                    break;
                case 11:
                    familyName = SafeParcelReader.createString(parcel, curP);
                    break;
                case 12:
                    givenName = SafeParcelReader.createString(parcel, curP);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, curP);
                    break;
            }
        }

        // Throws unless the read position is exactly end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments are passed in field-id order, from 1 to 12.
        return new GoogleSignInAccount(versionCode, id, idToken,
                email, displayName, photoUrl,
                serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, familyName, givenName);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }
}
