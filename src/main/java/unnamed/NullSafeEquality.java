package unnamed;

import javax.annotation.CheckForNull;

/**
 * Helper class providing a null-safe equality check.
 */

public final class NullSafeEquality extends BaseObjectHelper {

  /**
   * Returns {@code true} if the arguments are equal to each other and {@code false} otherwise.
   * The arguments can have different types.
   *
   * <p>Consequently, if both arguments are {@code null}, {@code true} is returned. Otherwise, if
   * the first argument is not {@code null}, then the result of calling {@link Object#equals}
   * with the first argument as the receiver (that is, {@code first.equals(second)}) is
   * returned.
   *
   * @param first an object
   * @param second another object
   */
  public static boolean equalsNullSafe(@CheckForNull Object first, @CheckForNull Object second) {
    // Identity covers both-null and same-instance, so the equals call below is never made on null.
    if (first == second) {
      return true;
    }
    // Reaching here with a null first argument means the second is non-null, so the two are
    // unequal.
    if (first == null) {
      return false;
    }
    if (!first.equals(second)) {
      return false;
    }
    return true;
  }
}
