/*
 * Binder proxy for the sign-in service interface: sendSignInRequest writes the request and then
 * the callback binder into one Parcel and sends it as transaction 12.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zai;

public final class SignInServiceProxy extends BaseProxy {
	public SignInServiceProxy(IBinder binder) {
		super(binder, "com.google.android.gms.signin.internal.ISignInService");
	}

	public final void sendSignInRequest(zai request, SignInCallbacks callback) throws RemoteException {
		Parcel parcel = obtainData();
		ParcelUtils.writeParcelable(parcel, request);
		ParcelUtils.writeStrongInterface(parcel, callback);
		transact(12, parcel);
	}
}
