/*
 * Renders color samples onto Android canvases and builds shareable bitmaps from them. Each
 * create*Bitmap method sizes a bitmap from the sample's color count and resource flags. It may
 * first draw a band of swatch colors through drawSwatchStrip or drawSwatchGrid, then hands each
 * color to drawColorCell or drawColorRow, which paint a texture or flat fill and write text whose
 * detail depends on list mode and the sample sequence. saveSampleImage picks one builder, writes
 * the result to a file and recycles it. The static workPaint and tempRect are shared by these
 * methods, so builders reset workPaint before use and createListBitmap relies on the last
 * rectangle left in tempRect; recycleViews separately releases drawables and children from a view
 * tree.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Android color sample rendering helper.
 */
public class ColorSampleRenderer {

    /**
     * Shared Paint used by the bitmap builders and passed into drawColorCell and drawColorRow.
     * drawColorRow changes its style, color, typeface, size and scale, so each builder calls
     * reset() before first use. Concurrent calls would share this same object.
     */
    public static final Paint workPaint = new Paint();
    /**
     * Scratch rectangle shared by the strip, grid and bitmap builders. drawSwatchStrip and
     * drawSwatchGrid overwrite it, and createListBitmap reads it after its loop to place the
     * footer below the last row drawn.
     */
    public static final RectF tempRect = new RectF();

    /**
     * Gives the pixel height of one color row: 40 in list mode. Otherwise it is 80, plus 30 when
     * the watermark flag is on, plus 60 for the name lines, plus 100 when all color values are
     * shown; with both flags on that is 80 + 30 + 60 + 100 = 270.
     */
    public static int getRowHeight(ColorSample sample, boolean listMode) {
        Context context = ColorcatchApplication.getAppContext();
        if (listMode) {
            return 40;
        }

        int rowHeight = 80;
        if (context.getResources().getBoolean(R.bool.show_watermark)) {
            rowHeight += 30;
        }

        rowHeight += 50 + 10;

        if (context.getResources().getBoolean(R.bool.show_all_color_values)) {
            rowHeight += 100;
        }

        return rowHeight;
    }

    /**
     * Draws a cell through drawColorRow with -1000f as the left value, which drawColorRow only
     * passes on to drawWatermark.
     */
    public static void drawColorCell(Canvas canvas, RectF rect, Color color, Paint paint, int sampleSeq, boolean isListMode) {
        drawColorRow(canvas, rect, color, paint, sampleSeq, -1000f, isListMode);
    }

    /**
     * Picks black or white text from the Lab lightness: below 60 gives white, so L = 45 yields
     * white and L = 75 yields black. A null swatch color falls back to black.
     */
    public static int getContrastTextColor(SwatchColor swatchColor) {
        if (swatchColor == null) {
            return android.graphics.Color.BLACK;
        }

        double luminance = swatchColor.getLabL();

        int colorInt;
        if (luminance < 60) {
            colorInt = android.graphics.Color.WHITE;
        } else {
            colorInt = android.graphics.Color.BLACK;
        }
        return colorInt;
    }

    /**
     * Outline color for a color cell: red when the color resolves to no swatch entry, otherwise
     * the lightness-based choice from getBorderColor.
     */
    @Nullable
    public static int getSwatchBorderColor(Color color) {
        SwatchColor sc = color.resolveSwatchColor();
        if (sc == null) {
            return android.graphics.Color.RED;
        }
        return getBorderColor(sc);
    }

    /**
     * Dark colors (Lab L below 60) get a light gray border and light ones a dark gray border,
     * using the same threshold as getContrastTextColor.
     */
    public static int getBorderColor(SwatchColor swatchColor) {
        double luminance = swatchColor.getLabL();

        if (luminance < 60) {
            return android.graphics.Color.LTGRAY;
        }

        return android.graphics.Color.DKGRAY;
    }

    /**
     * Text color for a color's label: red marks a color with no swatch entry, otherwise black or
     * white by lightness.
     */
    public static int getLabelColor(Color color) {
        SwatchColor swatchColor = color.resolveSwatchColor();
        if (swatchColor == null) {
            return android.graphics.Color.RED;
        }
        return getContrastTextColor(swatchColor);
    }

    // The color's swatch RGB, black when it has no swatch color.
    public static int getColorInt(Color color) {
        SwatchColor swatchColor = color.resolveSwatchColor();
        return swatchColor == null ? android.graphics.Color.BLACK : swatchColor.getRgb().toArgb();
    }

    /**
     * Chooses black or white from a luma-weighted gray in the 0..1 range; the test 1 - grey < 0.5
     * means black only when grey exceeds 0.5. Pure yellow (255, 255, 0) gives (76.2 + 149.7) / 255
     * ≈ 0.886, so black; pure blue (0, 0, 255) gives 0.114, so white.
     */
    public static int getGrayContrastColor(RgbColor rgbColor) {
        double grey = (0.299 * rgbColor.red + 0.587 * rgbColor.green + 0.114 * rgbColor.blue) / 255.0;
        int contrastComp;
        if (1.0 - grey < 0.5) {
            contrastComp = android.graphics.Color.BLACK;
        } else {
            contrastComp = android.graphics.Color.WHITE;
        }
        return contrastComp;
    }

