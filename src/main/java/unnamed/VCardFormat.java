/*
 * ApiError subtype whose label is fixed to VCARD, taking no arguments.
 */
package unnamed;

public class VCardFormat extends ApiError {
  public VCardFormat() {
    super("VCARD");
  }
}
