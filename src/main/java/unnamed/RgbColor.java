/*
 * Holds an RGB colour as three doubles and converts it to and from packed ints and arrays. It also
 * formats the colour as text, including a localized sRGB form built from string resources.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;

import com.renrito.davies_colorgram.R;

import java.util.Locale;

public class RgbColor {
    public double red, green, blue;


    public RgbColor ( ) {
        this.red = 0;
        this.green = 0;
        this.blue = 0;
    }

    public RgbColor(double red, double green, double blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public RgbColor(int encoded_color) {
        // Color.red, green and blue take the 8-bit channels of an ARGB int and drop alpha;
        // 0xFF336699 gives 51, 102 and 153.
        this.red = Color.red(encoded_color);
        this.green = Color.green(encoded_color);
        this.blue = Color.blue(encoded_color);
    }

    public RgbColor(double[] rgb) {
        // The array needs at least three elements, with red first.
        this.red = rgb[0];
        this.green = rgb[1];
        this.blue = rgb[2];
    }

    public double[] toDoubleArray() {
        return new double[]{this.red, this.green, this.blue};
    }

    /**
     * Channels are truncated to ints, not rounded, so 12.9 becomes 12, and Color.rgb sets alpha to
     * 255.
     */
    public int toArgb(  ) { return Color.rgb ((int) red, (int) green, (int) blue); }

    public String toWebHex() {
        int color =  Color.rgb ((int) red, (int) green, (int) blue);
        // Masking with 0xffffff drops the alpha byte so only the 24 RGB bits are formatted.
        return "Web: " + String.format ("", 0xffffff & color);
    }

    @Override
    public String toString () {
        return String.format (Locale.US, "", this.red, this.green, this.blue);
    }

    public String toLocalizedString(Resources res) {
        // Channels are truncated to ints before they are placed into the resource string.
        return res.getString(R.string.default_colon_separated_text, "sRGB", res.getString(
                R.string.default_3_colors_int_values,
                (int) red, (int) green, (int) blue
        ));
    }
}