    /**
     * Paints one color cell, background first, then text in the color from getLabelColor. List
     * mode writes the display name, a sampleSeq above zero other than 10 writes the code, and
     * otherwise the detail block is written, with more lines when show_all_color_values is set.
     * The caller's paint keeps the style, typeface and size changes made here, and left is only
     * forwarded to drawWatermark.
     */
    public static void drawColorRow(Canvas canvas, RectF rect, Color color, Paint paint, int sampleSeq, float left, boolean isListMode) {
        Context context = ColorcatchApplication.getAppContext();
        Resources res = context.getResources();
        float padding = 10f;

        // look up the swatch color

        SwatchColor swatchColor = color.resolveSwatchColor();
        // A color that resolves to no swatch entry gets nothing drawn, not even a background.
        if (swatchColor == null) {
            return;
        }

        SwatchPage swatchPage = swatchColor.getPage();
        Swatch swatch = swatchPage.getSwatch();

        String textureName = swatchColor.getImageFileName();
        String workingTextureName = color.getTextureName();

        // setup for display
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
        Bitmap bitmap;
        InputStream inputStream;
        Paint textbgpaint;

        // display the swatch texture if we have one, otherwise just fill
        // swatch with background color
        if (StringChecks.isNotEmpty(textureName)) {
            try {
                // Paths starting with imports/textures/ are read from the app's files directory;
                // any other name is opened from the assets under FileUtils.getBasePath().
                if (textureName.startsWith("imports/textures/")) {
                    inputStream = new FileInputStream(new File(ColorcatchApplication.getAppContext().getFilesDir(), textureName));
                } else {
                    inputStream = ColorcatchApplication.getAppContext().getAssets().open(FileUtils.getBasePath() + textureName);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // REPEAT tiles the decoded image in both directions, so a texture smaller than the
                // cell covers it. Any exception while opening or drawing is caught, which leaves
                // the cell without a background while the text is still drawn on top.
                BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                textbgpaint = new Paint();
                textbgpaint.setAntiAlias(true);
                textbgpaint.setShader(bs);
                canvas.drawRoundRect(rect, 0f, 0f, textbgpaint);
            } catch (Exception ex) {
                // texture could not be loaded; no background is drawn
            }
        } else if (StringChecks.isNotEmpty(workingTextureName)) {
            try {
                if (workingTextureName.startsWith("imports/textures/")) {
                    inputStream = new FileInputStream(new File(ColorcatchApplication.getAppContext().getFilesDir(), workingTextureName));
                } else {
                    inputStream = ColorcatchApplication.getAppContext().getAssets().open(FileUtils.getBasePath() + workingTextureName);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                Drawable dTexture = new ColorTextureDrawable(bitmap, rect, 0f);
                // DST_OVER draws the swatch RGB behind the texture's pixels, so transparent parts
                // of the texture show the swatch color.
                dTexture.setColorFilter(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()), PorterDuff.Mode.DST_OVER);
                Bitmap newBitmap = BitmapUtils.drawableToBitmap(dTexture);
                canvas.drawBitmap(newBitmap, rect.left, rect.top, null);
            } catch (Exception ex) {
                // texture could not be loaded; no background is drawn
            }
        } else if (context.getPackageName().replace(".debug", "").contains("amefird")) {
            try {
                long swatchId = swatch.getServerId();
                InputStream input;
                // The swatch's server id is compared with an integer resource to choose between
                // the two bundled background images.
                if (swatchId == res.getInteger(R.integer.amefird_csi_colorwall)) {
                    input = context.getAssets().open(FileUtils.getBasePath() + "background_color_csi_full.png");
                } else {
                    input = context.getAssets().open(FileUtils.getBasePath() + "background_color_amefird_full.png");
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(input, null, options);
                Drawable dTexture = new ColorTextureDrawable(bitmap, rect, 0f);
                // MULTIPLY combines the background image's pixels with the swatch RGB, so the
                // image's light and dark areas are scaled by the color.
                dTexture.setColorFilter(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()), PorterDuff.Mode.MULTIPLY);
                Bitmap newBitmap = BitmapUtils.drawableToBitmap(dTexture);
                canvas.drawBitmap(newBitmap, rect.left, rect.top, null);
            } catch (Exception e) {
                // texture could not be loaded; no background is drawn
            }
        } else {
            paint.setARGB(255, swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue());
            canvas.drawRect(rect, paint);
        }

        paint.setColor(getLabelColor(color));

        // Write color details on top of the cell (if any)
        float textLeft = rect.left + padding;
        if (isListMode) {
            paint.setTextSize(15);
            // getFontMetrics(null) returns the recommended line spacing for the current size and
            // typeface; this method uses it as the line height throughout.
            float heightLetter = paint.getFontMetrics(null);
            float left_space = rect.bottom - rect.top;
            // Centers one line vertically. With a 40-pixel row and an 18-pixel line spacing, marge
            // is (40 + 18) / 2 = 29, so the baseline sits 27 pixels below the top after the
            // 2-pixel lift.
            float marge = (left_space + (int) heightLetter) / 2f;
            canvas.drawText(swatchColor.getDisplayName(), textLeft, rect.top + marge - 2f, paint);
        } else if (sampleSeq > 0 && sampleSeq != 10) {
            float offset = (rect.height() + paint.getFontMetrics(null)) / 2f - 2;
            canvas.drawText(swatchColor.getCode(), textLeft, rect.top + offset, paint);
        } else {
            // Each detail line advances textOffset by one line spacing, starting one spacing below
            // the top so the first baseline leaves room for the ascent.
            if (res.getBoolean(R.bool.show_all_color_values)) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // The first line is drawn bold and narrowed to 80 percent width at the caller's
                // text size. Names containing "corbusier" switch to the full name at 12 pixels and
                // 76 percent width instead of appending the plain name.
                paint.setTextScaleX(0.8f);
                float textOffset = paint.getFontMetrics(null);

                String text = swatchColor.getDisplayName();

                // names containing "corbusier" show the full name instead
                if (text.toLowerCase(Locale.US).contains("corbusier")) {
                    text = swatchColor.getFullName();
                    paint.setTextSize(12f);
                    paint.setTextScaleX(0.76f);
                } else if (swatchColor.getName() != null && !"".equals(swatchColor.getName()) && !context.getPackageName().contains("colourcreations")) {
                    text += " - " + swatchColor.getName();
                }

                canvas.drawText(text, textLeft, rect.top + textOffset, paint);

                // Scale, typeface and size are restored to plain 12-pixel text before the
                // remaining lines, so only the first line is bold or narrowed.
                paint.setTextScaleX(1f);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(12f);
                textOffset += paint.getFontMetrics(null);
                canvas.drawText(swatch.getName(), textLeft, rect.top + textOffset, paint);

                textOffset += paint.getFontMetrics(null);
                canvas.drawText("R : " + swatchColor.getRgbRed() + "   G : "
                        + swatchColor.getRgbGreen() + "   B : "
                        + swatchColor.getRgbBlue(), textLeft, rect.top
                        + textOffset, paint);

                if (res.getBoolean(R.bool.show_lab_values)) {
                    textOffset += paint.getFontMetrics(null);
                    text = "L : " + swatchColor.getLabL() + "   a: "
                            + swatchColor.getLabA() + "   b: "
                            + swatchColor.getLabB();
                    canvas.drawText(text, textLeft, rect.top + textOffset, paint);
                }

                // The four-value line is skipped when getExtraOne returns -10; any other value
                // prints all four extra fields.
                if (swatchColor.getExtraOne() != -10) {
                    textOffset += paint.getFontMetrics(null);
                    text = "C: " + swatchColor.getExtraOne() + "   M: "
                            + swatchColor.getExtraTwo() + "   Y: "
                            + swatchColor.getExtraThree() + "   K: "
                            + swatchColor.getExtraFour();
                    canvas.drawText(text, textLeft, rect.top + textOffset, paint);
                }

                // A sort order of zero suppresses this line; other values are printed after the
                // colorselect_lrv label.
                if (swatchColor.getSortOrder() != 0) {
                    textOffset += paint.getFontMetrics(null);
                    canvas.drawText(context.getString(R.string.colorselect_lrv) + ": " + swatchColor.getSortOrder(), textLeft, rect.top + textOffset, paint);
                }

                if (swatchPage.getPageNumberText() != null) {
                    textOffset += paint.getFontMetrics(null);
                    canvas.drawText(context.getString(R.string.colorselect_page) + swatchPage.getPageNumberText(), textLeft, rect.top + textOffset, paint);
                }

                // getCategory and getInappId are compared with "" through equals on the returned
                // value, so they must not return null here.
                if (!swatch.getCategory().equals("")) {
                    textOffset += paint.getFontMetrics(null);
                    canvas.drawText(context.getString(R.string.colorselect_rgb) + ":" + swatch.getCategory(), textLeft, rect.top + textOffset, paint);
                }
                if (!swatch.getInappId().equals("")) {
                    textOffset += paint.getFontMetrics(null);
                    canvas.drawText(context.getString(R.string.colorselect_cmyk) + ":" + swatch.getInappId(), textLeft, rect.top + textOffset, paint);
                }

                String comment = color.getNote();
                if (comment != null && !comment.isEmpty()) {
                    // Occurrences of "%@" in the note become "- ", and the note is wrapped at 80
                    // characters. A blank line separates it from the details, the first line
                    // carries the note label, and later lines are indented by the label's measured
                    // width so they align under the note text.
                    comment = comment.replace("%@", "- ");
                    String note_text = res.getString(R.string.global_note) + " ";
                    float widthNote = paint.measureText(note_text);
                    boolean addLabel = true;
                    List<String> strings = wrapText(comment, 80);
                    textOffset += paint.getFontMetrics(null) * 2f;
                    for (String s : strings) {
                        if (addLabel) {
                            canvas.drawText(note_text + s.trim(), textLeft, rect.top + textOffset, paint);
                            addLabel = false;
                        } else {
                            canvas.drawText(s.trim(), textLeft + widthNote, rect.top + textOffset, paint);
                        }
                        textOffset += paint.getFontMetrics(null);
                    }
                }
                // The watermark is placed in the bottom-right corner of the whole canvas, not
                // inside this cell.
                if (res.getBoolean(R.bool.show_watermark)) {
                    drawWatermark(canvas, res, left, rect);
                }
            } else {

                // The compact layout advances textOffset for the sort-order and page lines even
                // when they are not drawn, so the note always starts at the same height.
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                float textOffset = paint.getFontMetrics(null);
                String text = swatchColor.getDisplayName();
                if (text.toLowerCase(Locale.US).contains("corbusier")) {
                    text = swatchColor.getFullName();
                    paint.setTextScaleX(0.76f);
                } else if (StringChecks.isNotEmpty(swatchColor.getName()) && !context.getPackageName().contains("colourcreations")) {
                    text += " - " + swatchColor.getName();
                }
                canvas.drawText(text, textLeft, rect.top + textOffset, paint);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(12f);
                textOffset += paint.getFontMetrics(null);
                canvas.drawText(swatch.getName(), textLeft, rect.top + textOffset, paint);

                textOffset += paint.getFontMetrics(null);
                if (swatchColor.getSortOrder() != 0) {
                    canvas.drawText(context.getString(R.string.colorselect_lrv) + ": " + swatchColor.getSortOrder(), textLeft, rect.top + textOffset, paint);
                }

                textOffset += paint.getFontMetrics(null);
                if (swatchPage.getPageNumberText() != null) {
                    canvas.drawText(context.getString(R.string.colorselect_page) + swatchPage.getPageNumberText(), textLeft, rect.top + textOffset, paint);
                }

                String comment = color.getNote();
                if (comment != null && !comment.isEmpty()) {
                    comment = comment.replace("%@", "- ");
                    String note_text = context.getString(R.string.global_note) + " ";
                    float widthNote = paint.measureText(note_text);
                    boolean addLabel = true;
                    List<String> strings = wrapText(comment, 80);
                    textOffset += paint.getFontMetrics(null) * 2f;
                    for (String s : strings) {
                        if (addLabel) {
                            canvas.drawText(note_text + s.trim(), textLeft, rect.top + textOffset, paint);
                            addLabel = false;
                        } else {
                            canvas.drawText(s.trim(), textLeft + widthNote, rect.top + textOffset, paint);
                        }
                        textOffset += paint.getFontMetrics(null);
                    }
                }
                if (res.getBoolean(R.bool.show_watermark)) {
                    drawWatermark(canvas, res, left, rect);
                }
            }
        }
    }

