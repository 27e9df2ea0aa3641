package unnamed;

import java.util.List;

/** Stand-in for a generated measurement message holding a list of ProtoMessage items; only the members the copies in unnamed use. */
public final class ItemList extends GeneratedMessage<ItemList, ItemListBuilder> implements MessageLite {
    private static final ItemList DEFAULT_INSTANCE = new ItemList();
    private ProtoList<ProtoMessage> items = emptyList();

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void clearItems(ItemList list) {
        list.items = emptyList();
    }

    public static void setItem(ItemList list, int index, ProtoMessage item) {
        if (!list.items.isModifiable()) {
            list.items = mutableCopy(list.items);
        }
        list.items.set(index, item);
    }

    @Override
    public Object dispatchMethod(int method, Object arg0, Object arg1) {
        // Only the new-instance request is answered, so createBuilder returns null here, unlike a
        // generated protobuf-lite message, which also makes its builder.
        return method == 4 ? new ItemList() : null;
    }

    public List<ProtoMessage> getItemsList() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public ProtoMessage getItem(int index) {
        return items.get(index);
    }
}
