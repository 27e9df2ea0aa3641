/*
 * Reads a LatLng from a SafeParcel-format parcel. The object header gives the end position, each
 * field inside is dispatched by its field id, and ensureAtEnd checks that reading stopped exactly
 * there. Field 2 is latitude and field 3 is longitude.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;

public final class LatLngCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		// validateObjectHeader returns the position where this object's data ends, which bounds
		// the loop below.
		int begin = SafeParcelReader.validateObjectHeader(parcel);
		// A coordinate whose field is absent stays 0.
		double latitude = 0;
		double longitude = 0;

		for (; parcel.dataPosition () < begin; ) {

			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {

				case 2:
					latitude = SafeParcelReader.readDouble(parcel , header);
					break;

				case 3:
					longitude = SafeParcelReader.readDouble(parcel , header);
					break;

				default:
					// Unknown field ids are skipped using the size in their header, so data
					// written with extra fields still reads.
					SafeParcelReader.skipUnknownField(parcel , header);
					break;
			}
		}
		// Throws if the loop ended anywhere other than the object's end position.
		SafeParcelReader.ensureAtEnd(parcel , begin);
		return new LatLng (latitude , longitude);
	}

	/**
	 * Returns a typed LatLng array so array reads get the right element type.
	 */
	public final Object[] newArray (int j) { return new LatLng[ j ]; }
}
