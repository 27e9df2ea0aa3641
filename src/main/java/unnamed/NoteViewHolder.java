/*
 * Keeps the row's one text field so an adapter can set its hint and text.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrito.davies_colorgram.R;

/**
 * Row holding one text field (layout list_item_title_text): the project's title and notes.
 */
public class NoteViewHolder extends RecyclerView.ViewHolder {
    public final TextInputLayout textInputLayout;

    public NoteViewHolder(View itemView) {
        super(itemView);
        // Null if the inflated layout has no view with this id.
        textInputLayout = itemView.findViewById(R.id.textInputLayout);
    }
}
