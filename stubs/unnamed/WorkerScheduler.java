/*
 * Holds one shared task counter starting at Long.MIN_VALUE, and loggers that print through
 * android.util.Log under tag "FA".
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the measurement worker (obfuscated): its task index counter and its logger; only the members the copies in unnamed use. */
public class WorkerScheduler {
    private static final AtomicLong TASK_INDEX = new AtomicLong(Long.MIN_VALUE);
    public final Services services = new Services();

    public static AtomicLong getTaskIndexCounter() {
        return TASK_INDEX;
    }

    public static class Services {
        public Log getLogger() {
            return new Log();
        }
    }

    public static class Log {
        public Level error() {
            return new Level(android.util.Log.ERROR);
        }

        public Level warning() {
            return new Level(android.util.Log.WARN);
        }
    }

    public static class Level {
        public final int priority;

        public Level(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            android.util.Log.println(priority, "FA", message);
        }

        public void logValue(String message, Object value) {
            log(message + ": " + value);
        }
    }
}
