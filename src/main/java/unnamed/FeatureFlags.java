/*
 * Exposes a fixed set of long and String configuration values as static getters. Each getter asks
 * the shared INSTANCE for the current FlagValues and returns one of its values. INSTANCE is built
 * at class load: its constructor wraps a FlagValuesImpl in two helper calls and keeps the result
 * as delegate, and get() hands every request to that delegate.
 */
package unnamed;

public final class FeatureFlags implements Provider<FlagValues> {
  public static final FeatureFlags INSTANCE = new FeatureFlags();
  public final Provider<FlagValues> delegate;

  public FeatureFlags() {
    // The inner helper receives the FlagValuesImpl and the outer one receives that provider.
    // Whether get() returns the same FlagValues object each time depends on these helpers, not on
    // this class.
    Provider provider = com.google.android.gms.internal.measurement.a.b(new FlagValuesImpl());
    delegate = com.google.android.gms.internal.measurement.a.a(provider);
  }

  /**
   * Every static getter calls INSTANCE.get() at call time, so this class holds no copy of any
   * value between calls.
   */
  public static long getFlagUpperA() {
    return INSTANCE.get().getFlagUpperA();
  }

  public static long getFlagUpperB() {
    return INSTANCE.get().getFlagUpperB();
  }

  public static long getFlagUpperC() {
    return INSTANCE.get().getFlagUpperC();
  }

  public static long getFlagUpperD() {
    return INSTANCE.get().getFlagUpperD();
  }

  public static long getFlagUpperE() {
    return INSTANCE.get().getFlagUpperE();
  }

  public static long getFlagUpperF() {
    return INSTANCE.get().getFlagUpperF();
  }

  public static long getFlagUpperG() {
    return INSTANCE.get().getFlagUpperG();
  }

  public static long getFlagUpperH() {
    return INSTANCE.get().getFlagUpperH();
  }

  public static long getFlagUpperI() {
    return INSTANCE.get().getFlagUpperI();
  }

  public static long getFlagUpperJ() {
    return INSTANCE.get().getFlagUpperJ();
  }

  public static long getFlagA() {
    return INSTANCE.get().getFlagA();
  }

  public static long getFlagB() {
    return INSTANCE.get().getFlagB();
  }

  public static long getFlagC() {
    return INSTANCE.get().getFlagC();
  }

  public static long getFlagD() {
    return INSTANCE.get().getFlagD();
  }

  public static long getFlagE() {
    return INSTANCE.get().getFlagE();
  }

  public static long getFlagF() {
    return INSTANCE.get().getFlagF();
  }

  public static long getFlagG() {
    return INSTANCE.get().getFlagG();
  }

  public static String getStringFlag1() {
    return INSTANCE.get().getStringFlag1();
  }

  public static String getStringFlag2() {
    return INSTANCE.get().getStringFlag2();
  }

  public static String getStringFlag3() {
    return INSTANCE.get().getStringFlag3();
  }

  public static long getFlagL() {
    return INSTANCE.get().getFlagL();
  }

  public static long getFlagM() {
    return INSTANCE.get().getFlagM();
  }

  public static long getFlagN() {
    return INSTANCE.get().getFlagN();
  }

  public static long getFlagO() {
    return INSTANCE.get().getFlagO();
  }

  public static long getFlagP() {
    return INSTANCE.get().getFlagP();
  }

  public static long getFlagQ() {
    return INSTANCE.get().getFlagQ();
  }

  public static long getFlagR() {
    return INSTANCE.get().getFlagR();
  }

  public static long getFlagS() {
    return INSTANCE.get().getFlagS();
  }

  public static long getFlagT() {
    return INSTANCE.get().getFlagT();
  }

  public static long getFlagU() {
    return INSTANCE.get().getFlagU();
  }

  public static long getFlagV() {
    return INSTANCE.get().getFlagV();
  }

  public static long getFlagW() {
    return INSTANCE.get().getFlagW();
  }

  public static long getFlagX() {
    return INSTANCE.get().getFlagX();
  }

  public static long getFlagY() {
    return INSTANCE.get().getFlagY();
  }

  public static long getFlagZ() {
    return INSTANCE.get().getFlagZ();
  }

  /**
   * Delegates directly with no null check or fallback, so whatever the delegate returns reaches
   * every static getter.
   */
  @Override
  public final FlagValues get() {
    return delegate.get();
  }
}
