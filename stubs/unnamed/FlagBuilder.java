package unnamed;

import android.net.Uri;

/** Stand-in for the measurement flag factory as MeasurementFlags names it; only the members the copies in unnamed use. */
public class FlagBuilder {
    public FlagBuilder(Uri source) {
    }

    public Flag<Boolean> withDefault(String name, boolean defaultValue) {
        return new Flag<>(name, defaultValue);
    }
}