    /**
     * Splits a note into lines of at most nbCharLimit characters, breaking before the last word
     * that would be cut. Text within the limit is returned as one untrimmed line. With a limit of
     * 10, "hello bigworld" takes "hello bigw", whose last piece "bigw" starts at index 6, so
     * "hello " is emitted and "bigworld" follows as the trimmed last line.
     */
    public static List<String> wrapText(String comment, int nbCharLimit) {
        List<String> result = new ArrayList<>();
        // Word breaks are runs of whitespace or the listed punctuation; the pieces between them
        // are the words.
        Pattern pattern = Pattern.compile("([.,!?:;'\"-]|\\s)+");
        if (comment.length() > nbCharLimit) {

            while (comment.length() > 0) {
                if (comment.length() > nbCharLimit) {
                    String tmp = comment.substring(0, nbCharLimit);
                    String[] split = TextUtils.split(tmp, pattern);
                    String to_keep = tmp.substring(0, tmp.lastIndexOf(split[split.length - 1]));
                    // A window with no break in it, such as a single word longer than the limit,
                    // is cut hard at the limit so the loop still makes progress.
                    if (to_keep.isEmpty()) {
                        to_keep = tmp;
                    }
                    result.add(to_keep);
                    comment = comment.replace(to_keep, "");
                } else {
                    result.add(comment.trim());
                    comment = "";
                }
            }
        } else {
            result.add(comment);
        }
        return result;
    }

