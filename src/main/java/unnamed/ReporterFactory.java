/*
 * Groups the callback interfaces a reporter works with: sending to URIs, key-based storage, log
 * output, and done/error notification. Its static entry point starts a new ReporterBuilder with a
 * log listener already set.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class ReporterFactory {
    public interface Sender {
        void send(final Context context, final String[] uris, final String field, final File directory, final ReporterBuilder sendMessageHandler);
    }

    public interface Storage {
        String[] listKeys();
        void delete(final String key);
        String read(final String key);
        void save(final String message);
        String load(final String key);
    }

    public interface LogListener {
        void onMessage(final String log);
    }

    public interface ErrorCallback {
        void onDone();
        void onError(final Throwable obj);
    }
    public static ReporterBuilder createBuilder(final LogListener logWriter) {
        return new ReporterBuilder().setLogListener(logWriter);
    }
}
