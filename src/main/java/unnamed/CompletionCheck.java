/*
 * Declares two separate yes/no queries, complete and failed, for implementers to answer.
 */
package unnamed;

public interface CompletionCheck {
    boolean isComplete();

    boolean isFailed();
}
