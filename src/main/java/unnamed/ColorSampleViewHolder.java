/*
 * Holds the views of one color_sample_item row. It looks them up by id once, when the holder is
 * built, so ColorSampleAdapter can change their visibility and content on each bind without
 * searching again.
 */
package unnamed;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.gui.colors.ColorSampleView;
import com.renrito.davies_colorgram.R;

public class ColorSampleViewHolder extends RecyclerView.ViewHolder{

  // ============================================================================================
  // Fields

  public View root;
  public GridView gridView;
  public ColorSampleView colorSampleView;
  public ImageView thumbnailView;
  public View emptyView;

  // ============================================================================================
  // Constructors

  public ColorSampleViewHolder(View view){
    super(view);
    // The root is kept for its context and for the row-wide click listeners the adapter sets.
    this.root = view;
    thumbnailView = view.findViewById(R.id.photoThumbsView);
    gridView = view.findViewById(R.id.colorSampleGridView);
    colorSampleView = view.findViewById(R.id.colorSampleView);
    emptyView = view.findViewById(R.id.empty_list_item);
  }
}
