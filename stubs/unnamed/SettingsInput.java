package unnamed;

/** Stand-in for the generated builder's constructor marker as SettingsBuilder names it; only the members the copies in unnamed use. */
public final class SettingsInput {
}
