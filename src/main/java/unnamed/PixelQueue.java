/*
 * Ring buffer in three parallel arrays of fixed size. add writes at head + length, wrapped. get
 * reads relative to head, and drop moves head forward. No objects are created per pixel: get
 * copies into a PixelPoint the caller supplies.
 */
package unnamed;

/**
 * Fixed-capacity FIFO of pixels (position, level, interior) used by the flood fill. Index 0 of
 * get is the head; drop and poll remove from the head. Once the capacity is reached, further adds
 * are refused and full is set.
 */
public class PixelQueue
{
    public int length;
    public boolean full;
    private int head;
    private int[] positions;
    private int[] levels;
    private boolean[] interiors;

    public PixelQueue(int capacity)
    {
        // The capacity cannot grow later; an add beyond it is refused and only sets full.
        reset(capacity);
    }

    /**
     * Frees the arrays of the given queues and skips nulls. A released queue needs reset before
     * its next use, since reset then allocates new arrays.
     */
    public static void release(PixelQueue... queues)
    {
        for (PixelQueue queue : queues)
        {
            if (queue != null)
            {
                queue.positions = null;
                queue.levels = null;
                queue.interiors = null;
                queue.length = 0;
                queue.head = 0;
            }
        }
    }

    public void reset(int capacity)
    {
        // The arrays are reused when the capacity is unchanged, so resetting between passes costs
        // no allocation. Old contents are not cleared; head and length alone mark what is valid.
        if (positions == null || positions.length != capacity)
        {
            positions = new int[capacity];
            levels = new int[capacity];
            interiors = new boolean[capacity];
        }
        head = 0;
        length = 0;
        // A zero-capacity queue is full from the start.
        full = capacity == 0;
    }

    public void add(int position, int level, boolean interior)
    {
        if (length >= positions.length)
        {
            full = true;
            return;
        }
        // E.g. capacity 4, head 3, length 2: the next slot is (3 + 2) % 4 = 1.
        int index = (head + length) % positions.length;
        positions[index] = position;
        levels[index] = level;
        interiors[index] = interior;
        length++;
        full = length == positions.length;
    }

    /**
     * The caller must keep i below length; stale slots past it are not rejected.
     */
    public void get(int i, PixelPoint point)
    {
        int index = (head + i) % positions.length;
        point.position = positions[index];
        point.level = levels[index];
        point.interior = interiors[index];
    }

    public void drop(int count)
    {
        // Dropping more than is queued empties the queue instead of failing.
        count = Math.min(count, length);
        head = (head + count) % positions.length;
        length -= count;
        full = false;
    }

    public void poll()
    {
        drop(1);
    }
}
