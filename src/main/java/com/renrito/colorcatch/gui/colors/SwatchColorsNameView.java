/*
 * Draws a swatch page's title and, below it, each color's code in a column picked by the color's
 * position. setSwatchPage stores the page's colors, records the width of the longest code and
 * invalidates. onDraw divides the view width into equal columns, and when the longest code does
 * not fit a column it moves odd positions up one line. onMeasure fixes the height at the lower
 * text line plus two pixels.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.davies_colorgram.R;

import java.util.List;

import unnamed.ColorScale;

public class SwatchColorsNameView extends View {

    public List<SwatchColor> swatchColors;

    public Paint paint;
    public Paint boldPaint;
    /**
     * Line spacing of the 10dp paint as returned by getFontMetrics(null); the codes' lower
     * baseline is twice this value.
     */
    public float lineSpacing;

    public String currentName;
    public float maxNameWidth;
    public float leftPadding;
    public float innerPadding;
    /**
     * Line spacing of the 9dp bold paint, used directly as the title's baseline.
     */
    public float boldBaseline;
    public float secondRowY;

    public SwatchColorsNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        leftPadding = ColorScale.dpToPx(8.0F);
        innerPadding = ColorScale.dpToPx(3.0F);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorOnSurface, getContext().getTheme()));
        paint.setAntiAlias(true);
        paint.setTextSize(ColorScale.dpToPx(10.0F));
        paint.setTypeface(Typeface.DEFAULT);

        lineSpacing = paint.getFontMetrics(null);
        secondRowY = lineSpacing * 2;

        boldPaint = new Paint();
        boldPaint.setColor(getResources().getColor(R.color.colorOnSurface, getContext().getTheme()));
        boldPaint.setAntiAlias(true);
        boldPaint.setTextSize(ColorScale.dpToPx(9.0F));
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);

        boldBaseline = boldPaint.getFontMetrics(null);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (swatchColors == null || swatchColors.isEmpty() || paint == null) {
            return;
        }

        final SwatchPage p = swatchColors.get(0).getPage();

        // Draw the page name
        if (p.getPageName() != null) {
            canvas.drawText(p.getPageName(), leftPadding, boldBaseline, boldPaint);
        } else {
            canvas.drawText(p.getTitle(), leftPadding, boldBaseline, boldPaint);
        }

        // Integer division: a 1000px view with 7 colors gives 142px columns, so each code starts
        // near position × 142.
        final int columnSize = getWidth() / p.getNumberOfColors();
        if (currentName == null) {
            currentName = "";
        }

        // Staggering starts when the widest code leaves less than 10px of slack, for example a
        // 140px code in a 142px column.
        final boolean twoLines = maxNameWidth > columnSize - 10.0F;

        for (SwatchColor current : swatchColors) {

            // Display the color name

            final String colorString = current.getCode();
            final int positionX = current.getPosition();

            // Determine if the string must be printed on the second row
            final boolean secondRow = twoLines && positionX % 2 != 0;

            // Column 0 starts at the 8dp left padding; every later column starts 3dp past its
            // column edge.
            final float x = positionX * columnSize + (positionX == 0 ? leftPadding : innerPadding);
            // In staggered mode odd positions sit one line higher, at lineSpacing; all other codes
            // use secondRowY.
            final float y = (!twoLines || !secondRow ? secondRowY : lineSpacing);

            canvas.drawText(colorString, x, y, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set the dimension to the second row of text
        final int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        // The height is the lower baseline plus 2px after truncation, so a secondRowY of 28.4
        // gives 30px; the parent's width size is kept as an exact spec.
        final int height = MeasureSpec.makeMeasureSpec((int) secondRowY + 2, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
    }

    public void setSwatchPage(SwatchPage page) {
        swatchColors = page.getSwatchColors();

        for (SwatchColor current : swatchColors) {
            // Keep the longest code seen so far and measure its width
            if (currentName == null || current.getCode().length() > currentName.length()) {
                currentName = current.getCode();
                maxNameWidth = paint.measureText(currentName);
            }
        }
        invalidate();
    }
}