    /**
     * Fills the rectangle opaquely with the swatch RGB. It uses a fresh paint without
     * anti-aliasing, so workPaint is left untouched.
     */
    public static void fillSwatch(Canvas canvas, RectF rect, SwatchColor color) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(255, color.getRgbRed(), color.getRgbGreen(), color.getRgbBlue());
        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    /**
     * Draws swatch colors as side-by-side vertical strips, or delegates to drawSwatchGrid for
     * sequences above 3. For sequence 0 each strip gets an equal share. For 1 to 3 the widths come
     * from getGridOffset in units of 1/63 of the width, and each of those rows sums to 63, so the
     * strips reach rect.right. With left 10 and right 640 a unit is 10 pixels, and sequence 1
     * starts with a 260-pixel strip.
     */
    public static void drawSwatchStrip(Canvas canvas, List<SwatchColor> colors, RectF rect, float left,
                                       float top, int sequence) {
        if (sequence > 3) {
            drawSwatchGrid(canvas, colors, rect, sequence);
        } else {
            int nb_color = colors.size();
            float div = sequence == 0 ? nb_color : 63f;
            float incr = (rect.right - left) / div;

            for (int i = 0; i < nb_color; i++) {
                float offset = left + incr * getGridOffset(i, sequence);
                tempRect.setEmpty();
                // The right edge goes one pixel past the next strip's start, so adjacent strips
                // overlap instead of leaving a fractional-pixel gap. left then moves to that
                // start.
                tempRect.set(left, top, offset + 1, top + rect.height());
                fillSwatch(canvas, tempRect, colors.get(i));
                left = offset;
            }
        }
    }

