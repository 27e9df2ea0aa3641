package unnamed;

public final class TokenHolder {

    public TokenHolder(TokenFactory tokenFactory, byte[] token) {
        // Reading the field makes sure TokenDefaults is initialized.
        int value = TokenDefaults.DEFAULT_VALUE;
    }
}
