/*
 * Client-side proxy for a measurement service reached over a binder. Each method packs its
 * arguments into a parcel from obtainData in a fixed order and sends it with a fixed transaction
 * code. Methods with no result use transactVoid. The rest use transactWithResult, read the answer
 * from the reply parcel and recycle that parcel before returning.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzat;
import com.google.android.gms.measurement.internal.zzkv;
import com.google.android.gms.measurement.internal.zzp;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends BaseProxy implements MeasurementService {
    public MeasurementServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void logEvent(zzat event, zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, event);
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 1: the event goes first, then the app info, and the receiver reads them in
        // write order.
        transactVoid(1, parcel);
    }

    @Override
    public final void setUserProperty(zzkv property, zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, property);
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 2 carries the property followed by the app info.
        transactVoid(2, parcel);
    }

    @Override
    public final void startSession(zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 4 sends only the app info.
        transactVoid(4, parcel);
    }

    @Override
    public final void logTimeEvent(long time, String first, String second, String third) {
        Parcel parcel = obtainData();
        // The long is written before the three strings; Parcel.writeString accepts null, so any of
        // them may be null.
        parcel.writeLong(time);
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        transactVoid(10, parcel);
    }

    @Override
    public final byte[] getEventBundleBytes(zzat event, String value) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, event);
        parcel.writeString(value);
        Parcel reply = transactWithResult(9, parcel);
        // The bytes must be read before recycle, because a recycled parcel goes back to the pool
        // and may be reused.
        byte[] bytes = reply.createByteArray();
        reply.recycle();
        return bytes;
    }

    @Override
    public final String getAppInstanceId(zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        Parcel reply = transactWithResult(11, parcel);
        // Transaction 11 answers with a single string read from the reply.
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final List<zzab> getConditionalUserProperties(String first, String second, zzp info) {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        ParcelUtils.writeParcelable(parcel, info);
        Parcel reply = transactWithResult(16, parcel);
        // createTypedArrayList builds each element with zzab.CREATOR, and the list is returned as
        // built.
        ArrayList list = reply.createTypedArrayList(zzab.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final void unregisterApp(zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 18 sends only the app info, like registerApp below with code 6.
        transactVoid(18, parcel);
    }

    @Override
    public final void setConditionalUserProperty(zzab property, zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, property);
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 12 carries the property followed by the app info.
        transactVoid(12, parcel);
    }

    @Override
    public final void sendDefaultParameters(Bundle bundle, zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, bundle);
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 19 carries the bundle followed by the app info.
        transactVoid(19, parcel);
    }

    @Override
    public final void endSession(zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 20 sends only the app info.
        transactVoid(20, parcel);
    }

    @Override
    public final void registerApp(zzp info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        transactVoid(6, parcel);
    }

    @Override
    public final List<zzkv> getUserPropertiesFromOrigin(String first, String second, String third, boolean flag) {
        Parcel parcel = obtainData();
        parcel.writeString(null);
        parcel.writeString(second);
        parcel.writeString(third);
        // The boolean goes through ParcelUtils.writeBoolean after the two strings, and transaction
        // 15 answers with a typed list.
        ParcelUtils.writeBoolean(parcel, flag);
        Parcel reply = transactWithResult(15, parcel);
        ArrayList list = reply.createTypedArrayList(zzkv.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final List<zzab> getConditionalUserPropertiesByOrigin(String first, String second, String third) {
        Parcel parcel = obtainData();
        parcel.writeString(null);
        parcel.writeString(second);
        parcel.writeString(third);
        // Transaction 17 answers with a zzab list, built the same way as in
        // getConditionalUserProperties.
        Parcel reply = transactWithResult(17, parcel);
        ArrayList list = reply.createTypedArrayList(zzab.CREATOR);
        reply.recycle();
        return list;
    }

    @Override
    public final List<zzkv> getUserProperties(String first, String second, boolean flag, zzp info) {
        Parcel parcel = obtainData();
        parcel.writeString(first);
        parcel.writeString(second);
        ParcelUtils.writeBoolean(parcel, flag);
        ParcelUtils.writeParcelable(parcel, info);
        // Transaction 14 sends both strings, then the boolean, then the app info.
        Parcel reply = transactWithResult(14, parcel);
        ArrayList list = reply.createTypedArrayList(zzkv.CREATOR);
        reply.recycle();
        return list;
    }
}
