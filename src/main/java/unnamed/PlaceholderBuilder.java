/*
 * Collects the four settings with chained setters and passes them to a new Placeholder.
 */
package unnamed;

/**
 * Builds the Placeholder transformation of the color buttons.
 */
public class PlaceholderBuilder
{
    /**
     * Unset fields keep their defaults: no rounding, a rectangle, and width 0, which makes
     * transform skip the border.
     */
    private float cornerRadius;
    private boolean oval;
    private float borderWidth;
    private int borderColor;

    public PlaceholderBuilder cornerRadius(float cornerRadius)
    {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public PlaceholderBuilder oval(boolean oval)
    {
        this.oval = oval;
        return this;
    }

    public PlaceholderBuilder borderWidth(float borderWidth)
    {
        this.borderWidth = borderWidth;
        return this;
    }

    public PlaceholderBuilder borderColor(int borderColor)
    {
        this.borderColor = borderColor;
        return this;
    }

    /**
     * Each call returns a new Placeholder; the builder can be changed and used again afterwards.
     */
    public Placeholder build()
    {
        return new Placeholder(cornerRadius, oval, borderWidth, borderColor);
    }
}
