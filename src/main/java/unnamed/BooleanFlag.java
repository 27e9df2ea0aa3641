/*
 * Declares a single boolean accessor for implementations to supply a flag.
 */
package unnamed;

public interface BooleanFlag {
    boolean value();
}
