package unnamed;

/** Stand-in for the image manager cache DrawableTarget is given; only the members the copies in unnamed use. */
public class DrawableCache {
}
