/*
 * Registers PhotoProperty under the type name PHOTO and builds one from a string or from raw
 * bytes, each time with the given EntityId.
 */
package unnamed;

/** Creates {@link PhotoProperty} values of the PHOTO type. */
public class PhotoParser extends AbstractEntityType<PhotoProperty> {
  public PhotoParser() {
    super(PhotoProperty.class, "PHOTO");
  }

  @Override
  public PhotoProperty createFromString(String string, EntityId id) {
    return new PhotoProperty(string, id);
  }

  @Override
  public PhotoProperty createFromBytes(byte[] data, EntityId id) {
    return new PhotoProperty(data, id);
  }
}
