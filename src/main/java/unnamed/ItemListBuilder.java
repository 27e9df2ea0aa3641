/*
 * Builder for ItemList that reads and edits the wrapped instance in place. Each mutating method
 * copies the instance first if it has already been built.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ItemListBuilder extends GeneratedBuilder<ItemList, ItemListBuilder>
    implements MessageAccessor {
  public ItemListBuilder() {
    super(ItemList.getDefaultInstance());
  }

  public ItemListBuilder(BuilderMarker marker) {
    super(ItemList.getDefaultInstance());
  }

  public final List<ProtoMessage> getItemsList() {
    // Callers get a read-only view and cannot edit the items without going through the builder.
    return Collections.unmodifiableList(((ItemList) instance).getItemsList());
  }


  public final ItemListBuilder clearItems() {
    // After a build, the first edit calls copyOnWrite and clears isBuilt, so later edits skip the
    // copy.
    if (isBuilt) {
      copyOnWrite();
      isBuilt = false;
    }
    ItemList.clearItems((ItemList) instance);
    return this;
  }

  public final int getItemCount() { return ((ItemList) instance).getItemCount(); }

  public final ProtoMessage getItem(int p0) { return ((ItemList) instance).getItem(p0); }

  public final ItemListBuilder setItem(int p0, ProtoMessageBuilder p1) {
    if (isBuilt) {
      copyOnWrite();
      isBuilt = false;
    }
    // The nested builder is built here and its message is stored at index p0.
    ItemList.setItem((ItemList) instance, p0, (ProtoMessage) p1.build());
    return this;
  }


}
