package unnamed;

/** Stand-in for the constructor marker of SmallMapIterator; only the members the copies in unnamed use. */
public final class SmallArrayMapToken {
}
