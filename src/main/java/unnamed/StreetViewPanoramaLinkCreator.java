/*
 * Parcelable creator for StreetViewPanoramaLink that walks the safe-parcel fields up to the
 * object's end position, taking the panorama id from field 2 and the bearing from field 3,
 * skipping every other field, and checking that reading stopped exactly at that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;

/**
 * Parcelable Creator for {@link StreetViewPanoramaLink}.
 */
public final class StreetViewPanoramaLinkCreator
        implements Parcelable.Creator {
    public StreetViewPanoramaLinkCreator() {
    }

    /**
     * Reads an instance of {@link StreetViewPanoramaLink} from a {@link Parcel} instance.
     *
     * @param parcel A Parcel instance.
     * @return An instance of StreetViewPanoramaLink.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // These defaults apply when a field is missing: a null id and a bearing of 0.
        String panoId = null;
        float bearing = 0.0f;
        int headerSize = SafeParcelReader.validateObjectHeader(parcel);
        // headerSize is the end position, so the loop stops at this object's end even when more
        // data follows.
        while (parcel.dataPosition() < headerSize) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    panoId = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    bearing = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails when reading stopped anywhere but the end position, so a malformed parcel is
        // rejected here rather than yielding a partial link.
        SafeParcelReader.ensureAtEnd(parcel, headerSize);
        return new StreetViewPanoramaLink(panoId, bearing);
    }

    /**
     * Returns a new array of the requested size with type {@link StreetViewPanoramaLink}.
     */
    @Override
    public final Object[] newArray(int size) {
        return new StreetViewPanoramaLink[size];
    }
}
