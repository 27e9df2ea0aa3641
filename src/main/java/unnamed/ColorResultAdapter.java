/*
 * Each colour becomes a chip filled with its swatch's RGB and labelled with its code; taps go to
 * the optional listener. The list is held by reference, so callers change it and notify the
 * adapter themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.List;

/**
 * The colours of a sample as a row of chips; a tap reports the chip's position. When selectable,
 * the chip of the current slot (app.selectedColorPosition) is bordered.
 */
public class ColorResultAdapter extends RecyclerView.Adapter<ColorResultViewHolder> {

    public interface OnColorClickListener {
        void onColorClick(int position);
    }

    public final Context context;
    public final List<Color> colors;
    public final OnColorClickListener listener;
    public final boolean selectable;

    public ColorResultAdapter(Context context, List<Color> colors, OnColorClickListener listener, boolean selectable) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.selectable = selectable;
    }

    @NonNull
    @Override
    public ColorResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorResultViewHolder(LayoutInflater.from(context).inflate(R.layout.color_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorResultViewHolder holder, int position) {
        // The app's selected slot is 1-based, so the chip at index 0 is bordered when
        // selectedColorPosition is 1.
        boolean selected = selectable && ColorcatchApplication.getInstance().selectedColorPosition == position + 1;
        // The background is set on every bind so a recycled holder loses the previous chip's
        // border and fill.
        holder.colorViewLayout.setBackgroundResource(selected ? R.drawable.rounded_edges_bordered : R.drawable.rounded_edges);
        SwatchColor swatchColor = colors.get(position).resolveSwatchColor();
        // mutate() gives this chip its own drawable state, so setting its colour does not tint
        // other chips sharing the resource; without a swatch the default background stays and only
        // the text is cleared.
        if (swatchColor != null) {
            ((GradientDrawable) holder.colorViewLayout.getBackground().mutate()).setColor(swatchColor.getRgb().toArgb());
            holder.colorName.setTextColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
            holder.colorName.setText(swatchColor.getCode());
        } else {
            holder.colorName.setText("");
        }
        holder.view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, since items may have moved since binding; it
                // can be NO_POSITION (-1) during a layout change.
                listener.onColorClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no chips.
        return colors == null ? 0 : colors.size();
    }
}
