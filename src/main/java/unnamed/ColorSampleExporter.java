/*
 * Draws every colour of the sample as a 600-pixel-wide band stacked top to bottom on a white
 * bitmap, then hands the bitmap to FileUtils.saveImage, whose result is returned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;

/**
 * Writes the information image of a colour sample, shared beside its photo: one band per colour,
 * filled with it and labelled with its code and name.
 */
public class ColorSampleExporter {

    public static final int WIDTH = 600;
    public static final int BAND_HEIGHT = 80;

    /**
     * Saves the image as color_sample_infos.png in the storage directory.
     */
    public static boolean exportInfoImage(ColorSample colorSample) {
        // At least one band, since a bitmap of height 0 cannot be created; an empty sample gives a
        // blank 600 by 80 image, three colours give 600 by 240.
        int count = Math.max(1, colorSample.getColors().size());
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, count * BAND_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        Paint fill = new Paint();
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text is a third of a band, about 26.7 pixels, with its baseline 48 pixels below the
        // band's top.
        text.setTextSize(BAND_HEIGHT / 3f);
        int top = 0;
        for (Color color : colorSample.getColors()) {
            SwatchColor swatchColor = color == null ? null : color.resolveSwatchColor();
            if (swatchColor != null) {
                fill.setColor(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
                canvas.drawRect(0, top, WIDTH, top + BAND_HEIGHT, fill);
                text.setColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
                canvas.drawText(swatchColor.getCode() + "  " + swatchColor.getDisplayName(), 16, top + BAND_HEIGHT * 0.6f, text);
            }
            // The offset advances even for a colour without swatch, leaving that band white so the
            // others keep their order.
            top += BAND_HEIGHT;
        }
        return FileUtils.saveImage(bitmap, "color_sample_infos.png");
    }
}
