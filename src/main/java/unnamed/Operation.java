/*
 * Declares a unit of work that subclasses supply by implementing run.
 */
package unnamed;

public abstract class Operation {
    public abstract void run();
}
