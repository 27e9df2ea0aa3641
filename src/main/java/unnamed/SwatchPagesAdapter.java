/*
 * Shows swatch pages in a RecyclerView. Each row's SwatchColorsNameView gets the page, and its
 * GridView gets a SwatchColorAdapter over the same page, with one column per colour so all of them
 * sit in one row. A tap on a grid cell is turned into the SwatchColor at that position and passed
 * to the Listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.gui.colors.SwatchColorsNameView;
import com.renrito.davies_colorgram.R;

import java.util.List;

/**
 * One row per swatch page: its title and colour codes over a one-row grid of its colours. With a
 * listener, a tapped colour is handed to it.
 */
public class SwatchPagesAdapter extends RecyclerView.Adapter<SwatchPagesAdapter.PageViewHolder> {

    public interface Listener {
        void onSwatchColorSelected(SwatchColor color);
    }

    /**
     * The list is held as given, so changes to it only show after a notify call on this adapter.
     */
    public final List<SwatchPage> pages;
    public final Listener listener;

    public SwatchPagesAdapter(List<SwatchPage> pages, Listener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public final SwatchColorsNameView namesView;
        public final GridView colorsGrid;

        public PageViewHolder(View view) {
            super(view);
            namesView = view.findViewById(R.id.swatchColorsNameView);
            colorsGrid = view.findViewById(R.id.swatchPageGridView);
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.swatch_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        SwatchPage page = pages.get(position);
        holder.namesView.setSwatchPage(page);
        // A new colour adapter is made on every bind because a recycled row shows a different
        // page.
        final SwatchColorAdapter colorAdapter = new SwatchColorAdapter(holder.colorsGrid.getContext(), page);
        // At least one column, so a page with no colours doesn't set 0 columns.
        holder.colorsGrid.setNumColumns(Math.max(1, page.getNumberOfColors()));
        holder.colorsGrid.setAdapter(colorAdapter);
        // Set again on every bind so a tap reads from this bind's colour adapter; with a null
        // listener the grid gets no click handler.
        holder.colorsGrid.setOnItemClickListener(listener == null ? null
                : (parent, view, colorPosition, id) -> listener.onSwatchColorSelected(colorAdapter.getItem(colorPosition)));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
