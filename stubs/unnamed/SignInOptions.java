package unnamed;

/** Stand-in for the sign-in options that PlaceholderClientBuilder casts to; only the members the copies in unnamed use. */
public final class SignInOptions {
}
