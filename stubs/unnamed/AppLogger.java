package unnamed;

/** Stand-in for the measurement logger (obfuscated in play-services-measurement-impl) that LogErrorTask persists errors for; only the members the copies in unnamed use. */
public class AppLogger {
    public String tag;
    public Delegate delegate;
    public char logTypeChar;
    public long lastLogTime = -1L;

    public String getTag() {
        return tag;
    }

    public static char getLogTypeChar(AppLogger logger) {
        return logger.logTypeChar;
    }

    public static void setLogTypeChar(AppLogger logger, char logTypeChar) {
        logger.logTypeChar = logTypeChar;
    }

    public static long getLastLogTime(AppLogger logger) {
        return logger.lastLogTime;
    }

    public static void setNextLogTime(AppLogger logger, long time) {
        logger.lastLogTime = time;
    }

    public static String formatMessage(boolean safe, String format, Object first, Object second, Object third) {
        StringBuilder message = new StringBuilder(format == null ? "" : format);
        String separator = ": ";
        for (Object arg : new Object[] {first, second, third}) {
            if (arg != null) {
                message.append(separator).append(arg);
                separator = ", ";
            }
        }
        return message.toString();
    }

    public interface Delegate {
        LoggerState getLoggerState();

        Settings getSettings();

        void refresh();
    }

    public interface Settings {
        boolean isDebug();

        void resetConfig();
    }
}
