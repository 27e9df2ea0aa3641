package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A cluster of items at one position.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * Returns the location of the cluster.
     *
     * @return the location of the cluster.
     */
    LatLng getPosition();

    /**
     * Returns the items that are contained within the cluster.
     *
     * @return the items that are contained within the cluster.
     */
    Collection<T> getItems();

    /**
     * Returns the total number of items contained within the cluster.
     *
     * @return the total number of items contained within the cluster.
     */
    int getSize();
}
