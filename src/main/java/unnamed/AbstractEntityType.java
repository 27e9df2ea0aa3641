/*
 * Base entity type whose three factory methods each build an EntityId holding the given string in
 * one of three positions, with null in the other two.
 */
package unnamed;

public abstract class AbstractEntityType<T extends Entity> extends BaseEntityType<T, EntityId> {
    public AbstractEntityType(Class<T> cls, String name) {
        super(cls, name);
    }

    @Override
    public EntityId createValue(String value) {
        // The value goes through EntityId.create in the third position, while label and key use
        // EntityId.of.
        return EntityId.create(null, null, value);
    }

    @Override
    public EntityId createLabel(String label) {
        return EntityId.of(null, label, null);
    }

    @Override
    public EntityId createKey(String key) {
        return EntityId.of(key, null, null);
    }
}
