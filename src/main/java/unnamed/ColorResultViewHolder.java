/*
 * Holds one result row of a RecyclerView; its image, colour name text and layout are looked up
 * once in the constructor, so binding code can reuse the references instead of calling
 * findViewById on each bind.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.davies_colorgram.R;

public class ColorResultViewHolder extends RecyclerView.ViewHolder {

    public View view;
    public ImageView resultImage;
    public TextView colorName;
    public RelativeLayout colorViewLayout;

    public ColorResultViewHolder(View view) {
        super(view);
        this.view = view;
        resultImage = view.findViewById(R.id.resultImageImageView);
        colorName = view.findViewById(R.id.colorNameTextView);
        colorViewLayout = view.findViewById(R.id.colorViewLayout);
    }
}
