package unnamed;

import com.google.android.gms.internal.measurement.zzix;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the protobuf-lite ProtobufList implementation: an array list that is frozen until copied; only the members the copies in unnamed use. */
public final class ProtoArrayList<E> extends ArrayList<E> implements MessageList<E> {
    public final boolean modifiable;

    /**
     * Unlike protobuf's list, add and remove still succeed when modifiable is false; nothing here
     * checks it.
     */
    public ProtoArrayList(boolean modifiable) {
        this.modifiable = modifiable;
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    @Override
    public void addAllFrom(zzix other) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<?> asUnmodifiableList() {
        return Collections.unmodifiableList(this);
    }

    @Override
    public ProtoList copyMutable() {
        ProtoArrayList<E> copy = new ProtoArrayList<>(true);
        copy.addAll(this);
        return copy;
    }

    @Override
    public Object getItem(int index) {
        return get(index);
    }
}
