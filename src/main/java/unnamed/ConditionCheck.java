/*
 * Single-method check that reports whether some condition holds.
 */
package unnamed;

public interface ConditionCheck {
    public boolean isEnabled();
}
