/*
 * Holds the views of one list row so an adapter can fill them without looking them up again; the
 * adapter sets the text and icon and puts click listeners on root.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.davies_colorgram.R;

/**
 * One-line row with a large icon (layout list_item_1_line_with_icon_large): the project's
 * location, contact and photo rows.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final View layout;
    public final ImageView icon;
    public final TextView text;

    public ContactViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        // Looked up once when the holder is built. If the inflated layout lacks any of these ids,
        // the field is null.
        layout = itemView.findViewById(R.id.itemLayout);
        icon = itemView.findViewById(R.id.itemIcon);
        text = itemView.findViewById(R.id.itemText);
    }
}
