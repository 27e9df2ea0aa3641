/*
 * Mutable record of one pixel. Fields left out of a constructor stay at 0 or false.
 */
package unnamed;

/**
 * One pixel of the painting processor: its index in the image buffers, the flood step that
 * reached it, whether all its neighbours were taken (interior), and a saved mask value.
 */
public class PixelPoint
{
    /**
     * The pixel's index in the image buffers.
     */
    public int position;
    public int level;
    public boolean interior;
    public int value;

    public PixelPoint()
    {
    }

    public PixelPoint(int position)
    {
        this.position = position;
    }

    public PixelPoint(int position, int value)
    {
        this.position = position;
        this.value = value;
    }
}
