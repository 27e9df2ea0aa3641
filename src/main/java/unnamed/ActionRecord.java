/*
 * Data holder pairing an action type with the pixel points it touched; points starts as an empty
 * list and callers append to it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One painting action of the undo history. Type 0 paints, type 1 removes paint and keeps the
 * removed pixels with their former mask values so that undo can restore them.
 */
public class ActionRecord
{
    public int type;
    public ArrayList<PixelPoint> points = new ArrayList<PixelPoint>();

    public ActionRecord(int type)
    {
        this.type = type;
    }
}