    /**
     * Lays out up to five colors in a square. Color 0 fills the left column, 60 percent wide, and
     * the rest share the right column or a bottom band depending on the sequence (4, 5 or 6). The
     * caller's rect is trimmed in place to a centered square, so it is changed after the call.
     */
    public static void drawSwatchGrid(Canvas canvas, List<SwatchColor> colors, RectF rect, int sequence) {

        float w = rect.width();
        float h = rect.height();

        // When the rect is wider than tall the sides are trimmed and w becomes the height.
        // Otherwise top and bottom are trimmed and w stays the width, so w is the square's side
        // either way.
        if (w > h) {
            float margin = (w - h) / 2f;
            rect.left += margin;
            rect.right -= margin;
            w = h;
        } else {
            float margin = (h - w) / 2f;
            rect.top += margin;
            rect.bottom -= margin;
        }

        float left = rect.left;
        // right is the edge of the left column at 0.6 of the side, and bottom is two thirds down,
        // where the bottom band starts for sequences 5 and 6.
        float right = left + w * 0.6f;
        float bottom = rect.top + (2f / 3f) * w;
        int nb_color = colors.size();
        tempRect.setEmpty();

        for (int i = 0; i < nb_color; i++) {
            if (i == 0) {
                tempRect.set(rect.left, rect.top, right, rect.top + rect.height());
            } else if (i == 4) {
                if (sequence == 5 || sequence == 6) {
                    tempRect.set(rect.left, bottom, rect.right, rect.bottom);
                } else {
                    tempRect.set(right, rect.top + w * 0.6f, rect.right, rect.bottom);
                }
            } else {
                // Sequence 4 stacks colors 1 to 3 in fifths of the side (0 to 0.2, 0.2 to 0.4, 0.4
                // to 0.6) and leaves 0.6 to the bottom for color 4. Sequence 5 uses steps of 2/9,
                // and its third step ends at 6/9, exactly at bottom.
                if (sequence == 4) {
                    tempRect.set(right, rect.top + w * ((i - 1) / 5f), rect.right, rect.top + w * (i / 5f));
                } else if (sequence == 5) {
                    tempRect.set(right, rect.top + (i - 1) * 2f / 9f * w, rect.right, rect.top + i * 2f / 9f * w);
                } else if (sequence == 6) {
                    // Sequence 6 gives color 1 the top 0.4 of the right column. It splits the area
                    // from 0.4 down to two thirds into two halves of 0.2 of the side each, for
                    // colors 2 and 3.
                    if (i == 1) {
                        tempRect.set(right, rect.top, rect.right, rect.top + w * 2 / 5f);
                    } else if (i == 2) {
                        tempRect.set(right, rect.top + 2f * w / 5f, right + 2f * w / 10f, bottom);
                    } else {
                        tempRect.set(right + 2f * w / 10f, rect.top + 2f * w / 5f, rect.right, bottom);
                    }
                }
            }
            SwatchColor color = colors.get(i);
            fillSwatch(canvas, tempRect, color);
        }
    }

