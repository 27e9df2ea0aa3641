/*
 * Backs a grid of color buckets and lets the user drag one bucket onto one of five color slots or
 * onto the painting. getView binds each Color to a PaintingBucketImageView texture and, while
 * dragging is allowed, attaches a TouchListener that starts a platform drag once the finger has
 * been down for more than 100 ms. The DragListeners on the slots and the painting share the
 * adapter fields dragColor, dropColor, dragX, dragY, moving and dragging. When the drag ends, the
 * first listener to see it reports either onDrop or onDragAbort to the DragCallback. A callback
 * must be set, through enableDrag or setCallback, before the first touch, because the touch
 * handling calls it without checking it.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.painting.PaintingBucketImageView;
import com.renrito.colorcatch.gui.painting.PaintingView;
import com.renrito.davies_colorgram.R;

import java.util.Iterator;
import java.util.List;

public class ColorGridAdapter extends ArrayAdapter<Color> {

    /**
     * Colors shown by the grid, one cell per entry; it may hold null entries, which get a view
     * with no texture and no touch listener.
     */
    public List<Color> colors;
    /**
     * Cached isEmpty() of the last color; while it is true, ACTION_MOVE never starts a drag.
     */
    public boolean lastIsEmpty;
    /**
     * Position of the color being dragged, or -1 when no move has yet passed the 100 ms threshold.
     */
    public int dragColor = -1;
    /**
     * Target under the drag: 10 to 14 for the five color slots, 100 for the painting, -1 for none.
     */
    public int dropColor = -1;
    /**
     * True from ACTION_DRAG_STARTED until the first listener handles ACTION_DRAG_ENDED; it keeps
     * the end-of-drag callback from firing once per listener.
     */
    public boolean dragging;
    /**
     * Last drag position reported by ACTION_DRAG_LOCATION, passed to onDrop.
     */
    public float dragX, dragY;
    /**
     * Checked both when a cell is bound and on every touch event, so turning it off also stops
     * listeners that are already attached.
     */
    public boolean canDrag;
    /**
     * True once a touch has started a platform drag, so repeated ACTION_MOVE events don't start it
     * again.
     */
    public boolean moving;
    public DragCallback callback;
    public PaintingView paintingView;

    /**
     * dropColorViews must hold at least five views, and colors must not be empty, because its last
     * element is read to set lastIsEmpty.
     */
    public ColorGridAdapter(Context context, List<Color> colors, List<ViewGroup> dropColorViews, PaintingView paintingView)
    {
        super(context, 0);

        Color c;
        // Prepares each color before it is shown: a color whose swatch names an image file has its
        // own texture cleared, and every non-transient color is updated.
        for(Iterator<Color> ci = colors.iterator(); ci.hasNext();)
        {
            c = ci.next();
            if(c != null)
            {
                SwatchColor sc = c.resolveSwatchColor();
                if(StringChecks.isNotEmpty(sc != null ? sc.getImageFileName() : null)) //indeed we should find an image for swatch color
                {
                    if(c.resolveTexture() != null) //inconsistent with already built swatch image
                    {
                        c.setTexture(null);
                    }
                }
                if(!c.isTransient())
                {
                    c.update();
                }
            }
        }
        this.colors = colors;
        this.paintingView = paintingView;
        canDrag = true;
        // Slot i listens with index i + 10, so the first slot reports 10 and the fifth reports 14;
        // onDrop receives these values as its target.
        for (int i = 0; i < 5; ++i) {
            int droppableY = i;
            ViewGroup dropColorView = dropColorViews.get(droppableY);
            dropColorView.setOnDragListener(new DragListener(droppableY + 10));
        }
        // The painting is a drop target with index 100, which lies outside the slot range 10 to
        // 14.
        this.paintingView.setOnDragListener(new DragListener(100));
        moving = false;
        // keep track of this state to avoid retriggering it on lastIsEmpty Color
        lastIsEmpty = this.colors.get(this.colors.size() - 1).isEmpty();
    }

    /**
     * Caches the views looked up in a recycled cell, so findViewById runs only when the cell is
     * first inflated.
     */
    public class ColorViewHolder
    {
        public ViewGroup layout;
        public ImageView bucketView;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ColorViewHolder colorViewHolder;
        // Without a convertView a new cell is inflated and its holder is stored as the tag; a
        // recycled cell reuses the holder taken from its tag.
        if (convertView == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            colorViewHolder = new ColorViewHolder();
            convertView = layoutInflater.inflate(R.layout.color_view_painting, parent, false);
            colorViewHolder.layout = convertView.findViewById(R.id.colorViewLayout);
            colorViewHolder.bucketView = convertView.findViewById(R.id.paintingBucketImageView);

            convertView.setTag(colorViewHolder);
        }
        else
        {
            colorViewHolder = (ColorViewHolder) convertView.getTag();
        }


        if (colors.size() > 0) {
            Color color = colors.get(position);

            if(color != null)
            {
                Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "color is not null");
                SwatchColor swatchColor = color.resolveSwatchColor();
                if(swatchColor != null)
                {
                    Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "swatchColor is not null");
                    PaintingBucketImageView paintingBucketImageView = (PaintingBucketImageView)colorViewHolder.bucketView;


                    String textureName = swatchColor.getImageFileName();
                    // Stays -1 when the swatch has its own image; otherwise it is the opaque RGB
                    // of the swatch.
                    int bucketColor = -1;

                    // With no swatch image, the bucket is painted in the swatch RGB and uses the
                    // color's own texture name instead, which may also be empty.
                    if(StringChecks.isEmpty(textureName))
                    {
                        Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "swatchColor texture url is null getting color texture url");
                        bucketColor = android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue());
                        textureName = color.getTextureName();
                    }

                    if(StringChecks.isNotEmpty(textureName))
                    {
                        Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Obtained texture image url is not null - building final url");
                        // Names under "imports/textures/" are used as they are; any other name is
                        // put after the base path, so "a.png" becomes FileUtils.getBasePath() +
                        // "a.png".
                        if(!textureName.startsWith("imports/textures/"))
                        {
                            textureName = FileUtils.getBasePath() + textureName;
                        }
                        Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Obtained final url is : " + textureName );
                    }

                    Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "We set painting bucket texture and color");

                    paintingBucketImageView.applyTexture(textureName, bucketColor); //while applying texture, we don't forget to paint the color
                }
                // The listener captures position, so a recycled cell gets a fresh listener for the
                // position it now shows.
                if (canDrag) {
                    convertView.setOnTouchListener(new TouchListener(position));
                }
            }

        }
        return convertView;
    }

    // stops new drags and forgets the callback
    public void disableDrag() {
        canDrag = false;
        callback = null;
    }

    // allows drags again and reports them to the given callback
    public void enableDrag( DragCallback callback) {
        canDrag = true;
        this.callback = callback;
    }

    /**
     * Replaces the callback without changing canDrag.
     */
    public void setCallback( DragCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Receives the stages of a drag. from is a grid position; to is 10 to 14 for a slot or 100 for
     * the painting.
     */
    public interface DragCallback {
        public void onDrop(int from, int to, float x, float y);
        public void onDragAbort();
        public void onDragBegin();
        public void onDragEnd(int position);
    }

    /**
     * Draws the dragged cell enlarged by 7/4 and holds it so that the finger sits below its
     * middle.
     */
    public class ColorShadowBuilder extends View.DragShadowBuilder {
        public Point shadowPoint;

        public ColorShadowBuilder(View v) {
            super(v);
        }
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth() * 7 / 4; //how much empty space on each side of bucket
            int height = getView().getHeight() * 7 / 4;

            // The shadow is 7/4 the size of the touched view.
            size.set(width, height);
            // Stored for onDrawShadow. Its scale factors depend on the platform calling
            // onProvideShadowMetrics first.
            shadowPoint = size;

            // Move the touch point to the center of the width,
            // and three quarters down the height
            touch.set(width / 2, height * 3 / 4);
        }
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the cell drawing to the shadow size; with an 80-pixel cell and a 140-pixel
            // shadow, both factors are 1.75.
            canvas.scale(shadowPoint.x / ((float) getView().getWidth()), shadowPoint.y / ((float) getView().getHeight()));
            getView().draw(canvas);
        }
    }

    public class TouchListener implements View.OnTouchListener {
        public final int position;
        /**
         * Time of the last ACTION_DOWN, used to ignore moves that come within 100 ms of it.
         */
        public long downTime;

        public TouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();

            int action = event.getAction();
            new StringBuilder()
                    .append(describeTouchAction(action))
                    .append(" for color ").append(position)
                    .append(" --- dragColor = ").append(dragColor)
                    .append(" - dropColor = ").append(dropColor);

            switch (action) {

                case MotionEvent.ACTION_DOWN:

                    // Begins a new gesture by clearing moving and both indices, then calls
                    // onDragBegin; callback must be non-null here.
                    if (canDrag) {
                        downTime = System.currentTimeMillis();
                        moving = false;
                        dragColor = -1;
                        dropColor = -1;
                        callback.onDragBegin();
                    }

                    // Returning true on down and move keeps the later events of the gesture coming
                    // to this listener.
                    return true;

                case MotionEvent.ACTION_MOVE:

                    if (canDrag) {
                        long moveTime = System.currentTimeMillis();
                        // don't allow a drag if there are no colors or the last color is empty
                        int colorsCount = colors.size();
                        if (colorsCount > 1 || !colors.isEmpty()) {
                            if (!lastIsEmpty) {
                                // prevent quick accidental drags
                                if ((moveTime - downTime) > 100) {
                                    // Set on every qualifying move, but the platform drag starts
                                    // only once per gesture, guarded by moving.
                                    dragColor = position;
                                    if (!moving) {
                                        moving = true;

                                        //create ClipData object
                                        ClipData data = ClipData.newPlainText("", "");
                                        //create View.DragShadowBuilder object with the tapped view
                                        ColorShadowBuilder shadowBuilder = new ColorShadowBuilder(view);

                                        //start dragging the item touched
                                        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                                             // The view passed as local state lets
                                             // ACTION_DRAG_ENDED make the hidden cell visible
                                             // again.
                                             view.startDrag(data, shadowBuilder, view, 0);
                                        }else {
                                             view.startDragAndDrop(data, shadowBuilder, view, 0);
                                        }

                                        // The cell is hidden while its shadow is dragged; it is
                                        // shown again when the drag ends.
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    return true;

                case MotionEvent.ACTION_UP: {

                    if (!canDrag) {
                        break;
                    }
                    // This holds when no drag was started, or when one was started but the
                    // platform never reported ACTION_DRAG_STARTED. Either way the cell is shown
                    // again and onDragEnd is called here, because no drag end will arrive.
                    if (!moving || (moving && !dragging)) {
                        view.setVisibility(View.VISIBLE);
                        callback.onDragEnd(position);
                    }
                    break;
                }
            }

            return false;
        }
    }

    /**
     * Each drop target and the painting has its own instance. Every instance receives the start
     * and end of each drag, but all of them write to the shared adapter fields.
     */
    public class DragListener implements View.OnDragListener  {

        /**
         * 10 to 14 for a slot and 100 for the painting, reported as dropColor while the drag is
         * over that view.
         */
        public final int colorIndex;

        public DragListener(int colorIndex) {
            this.colorIndex = colorIndex;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {

            int action = dragEvent.getAction();
            new StringBuilder()
                    .append(describeDragAction(action))
                    .append(" for color ").append(this.colorIndex)
                    .append(" --- dragColor = ").append(dragColor)
                    .append(" - dropColor = ").append(dropColor);

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (!dragging) {
                        dragging = true;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    dropColor = colorIndex;
                    // new drop index -- dim the color slot to indicate a viable drop target
                    if (this.colorIndex != 1000 && this.colorIndex != 100) {
                        view.setAlpha(0.5f);
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    dragX = dragEvent.getX();
                    dragY = dragEvent.getY();
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    dropColor = -1;
                    // view no longer contains the drag -- revert alpha
                    view.setAlpha(1f);
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // ACTION_DRAG_ENDED reaches every listener, but only the first one still sees
                    // dragging as true, so the state is reset and the callback runs once per drag.
                    if (dragging) {
                        moving = false;
                        dragging = false;
                        view.setAlpha(1f);
                        Object draggedView = dragEvent.getLocalState();
                        if (draggedView instanceof View) {
                            ((View) draggedView).setVisibility(View.VISIBLE);
                        }
                        if (callback != null) {

                            // a valid dragged color dropped on a color slot or on the painting
                            if (dragColor > -1 && dragColor < colors.size() && (dropColor >= 10 && dropColor < 15 || dropColor == 100)) {
                                // Example: dragging color 2 and releasing over the third slot
                                // gives onDrop(2, 12, dragX, dragY); a release outside every
                                // target leaves dropColor at -1 and calls onDragAbort.
                                callback.onDrop(dragColor, dropColor, dragX, dragY);
                            }
                            else {
                                callback.onDragAbort();
                            }
                        }
                    }

                    break;
            }

            // Returning true on ACTION_DRAG_STARTED is what keeps this view receiving the rest of
            // the drag's events.
            return true;
        }
    }

    /**
     * The new list must not be empty, since its last element sets lastIsEmpty.
     */
    public void setColors( List<Color> colors)
    {
        // Compares element by element with equals(). An equal list is ignored, so the grid is
        // neither refreshed nor is the stored list replaced.
        if(!this.colors.equals(colors))
        {
            this.colors = colors;
            // keep track of this state to avoid retriggering it on lastIsEmpty Color
            lastIsEmpty = this.colors.get(this.colors.size() - 1).isEmpty();
            notifyDataSetChanged();
        }
    }

    /**
     * Gives a readable name for a DragEvent action; codes it doesn't know are shown as numbers.
     */
    public static String dragActionName(int action)
    {
        String name;
        switch(action)
        {
            case DragEvent.ACTION_DRAG_STARTED:
            {
                name = "--Drag Started";
                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED:
            {
                name = "--Drag Entered";
                break;
            }
            case DragEvent.ACTION_DRAG_LOCATION:
            {
                name = "--Drag Location";
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED:
            {
                name = "--Drag Exited";
                break;
            }
            case DragEvent.ACTION_DROP:
            {
                name = "--Drag Drop";
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED:
            {
                name = "--Drag Ended";
                break;
            }
            default:
            {
                name = "not listed drag action " + action;
            }

        }
        return name;
    }

    /**
     * Gives a readable name for the four MotionEvent actions it handles; other codes are shown as
     * numbers.
     */
    public static String touchActionName(int action)
    {
        String name = "";
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                name = "> ACTION_DOWN";
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                name = "> ACTION_UP";
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                name = "> ACTION_CANCEL";
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                name = "> ACTION_MOVE";
                break;
            }
            default:
            {
                name = "not listed touch action " + action;
            }
        }

        return name;
    }

    /**
     * Static accessors for the adapter state.
     */
    public static float getDragX(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.dragX;
    }

    public static boolean isDragging(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.dragging;
    }

    public static boolean isLastEmpty(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.lastIsEmpty;
    }

    public static String describeDragAction(int action)
    {
        return dragActionName(action);
    }

    public static float getDragY(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.dragY;
    }

    public static String describeTouchAction(int action)
    {
        return touchActionName(action);
    }

    public static int getDragColor(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.dragColor;
    }

    public static int getDropColor(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.dropColor;
    }

    public static boolean canDrag(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.canDrag;
    }

    public static List getColors(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.colors;
    }

    public static boolean isMoving(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.moving;
    }


    public static DragCallback getCallback(ColorGridAdapter colorGridAdapter) {
        return colorGridAdapter.callback;
    }

    /**
     * Each static setter writes the adapter field and returns the value it stored.
     */
    public static int setDragColor(ColorGridAdapter colorGridAdapter, int i) {
        colorGridAdapter.dragColor = i;
        return i;
    }

    public static int setDropColor(ColorGridAdapter colorGridAdapter, int i) {
        colorGridAdapter.dropColor = i;
        return i;
    }

    public static boolean setDragging(ColorGridAdapter colorGridAdapter, boolean b) {
        colorGridAdapter.dragging = b;
        return b;
    }

    public static float setDragX(ColorGridAdapter colorGridAdapter, float f) {
        colorGridAdapter.dragX = f;
        return f;
    }

    public static float setDragY(ColorGridAdapter colorGridAdapter, float dragY) {
        colorGridAdapter.dragY = dragY;
        return dragY;
    }

    public static boolean setMoving(ColorGridAdapter colorGridAdapter, boolean b) {
        colorGridAdapter.moving = b;
        return b;
    }
}
