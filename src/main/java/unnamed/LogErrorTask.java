package unnamed;

import android.util.Log;

public final class LogErrorTask implements Runnable {

    public final AppLogger owner;
    public final String format;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int level;

    public LogErrorTask(AppLogger owner, int maxLevel, String messagePattern, Object firstArg, Object secondArg, Object thirdArg) {
        this.owner = owner;
        this.level = maxLevel;
        this.format = messagePattern;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {

        LoggerState state = owner.delegate.getLoggerState();
        if (state.isInitialized()) {
            if (AppLogger.getLogTypeChar(owner) == '\u0000') {
                if (owner.delegate.getSettings().isDebug()) {
                    owner.delegate.refresh();
                    AppLogger.setLogTypeChar(owner, 'C');
                } else {
                    owner.delegate.refresh();
                    AppLogger.setLogTypeChar(owner, 'c');
                }
            }

            if (AppLogger.getLastLogTime(owner) < 0L) {
                owner.delegate.getSettings().resetConfig();
                AppLogger.setNextLogTime(owner, 46000L);
            }

            char levelChar = "01VDIWEA?".charAt(level);
            char logType = AppLogger.getLogTypeChar(owner);
            long time = AppLogger.getLastLogTime(owner);
            String message = AppLogger.formatMessage(true, format, firstArg, secondArg, thirdArg);
            StringBuilder builder = new StringBuilder(24 + message.length());
            builder.append("2");
            builder.append(levelChar);
            builder.append(logType);
            builder.append(time);
            builder.append(":");
            builder.append(message);

            String entry = builder.toString();
            if (entry.length() > 1024) {
                entry = entry.substring(0, 1024);
            }

            LogSink sink = state.sink;
            if (sink != null) {
                sink.write(entry, 1L);
            }

        } else {
            Log.println(6, this.owner.getTag(), "Persisted config not initialized. Not logging error/warn");
        }
    }
}
