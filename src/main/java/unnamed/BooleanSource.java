/*
 * Single-method interface that supplies a boolean on demand.
 */
package unnamed;

public interface BooleanSource {
    boolean get();
}
