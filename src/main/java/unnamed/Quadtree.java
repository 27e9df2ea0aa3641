package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

/**
 * Quadtree container storing objects that are located by real-valued points in 2D coordinates.
 *
 * @param <T> type of the objects that can be stored in this quadtree.
 */
public class Quadtree<T extends Quadtree.Located> {

    /** The children of each internal node (NW, NE, SW, SE) */
    public List<Quadtree<T>> children = null;

    /** The items to be stored in a leaf node of the tree. */
    public Set<T> items;

    /** The maximum number of {@link #items} before subdividing. */
    private static final int CAPACITY = 50;

    /** The rectangular area that the tree handles. */
    public final Bounds bounds;

    /**
     * Root is 0; each subdivision adds 1, so children of the root have depth 1.
     */
    public final int depth;

    /**
     * Stops splitting at depth 40 so many items at one point cannot cause endless subdivision;
     * such a leaf just grows past CAPACITY.
     */
    private static final int DEPTH_LIMIT = 40;

    /**
     * Construct a new quadtree to hold items located within the rectangular region defined by the coordinates.
     * 
     * @param minX the minimum x coordinate of the rectangular area to hold items.
     * @param maxX the maximum x coordinate of the rectangular area to hold items.
     * @param minY the minimum y coordinate of the rectangular area to hold items.
     * @param maxY the maximum y coordinate of the rectangular area to hold items.
     */
    public Quadtree(double minX, double maxX, double minY, double maxY) {
        this(new Bounds(minX, maxX, minY, maxY));
    }

    /**
     * Construct a new quadtree to hold items located within the given rectangular area.
     * 
     * @param bounds the rectangular area to hold items.
     */
    public Quadtree(Bounds bounds) {
        this(bounds, 0);
    }

    /**
     * Construct a new quadtree to hold items located within the rectangular region defined by the coordinates.
     * 
     * @param minX the minimum x coordinate of the rectangular area to hold items.
     * @param maxX the maximum x coordinate of the rectangular area to hold items.
     * @param minY the minimum y coordinate of the rectangular area to hold items.
     * @param maxY the maximum y coordinate of the rectangular area to hold items.
     * @param depth the depth of this quadtree in the tree of quadtrees, where the root is 0.
     */
    public Quadtree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Construct a new quadtree to hold items located within the given rectangular area.
     * 
     * @param bounds the rectangular area to hold items.
     * @param depth the depth of this quadtree in the tree of quadtrees, where the root is 0.
     */
    public Quadtree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /**
     * Inserts an item located by a point into the quadtree.
     * 
     * @param o the item to insert.
     */
    public void insert(T o) {
        Point point = o.getPoint();
        // Insert points contained within the area's boundaries
        if (bounds.contains(point.x, point.y)) {
            insertAt(point.x, point.y, o);
        }
    }

    /**
     * Helper method inserting an item at the coordinates (x, y).
     * 
     * @param x the x coordinate of the point to insert.
     * @param y the y coordinate of the point to insert.
     * @param o the item to insert at point (x, y).
     */
    public final void insertAt(double x, double y, T o) {
        // This node is a subdivided node, insert into one of its children
        if (children != null) {
            // Points exactly on a midline go to the east or south child, so each point lands in
            // exactly one quadrant.
            if (y < bounds.midY) {
                if (x < bounds.midX) {
                    // NW
                    children.get(0).insertAt(x, y, o);
                }
                else {
                    // NE
                    children.get(1).insertAt(x, y, o);
                }
            }
            else {
                if (x < bounds.midX) {
                    // SW
                    children.get(2).insertAt(x, y, o);
                }
                else {
                    // SE
                    children.get(3).insertAt(x, y, o);
                }
            }
        }
        // This node is a leaf, insert at this point
        else {
            if (items == null) {
                // Use a LinkedHashSet to ensure iteration follows the order of the inserted items
                items = new LinkedHashSet<>();
            }
            // As a Set, the same item added twice is stored once and does not count toward the
            // capacity.
            items.add(o);

            // If the number of items at this node exceeds a threshold then split into four
            if (items.size() > CAPACITY && depth < DEPTH_LIMIT) {
                subdivide();
            }
        }
    }

    /**
     * Returns all of the quadtree's objects whose coordinates lie within the given rectangular area.
     * 
     * @param query the rectangular area within which all items returned must lie.
     * @return a collection of all the objects whose coordinates lie within the query area.
     */
    public Collection<T> query(Bounds query) {
        final Collection<T> result = new ArrayList<>();
        collectIn(query, result);
        return result;
    }

    /**
     * Recursively collect all nodes from this quadtree's internal nodes that are contained by the query rectangle.
     * 
     * @param query the rectangular area within which all items returned must lie.
     * @param collected the set of items contained in the query area.
     */
    public final void collectIn(Bounds query, Collection<T> collected) {
        // Find all of the query's points that are contained within this quadtree's boundary
        if (!bounds.intersects(query)) {
            return;
        }

        // This node is an internal node with four children, so recursively search them
        if (children != null) {
            for (Quadtree<T> child : children) {
                child.collectIn(query, collected);
            }
        }
        // This node is a leaf with items
        else if (items != null) {
            // If the query area covers all of this node's bounds then add all of the items in the node
            if (query.contains(bounds)) {
                collected.addAll(items);
            }
            // The items in this node may not be within the query
            else {
                for (T item : items) {
                    if (query.contains(item.getPoint())) {
                        collected.add(item);
                    }
                }
            }
        }
    }

    /**
     * Splits the quadtree if the number of items at the node exceeds the threshold.
     * <p>
     * Subdividing means creating four new quadtree children to contain each of the four quadrants of this node's boundary. Then, move all items at this node into their own respective child.
     */
    public final void subdivide() {
        // Create all of the new child quadtrees
        children = new ArrayList<>(4);
        children.add(new Quadtree<>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1)); // NW
        children.add(new Quadtree<>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1)); // NE
        children.add(new Quadtree<>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1)); // SW
        children.add(new Quadtree<>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1)); // SE

        // Iterate over all items at this node and move them into their own respective child
        // Keep a reference to the old items, since this node no longer holds items directly
        final Set<T> oldItems = this.items;
        // Items must be cleared before reinserting, since insertAt on a node with children routes
        // to them and never touches this node's set.
        this.items = null;
        for (T item : oldItems) {
            // Reinserted items skip the bounds check in insert; they already lie within this node.
            insertAt(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Object that can be located by real-valued points.
     */
    public interface Located {

        /**
         * Return the point that where this object is located.
         * 
         * @return the point in 2D space of the object.
         */
        Point getPoint();

    }

}
