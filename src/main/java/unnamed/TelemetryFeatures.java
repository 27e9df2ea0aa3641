/*
 * Declares the CLIENT_TELEMETRY feature at version 1 and a one-element array containing it.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {

  public static final Feature CLIENT_TELEMETRY_FEATURE = new Feature("CLIENT_TELEMETRY", 1L);
  public static final Feature[] FEATURES = new Feature[] {CLIENT_TELEMETRY_FEATURE};
}
