package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;

import java.util.List;

/**
 * Grid cells of a sample's colours: each cell is filled with its swatch colour, grey when empty,
 * with the colour code when showCodes.
 */
public class ColorGridAdapter2 extends ArrayAdapter<Color> {

    public final boolean showCodes;

    public ColorGridAdapter2(Context context, List<Color> colors, boolean showCodes) {
        super(context, 0, colors);
        this.showCodes = showCodes;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        cell.setMinHeight((int) ColorScale.dpToPx(40));
        Color color = getItem(position);
        SwatchColor swatchColor = color == null ? null : color.resolveSwatchColor();
        if (swatchColor == null) {
            cell.setBackgroundColor(android.graphics.Color.rgb(227, 227, 227));
            cell.setText("");
        } else {
            cell.setBackgroundColor(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
            cell.setTextColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
            cell.setText(showCodes ? swatchColor.getCode() : "");
        }
        return cell;
    }
}
