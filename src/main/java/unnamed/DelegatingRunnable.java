/*
 * Runnable wrapper whose run passes the owner captured at construction to TaskOwner.runTask.
 */
package unnamed;

public final class DelegatingRunnable implements Runnable {
    public final TaskOwner owner;

    public final void run() {
        TaskOwner.runTask(this.owner);
    }

    public DelegatingRunnable(TaskOwner owner) {
        super();
        this.owner = owner;
    }
}