    /**
     * Draws each newline-separated line with the first baseline at y, moving down one line spacing
     * per line.
     */
    public static void drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
        String[] lines = text.split("\n");
        for (String line : lines) {
            canvas.drawText(line, x, y, paint);
            y += paint.getFontMetrics(null);
        }
    }

    /**
     * Returns a strip width in 1/63 units for color index i of sequences 1 to 3, or 1 for sequence
     * 0. i must be 0 to 4 and sequence 0 to 3, otherwise the array lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getGridOffset(int i, int sequence) {
        int[][] grid = {
                // rows: sequence, columns: color index
                {1, 1, 1, 1, 1},
                {26, 9, 14, 5, 9},
                {26, 12, 2, 14, 9},
                {26, 16, 3, 6, 12}
        };

        return grid[sequence][i];
    }

    /**
     * Non-list mode uses the same sequence rule as drawColorRow: sequences above zero other than
     * 10 get the wide code layout, others the detailed list. A null bitmap is not saved, and a
     * saved bitmap is recycled right away.
     */
    public static void saveSampleImage(ColorSample colorSample, boolean listMode) {
        Bitmap b;
        if (!listMode) {
            if (colorSample.getSequence() > 0 && colorSample.getSequence() != 10) {
                b = createWideBitmap(colorSample);
            } else {
                b = createColorListBitmap(colorSample);
            }
        } else {
            b = createListBitmap(colorSample);
        }

        if (b != null) {
            FileUtils.saveImage(b, "color_sample_infos.png");
            BitmapUtils.recycleBitmap(b);
        }
    }

    public static void saveListSampleImage(ColorSample colorSample) {
        saveSampleImage(colorSample, true);
    }

    /**
     * Sequences above zero get the swatch layout instead. Otherwise the bitmap is 480 pixels wide
     * and sized for the colors that are non-null and resolve to a swatch entry. With 3 such
     * colors, 40-pixel rows, 10-pixel padding and a line spacing of 14, the height is 10 × 4 + 40
     * × 3 + 14 = 174.
     */
    public static Bitmap createListBitmap(ColorSample colorSample) {
        Bitmap result = null;
        if (colorSample.getSequence() > 0) {
            result = createSwatchBitmap(colorSample);
        } else {
            float rowPadding = 10f;
            float rowHeight = getRowHeight(colorSample, true);
            int nb_colors;
            float width = 480f;
            Paint paint = workPaint;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(android.graphics.Color.BLACK);
            paint.setTextSize(12f);
            float textoffset = paint.getFontMetrics(null);
            nb_colors = colorSample.getColors().size();
            for (Color color : colorSample.getColors()) {
                if (color == null) {
                    nb_colors--;
                    continue;
                }
                if (color.resolveSwatchColor() == null) {
                    nb_colors--;
                }
            }

            // Padding is counted once more than the rows, so there is a gap above the first row
            // and below the last, and one line spacing is added for the footer text.
            int height = (int) (rowPadding * (nb_colors + 1) + (rowHeight) * nb_colors + textoffset);
            result = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            canvas.drawColor(android.graphics.Color.WHITE); // fill world with white
            tempRect.setEmpty();

            List<Color> colors = colorSample.getColors();
            if (colors == null) {
                return null;
            }
            float curHeight = rowPadding;
            int pos = 1;
            for (Color color : colors) {
                if (color != null && color.resolveSwatchColor() != null) {
                    tempRect.set(rowPadding, curHeight, canvas.getWidth() - rowPadding, curHeight
                            + rowHeight);
                    drawColorCell(canvas, tempRect, color, workPaint,
                            colorSample.getSequence(), true);

                    // The position counts only the rows actually drawn.
                    if (pos < nb_colors) {
                        // curHeight is not advanced after the last drawn row; the footer is
                        // positioned from tempRect, which still holds that row.
                        curHeight = tempRect.bottom + rowPadding;
                    }
                    pos++;
                }
            }
            paint = workPaint;
            paint.setColor(android.graphics.Color.WHITE);
            // The white box clears from the last row's bottom to the bitmap's bottom, and the
            // footer text is then drawn one line spacing below that row.
            RectF r = tempRect;
            canvas.drawRect(r.left, r.bottom, canvas.getWidth() - rowPadding, canvas.getHeight(), paint);

            paint.setTextSize(12.0f);
            paint.setColor(android.graphics.Color.BLACK);

            Context context = ColorcatchApplication.getAppContext();
            String watermarkText = "\u00A9" + "12"
                    + context.getString(R.string.global_colorsample_email_subject, context.getString(R.string.app_name));
            canvas.drawText(watermarkText, r.left + rowPadding, r.bottom + paint.getFontMetrics(null), paint);
        }
        return result;
    }

    /**
     * Lays out a sample with an 80-pixel swatch band, then one 60-pixel-wide, 20-pixel-high
     * list-mode cell per color, on a 650-pixel-wide bitmap. With 5 colors and a line spacing of 14
     * the height is 20 + 30 × 5 + 14 = 184, plus 80 for the band, making 264. colors must hold at
     * least getColorCount non-null entries, since the loop indexes it by that count.
     */
    public static Bitmap createSwatchBitmap(ColorSample colorSample) {
        float width = 650;
        float rowPadding = 10;
        float rowHeight = 20;
        int seq = colorSample.getSequence();

        Paint paint = workPaint;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(12.0f);

        // need some extra room below
        float heightpadding = paint.getFontMetrics(null);
        int height = (int) (rowPadding * 2 + (rowHeight + rowPadding) * colorSample.getColorCount() + heightpadding);
        if (seq > 0) {
            height += 40 + 40;
        }

        Bitmap result = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawColor(android.graphics.Color.WHITE);

        float offsety = rowPadding;
        List<Color> colors = colorSample.getColors();

        if (colors == null || colors.isEmpty()) {
            return null;
        }

        // The band spans the width inside the padding from y 10 to 90; drawSwatchStrip receives
        // rowPadding as both its starting x and its top.
        if (colorSample.getSequence() > 0) {
            offsety += 80f;
            RectF rect = new RectF(rowPadding, rowPadding, canvas.getWidth()
                    - rowPadding, offsety);

            List<SwatchColor> swatchColors = colorSample.getSwatchColors();
            if (swatchColors == null || swatchColors.isEmpty()) {
                return null;
            }
            drawSwatchStrip(canvas, swatchColors, rect, rowPadding, rowPadding, seq);
        }
        offsety += rowPadding;

        tempRect.setEmpty();
        for (int i = 0; i < colorSample.getColorCount(); i++) {
            // x runs from 10 to 70, so each cell is 60 pixels wide regardless of the bitmap width.
            tempRect.set(rowPadding, offsety, 70, offsety + rowHeight);
            drawColorCell(canvas, tempRect, colors.get(i), workPaint, seq, true);
            offsety += rowHeight + rowPadding;
        }

        paint = workPaint;
        paint.setTextSize(12.0f);
        heightpadding = paint.getFontMetrics(null);

        // The footer's baseline is half a line spacing below the end of the last cell.
        tempRect.set(rowPadding, offsety + heightpadding / 2f, 70 + rowPadding, offsety + rowHeight + heightpadding);
        paint.setColor(android.graphics.Color.BLACK);
        Context context = ColorcatchApplication.getAppContext();
        String watermarkText = "\u00A9" + "12"
                + context.getString(R.string.global_colorsample_email_subject, context.getString(R.string.app_name));
        canvas.drawText(watermarkText, tempRect.left, tempRect.top, paint);
        return result;
    }

    /**
     * Builds the detailed list: a 480-pixel transparent bitmap with one getRowHeight(false) row
     * plus 10 pixels of padding per resolving color. When show_tech_limit_in_email is set, it also
     * reserves room for the wrapped limitation note at 11 pixels. With both height flags on each
     * row takes 270 + 10 = 280, so two colors need 560 pixels before the note. Returns null when
     * no color resolves, and every entry of getColors must be non-null.
     */
    public static Bitmap createColorListBitmap(ColorSample colorSample) {
        Bitmap result = null;

        Context context = ColorcatchApplication.getAppContext();
        Resources res = context.getResources();

        List<String> notes = new ArrayList<>();
        int bitmapHeight = 0;
        float rowPadding = 10f;
        float rowHeight = getRowHeight(colorSample, false);
        int width = 480;
        Paint paint = workPaint;
        paint.reset();
        paint.setAntiAlias(false);
        paint.setColor(android.graphics.Color.BLACK);

        boolean show_note = res.getBoolean(R.bool.show_tech_limit_in_email);
        int nb_colors = colorSample.getColorCount();

        int seq = colorSample.getSequence();

        // if empty colors in sample
        for (Color color : colorSample.getColors()) {
            // Counts only colors that resolve to a swatch entry. The loop below visits every
            // position and skips the colors that do not resolve.
            if (color.resolveSwatchColor() == null) {
                nb_colors--;
            }
        }

        if (nb_colors > 0) {

            bitmapHeight += (rowHeight + rowPadding) * nb_colors;

            if (show_note) {
                notes = wrapText(context.getString(R.string.colorselect_technical_limitations), 80);
                paint.setTextSize(11f);
                // The text size is set to 11 before measuring so the reserved height matches the
                // size the note is drawn with.
                bitmapHeight += (int) (paint.getFontMetrics(null) * notes.size());
            }

            result = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            canvas.drawColor(android.graphics.Color.TRANSPARENT);
            float offsety = 0f;
            RectF rect = new RectF();

            // A 1-pixel stroke in Paint's default black outlines each row after its content is
            // drawn. The row is inset by one pixel so the outline stays inside the bitmap.
            Paint filterpaint = new Paint();
            filterpaint.setAntiAlias(true);
            filterpaint.setStrokeWidth(1);
            filterpaint.setStyle(Paint.Style.STROKE);
            for (int i = 1; i <= colorSample.getColorCount(); i++) {
                // Colors are fetched by 1-based position, so rows follow the sample's position
                // order rather than list order.
                Color color = colorSample.getColorByPosition(i);
                if (color.resolveSwatchColor() != null) {
                    rect.set(1f, offsety + 1f, canvas.getWidth() - 1f, offsety
                            + rowHeight - 1f);
                    // With the watermark flag on, the row's right edge is passed as left;
                    // otherwise -1000f, the same value drawColorCell passes.
                    float colorWidth = -1000f;
                    if (res.getBoolean(R.bool.show_watermark)) {
                        colorWidth = rect.right;
                    }
                    paint = workPaint;
                    paint.setTextSize(14f);

                    drawColorRow(canvas, rect, color, paint, seq, colorWidth, false);
                    canvas.drawRect(rect, filterpaint);

                    offsety += rowHeight + rowPadding;
                }
            }

            // technical limitations note below the colors
            if (res.getBoolean(R.bool.show_tech_limit_in_email)) {
                paint = workPaint;
                paint.setColor(android.graphics.Color.WHITE);

                rect.set(20, offsety - rowPadding, canvas.getWidth() - 20, canvas.getHeight() - 2);
                canvas.drawRect(rect, paint);

                paint.setTextSize(11f);
                paint.setColor(android.graphics.Color.BLACK);
                for (String note : notes) {
                    int offset = result.getWidth() / 2 - (int) paint.measureText(note) / 2;
                    canvas.drawText(note, offset, offsety - rowPadding + paint.getFontMetrics(null), paint);
                    offsety += paint.getFontMetrics(null);
                }
            }
        }
        return result;
    }

    /**
     * Builds the wide layout: a 670-pixel transparent bitmap, a 280-pixel swatch band when the
     * sequence is above zero, then one 60-pixel-high cell per color showing only its code. The
     * height is 40 + 80 per color, plus 280 for the band; with 3 colors and a band that is 600.
     */
    public static Bitmap createWideBitmap(ColorSample colorSample) {
        float width = 670f;
        float rowPadding = 20f;
        float rowHeight = 60f;

        float offsety = rowPadding;

        Bitmap result = null;
        int height = (int) (rowPadding * 2 + (rowHeight + rowPadding) * colorSample.getColorCount());
        if (colorSample.getSequence() > 0) {
            height += 40 + 240;
        }

        result = Bitmap.createBitmap((int) width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawColor(android.graphics.Color.TRANSPARENT); // trans fill the world

        Paint paint = workPaint;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(android.graphics.Color.BLACK);

        List<Color> colors = colorSample.getColors();
        if (colors == null) {
            return null;
        }
        if (colorSample.getSequence() > 0) {
            offsety += 240 + 40;
            // The band runs from (20, 20) to (650, 300), ending where offsety now stands.
            RectF rect = new RectF(rowPadding, rowPadding, canvas.getWidth()
                    - 40 + rowPadding, offsety);

            List<SwatchColor> swatchColors = colorSample.getSwatchColors();
            if (swatchColors == null || swatchColors.isEmpty()) {
                return null;
            }
            drawSwatchStrip(canvas, swatchColors, rect, rowPadding, rowPadding, colorSample.getSequence());
        }
        offsety += rowPadding;

        tempRect.setEmpty();

        float possibleWidth = 0;
        float curWidth = 0;
        paint.setTextSize(16);
        // all cells take the width of the widest color code
        for (Color color : colors) {
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
                String text = swatchColor.getCode();
                // The width is measured at size 16, the same paint size drawColorRow uses for the
                // code, and includes padding on both sides. Cells start at x 20, so a 100-pixel
                // code gives a right edge of 140, and the text, which starts 10 pixels into the
                // cell, ends 10 pixels before that edge.
                curWidth = rowPadding + workPaint.measureText(text);
                curWidth += rowPadding;
                if (curWidth > possibleWidth) {
                    possibleWidth = curWidth;
                }
            }
        }
        curWidth = possibleWidth;
        // Every color advances offsety, including those that resolve to no swatch entry;
        // drawColorRow draws nothing for them, so they leave an empty slot.
        for (Color color : colors) {
            tempRect.set(rowPadding, offsety, curWidth, offsety + rowHeight);
            drawColorCell(canvas, tempRect, color, workPaint,
                    colorSample.getSequence(), false);
            offsety += rowHeight + rowPadding;
        }

        return result;
    }

    /**
     * Scales the logo to email_color_logo_size wide, keeping its aspect ratio, and draws it in the
     * bottom-right corner of the whole canvas, inset by watermark_padding_in_image. The drawable
     * is decoded as if it were 240 dpi and scaled to the device density, and its alpha comes from
     * an integer resource. A decoded 300 × 150 logo with a size of 100 gives ratio 3 and a 100 ×
     * 50 image.
     */
    public static void drawWatermark(Canvas canvas, Resources res, float left, RectF rect) {
        int size = (int) res.getDimension(R.dimen.email_color_logo_size);
        int offsetlogo = (int) res.getDimension(R.dimen.watermark_padding_in_image);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inDensity = 240;
        options.inTargetDensity = res.getDisplayMetrics().densityDpi;

        Bitmap bgTemp = BitmapFactory.decodeResource(res, R.drawable.logo_watermark, options);
        float ratio = (float) bgTemp.getWidth() / (float) size;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setAlpha(res.getInteger(R.integer.photo_watermark_tranparency));

        int newWidth = (int) (bgTemp.getWidth() / ratio);
        int newHeight = (int) (bgTemp.getHeight() / ratio);
        Bitmap resized = BitmapUtils.fitWithin(bgTemp, newWidth, newHeight);
        Rect srcRect = new Rect(0, 0, resized.getWidth(), resized.getHeight());
        RectF rectb = new RectF(canvas.getWidth() - resized.getWidth()
                - offsetlogo, canvas.getHeight() - resized.getHeight()
                - offsetlogo, canvas.getWidth() - offsetlogo,
                canvas.getHeight() - offsetlogo);
        canvas.drawBitmap(resized, srcRect, rectb, p);
        // The resized copy is recycled after drawing since it is needed only for this call.
        BitmapUtils.recycleBitmap(resized);
    }

    /**
     * Walks a view tree depth-first to release drawing references. Backgrounds lose their
     * callback, image views lose their drawable and animation, and flippers stop their animation.
     * Children of ordinary groups are processed before the group is emptied with removeAllViews.
     */
    public static void recycleViews(View v) {
        if (v != null) {
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
            }

            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.clearAnimation();
                iv.setImageDrawable(null);
            }

            if (v instanceof ViewFlipper) {
                ViewFlipper vf = (ViewFlipper) v;
                vf.clearAnimation();
            }

            // AdapterView is excluded here because its removeAllViews throws
            // UnsupportedOperationException; its children are visited in the branch below but stay
            // attached.
            if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    recycleViews(((ViewGroup) v).getChildAt(i));
                }

                if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView)) {
                    ((ViewGroup) v).removeAllViews();
                }
            } else if (v instanceof AdapterView) {
                for (int i = 0; i < ((AdapterView) v).getChildCount(); i++) {
                    for (int j = 0; j < ((AdapterView) v).getChildCount(); j++) {
                        recycleViews(((AdapterView) v).getChildAt(i));
                    }
                }
            }
        }
    }
}
