/*
 * Draws the colors of a ColorSample as rounded swatch cells, either in a horizontal row
 * (layoutMode 1) or a vertical column (layoutMode 2). Samples whose harmony matches one fixed
 * entry get a strip-and-list layout instead. setSample loads the colors and adjusts the selection.
 * onDraw keeps only the non-empty colors in visibleColors and swatches, lays out cells from the
 * size stored by onSizeChanged, and paints each cell with drawSwatch. onTouchEvent maps the touch
 * x to a one-based swatch number over those visible colors. It marks the swatch pressed on down
 * and selected on up, then notifies the listener.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ColorScale;
import unnamed.ColorSampleRenderer;
import unnamed.ColorTextureDrawable;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.StringChecks;
import unnamed.BitmapUtils;
import unnamed.ColorDeviceSupport;

public class ColorSampleView extends View {
	/**
	 * Receives the one-based number of the swatch on which a touch was released.
	 */
	public static interface OnColorSampleViewListener {
		void onColorSelected( int colorNumber );
	}

	/**
	 * Shared by drawSwatch and onDraw, so style, color, text scale and stroke width carry over
	 * from one drawing step to the next; each step sets what it relies on.
	 */
	public Paint    paint;
	/**
	 * Passed to drawSwatch as the right-aligned tint label only when exactly one color is drawn;
	 * setSample clears it and the special layouts overwrite it with the last resolved code.
	 */
	public String   singleColorLabel;
	/**
	 * Set by setSample, together with specialCount, when the sample's harmony equals the fixed
	 * harmony entry; it then holds the sample's sequence number.
	 */
	public boolean  isSpecialSample;
	public int      specialCount;
	public Bitmap   brushOnBlack;
	public Bitmap   brushOnWhite;
	public Bitmap   logoOnBlack;
	public Bitmap   logoOnWhite;
	public Rect     brushSrcRect;
	public Rect     logoSrcRect;
	public boolean  showBrush;
	public boolean  showLabelFlag;
	public boolean  showLogo;
	public boolean  showOutline;
	public boolean  selectable;
	public boolean  locked;

	public float    cornerRadius;
	public float    strokeWidth;
	public float    brushInsetBottom;
	public float    logoInsetBottom;
	public float    logoInsetTop;
	public float    brushSize;
	public float    logoInsetRight;
	public float    logoWidth;

	public float    columnWidth;
	public float    labColumnWidth;

	public float    horizontalPadding;
	public float    verticalPadding;
	public float    swatchSpacing;

	public float    textSize;

	/**
	 * One-based number of the selected swatch, drawn outlined; 0 matches no cell.
	 */
	public int      selectedIndex;
	/**
	 * One-based number of the swatch under a finger, drawn shaded; 0 matches no cell.
	 */
	public int      pressedIndex;

	/**
	 * Pixel size stored by onSizeChanged; onDraw lays cells out from it, so it is 0 until the
	 * first layout.
	 */
	public int      height;
	public int      width;

	/**
	 * 1 lays cells out in a row and 2 in a column; onDraw resets any other value to 1.
	 */
	public int  layoutMode;
	/**
	 * Every color of the sample in position order, empty ones included; visibleColors is rebuilt
	 * from it on each draw.
	 */
	public List < Color > colors;
	public List < Color > visibleColors;
	public List < SwatchColor > swatches;

	/**
	 * Reused for each cell, so onDraw allocates no rectangles while drawing.
	 */
	public RectF    cellRect;
	public RectF    scratchRect;

	public OnColorSampleViewListener listener;

	public ColorSampleView( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	/**
	 * Sets defaults in pixels converted from dp: corners 10dp, stroke 2dp, vertical padding and
	 * spacing equal to the stroke, and horizontal padding equal to the 4dp logo inset. XML
	 * attributes read afterwards can override them.
	 */
	public final void initialize( Context context ) {
		layoutMode = 1;
		showLogo = false;
		showBrush = false;
		showLabelFlag = false;
		showOutline = false;
		selectable = false;
		locked = false;

		cornerRadius = ColorScale.dpToPx( 10 );
		strokeWidth = ColorScale.dpToPx( 2 );

		brushInsetBottom = ColorScale.dpToPx( 3 );
		logoInsetBottom = ColorScale.dpToPx( 4 );
		logoInsetTop = ColorScale.dpToPx( 21 );
		brushSize = ColorScale.dpToPx( 22 );
		logoInsetRight = ColorScale.dpToPx( 25 );

		logoWidth = ColorScale.dpToPx( 45 );

		columnWidth = ColorScale.dpToPx( 55 );
		labColumnWidth = ColorScale.dpToPx( 65 );

		verticalPadding = strokeWidth;
		horizontalPadding = logoInsetBottom;
		swatchSpacing = strokeWidth;

		textSize = ColorScale.dpToPx( 13 );

		// Text is 13dp, or 15dp on tablets; the low-density check runs last, so 120 dpi or below
		// always gives 11dp.
		if ( getResources().getBoolean( R.bool.is_tablet ) )
			textSize = ColorScale.dpToPx( 15 );
		if ( getResources().getDisplayMetrics().densityDpi <= 120 )
			textSize = ColorScale.dpToPx( 11 );

		selectedIndex = 0;
		pressedIndex = 0;

		colors = new ArrayList< Color >( 5 );
		cellRect = new RectF();
		scratchRect = new RectF();

		paint = new Paint();
		paint.setAntiAlias( true );

		// Icons are decoded once per view; both source rectangles span the whole on-black bitmap
		// and are used for the on-white variants too.
		brushOnBlack = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_paintbrush_onblack );
		brushOnWhite = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_paintbrush_onwhite );
		logoOnBlack = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_colorcatch_on_black );
		logoOnWhite = BitmapFactory.decodeResource( context.getResources(), R.drawable.ic_colorcatch_on_white );

		brushSrcRect = new Rect( 0, 0, brushOnBlack.getWidth(), brushOnBlack.getHeight() );
		logoSrcRect = new Rect( 0, 0, logoOnBlack.getWidth(), logoOnBlack.getHeight() );

		visibleColors = new ArrayList< Color >();
		swatches = new ArrayList< SwatchColor >();
	}

	public ColorSampleView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		// initialize must run first so that attributes absent from the XML keep its defaults.
		initialize( context );
		readAttributes( context, attrs, defStyle );
	}

	public final void readAttributes( Context context, AttributeSet attrs, int defStyle ) {
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.ColorSampleView, defStyle, 0 );

		// The indices refer to positions in the R.styleable.ColorSampleView array and must change
		// with it.
		layoutMode = a.getInt( 10, layoutMode );
		showLogo = a.getBoolean( 6, showLogo );
		showBrush = a.getBoolean( 7, showBrush );
		showLabelFlag = a.getBoolean( 2, showLabelFlag );
		showOutline = a.getBoolean( 1, showOutline );
		cornerRadius = a.getDimension( 5, cornerRadius );
		verticalPadding = a.getDimension( 8, verticalPadding );
		horizontalPadding = a.getDimension( 4, horizontalPadding );
		swatchSpacing = a.getDimension( 3, swatchSpacing );
		selectable = a.getBoolean( 9, selectable );

		// Returns the TypedArray to the system; it must not be used after this.
		a.recycle();
	}

	/**
	 * Once locked, touches are ignored, and a mode-1 special sample is drawn as one strip; nothing
	 * in this class resets the flag.
	 */
	public void lock() {
		this.locked = true;
	}

	/**
	 * Picks the background in order: an image file tiled from the assets; a texture name read from
	 * the files directory or the assets, with the swatch color behind it; for a package name
	 * containing a fixed substring, a background image multiplied by the swatch color; otherwise a
	 * plain fill. Any loading failure skips only the background. Text, shading, outline and icons
	 * are still drawn.
	 */
	public final void drawSwatch( Canvas canvas, RectF rect, Color color, boolean outlined, boolean shaded, String tintLabelText ) {
		if ( color == null )
			return;

		// Without a resolved swatch nothing is drawn, not even the outline.
		SwatchColor swatch = color.resolveSwatchColor();
		if (swatch == null) return;

		String textureFile = swatch.getImageFileName();
		String preloadedTexturePath = color.getTextureName();

		if ( StringChecks.isNotEmpty( textureFile ) ) {
			try {
				InputStream inputStream = getContext().getAssets().open( FileUtils.getBasePath()+textureFile );
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap textureBitmap = BitmapFactory.decodeStream( inputStream, null, options );
				// REPEAT on both axes tiles the texture across the whole cell.
				Shader shader = new BitmapShader( textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
				Paint paint = new Paint();
				paint.setAntiAlias( true );
				paint.setShader( shader );
				canvas.drawRoundRect( rect, cornerRadius, cornerRadius, paint );
			} catch ( Exception e ) {
			}
		} else if ( StringChecks.isNotEmpty( preloadedTexturePath ) ) {
			try {
				// Imported textures live in the app's files directory, bundled ones in the assets
				InputStream inputStream = preloadedTexturePath.startsWith( "imports/textures/" ) ? new FileInputStream( new File( ColorcatchApplication.getAppContext().getFilesDir(), preloadedTexturePath ) ) : getContext().getAssets().open( FileUtils.getBasePath() + preloadedTexturePath );
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap textureBitmap = BitmapFactory.decodeStream( inputStream, null, options );

				Drawable drawable = new ColorTextureDrawable( textureBitmap, rect, cornerRadius );
				// DST_OVER paints the swatch color behind the texture, so transparent texture
				// pixels show the color.
				drawable.setColorFilter( android.graphics.Color.rgb( swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue() ), PorterDuff.Mode.DST_OVER );

				canvas.drawBitmap( BitmapUtils.drawableToBitmap( drawable ), rect.left, rect.top, null );
			} catch ( Exception e ) {
			}
		} else {
			if ( getContext().getPackageName().contains( "amefird" ) ) {
				try {
					InputStream inputStream;

					if ( swatch.getPage().getSwatch().getServerId() == getContext().getResources().getInteger( R.integer.amefird_csi_colorwall ) ) {
						inputStream = getContext().getAssets().open( FileUtils.getBasePath() + "background_color_csi_full.png" );
					} else {
						inputStream = getContext().getAssets().open( FileUtils.getBasePath() + "background_color_amefird_full.png" );
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// The image is treated as 160 dpi and scaled to the screen density; on a 320
					// dpi screen it decodes at twice its pixel size.
					options.inScaled = true;
					options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
					options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
					Bitmap textureBitmap = BitmapFactory.decodeStream( inputStream, null, options );

					Drawable drawable = new ColorTextureDrawable( textureBitmap, rect, cornerRadius );
					// MULTIPLY tints the neutral background image with the swatch's RGB values.
					drawable.setColorFilter( android.graphics.Color.rgb( swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue() ), PorterDuff.Mode.MULTIPLY );

					canvas.drawBitmap( BitmapUtils.drawableToBitmap( drawable ), rect.left, rect.top, null );
				} catch ( Exception e ) {
				}
			} else {
				paint.setStyle( Paint.Style.FILL );
				paint.setARGB( 255, swatch.getRgbRed(), swatch.getRgbGreen(), swatch.getRgbBlue() );
				canvas.drawRoundRect( rect, cornerRadius, cornerRadius, paint );
			}
		}

		// The text scale is reset because an earlier cell may have condensed it on the shared
		// paint.
		paint.setColor( ColorSampleRenderer.getLabelColor( color ) );
		paint.setTextScaleX( 1f );
		// The recommended line spacing serves as the line height for every text row below.
		float textHeight = paint.getFontMetrics( null );

		String label = swatch.getDisplayName();

		// Fall back to the short code when the display name does not fit
		if ( paint.measureText( label ) > rect.width() - 14.0F ) {
			label = swatch.getCode();
		}

		// In the column layout, the first line is the label and the color values follow below it
		// in side-by-side columns.
		if ( layoutMode == 2 ) {
			if ( !( swatch.getName() == null || swatch.getName().equals( "" ) ) ) {
				if ( swatch.getDisplayName().toLowerCase( Locale.US ).contains( "corbusier" ) ) {
					label = swatch.getFullName();
				} else if ( !getContext().getPackageName().contains( "colourcreations" ) ) {
					label = label + " - " + swatch.getName();
				}
				// The text is condensed to leave 12 px on each side: in a 200 px cell, a 250 px
				// label gets a scale of 176/250 ≈ 0.70.
				if ( rect.width() - paint.measureText( label ) < 24.0F ) {
					paint.setTextScaleX( ( rect.width() - 24.0F ) / paint.measureText( label ) );
				}
			}

			canvas.drawText( label, rect.left + 12.0F, rect.top + textHeight, paint );

			// Columns start 12 px in, on the second text line; each column moves baseX right by
			// its width so the next column follows.
			float baseX = rect.left + 12.0F;
			float textY = rect.top + 2 * textHeight;

			if ( getResources().getBoolean( R.bool.show_all_color_values ) ) {
				ColorSampleRenderer.drawMultilineText( canvas, "R: " + swatch.getRgbRed() + "\nG: " + swatch.getRgbGreen() + "\nB: " + swatch.getRgbBlue(), baseX, textY, paint );
				baseX += columnWidth;

				if ( getResources().getBoolean( R.bool.show_lab_values ) ) {
					ColorSampleRenderer.drawMultilineText( canvas, "L: " + String.format( Locale.US, "%.2f", swatch.getLabL() ) + "\na: " + String.format( Locale.US, "%.2f", swatch.getLabA() ) + "\nb: " + String.format( Locale.US, "%.2f", swatch.getLabB() ), baseX, textY, paint );
					baseX += labColumnWidth;
				}

				// A value of -10 skips the four-value column.
				if ( swatch.getExtraOne() != -10 ) {
					ColorSampleRenderer.drawMultilineText( canvas, "C: " + swatch.getExtraOne() + "\nM: " + swatch.getExtraTwo() + "\nY: " + swatch.getExtraThree() + "\nK: " + swatch.getExtraFour(), baseX, textY, paint );
					baseX += columnWidth;
				}
			}

			// The sort order is printed under the LRV label at the current baseX, so it follows
			// the value columns; the page line comes one text row below it.
			if ( swatch.getSortOrder() != 0 && getResources().getBoolean( R.bool.show_lrv_values ) ) {
				canvas.drawText( getContext().getString( R.string.colorselect_lrv ) + ": " + swatch.getSortOrder(), baseX, textY, paint );
				textY += textHeight;
			}

			if ( swatch.getPage().getPageNumber() != null ) {
				canvas.drawText( getContext().getString( R.string.colorselect_page ) + swatch.getPage().getPageNumber(), baseX, textY, paint );
			}
		} else {
			// Three cases: with more than 14 px to spare the label is centered; if condensing to
			// the width minus 14 px keeps more than 0.7 of its width it is condensed; otherwise
			// only a prefix is drawn. In a 100 px cell, a 120 px label condenses (86/120 ≈ 0.72),
			// while a 150 px label does not (0.57).
			if ( rect.width() - paint.measureText( label ) > 14.0F ) {
				// The full name replaces the label only if it also fits with the 14 px margin.
				if ( swatch.getDisplayName().toLowerCase( Locale.US ).contains( "corbusier" ) && rect.width() - paint.measureText( swatch.getFullName() ) > 14.0F ) {
					label = swatch.getFullName();
				}

				canvas.drawText( label, rect.left + ( rect.width() - paint.measureText( label ) ) / 2, rect.top + textHeight, paint );
			} else if ( ( rect.width() - 14.0F ) / paint.measureText( label ) > 0.7D ) {
				paint.setTextScaleX( ( rect.width() - 14.0F ) / paint.measureText( label ) );
				canvas.drawText( label, rect.left + 7.0F, rect.top + textHeight, paint );
			} else {
				// Too wide even when condensed: keep at most the first twelve characters
				int labelPrefixLength = label.length() < 12 ? label.length() : 12;
				String abbreviatedLabel = label.substring( 0, labelPrefixLength );
				// The prefix is scaled to exactly the width minus 14 px, so a short prefix can get
				// a scale above 1 and be stretched.
				paint.setTextScaleX( ( rect.width() - 14.0F ) / paint.measureText( abbreviatedLabel ) );
				canvas.drawText( abbreviatedLabel, rect.left + 7.0F, rect.top + textHeight, paint );
			}
		}

		// Drawn right-aligned with a 12 px margin on the same line as the label.
		if ( tintLabelText != null && !tintLabelText.equals( "" ) ) {
			canvas.drawText( tintLabelText, rect.right - 12.0F - paint.measureText( tintLabelText ), rect.top + textHeight, paint );
		}

		// Semi-transparent black (alpha 100) darkens the pressed cell.
		if ( shaded ) {
			paint.setARGB( 100, 0, 0, 0 );
			canvas.drawRoundRect( rect, cornerRadius, cornerRadius, paint );
		}

		// Leaves the shared paint in STROKE style; the plain-fill branch sets FILL again before it
		// next fills.
		if ( outlined ) {
			paint.setARGB( 255, 0, 0, 0 );
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( strokeWidth );
			canvas.drawRoundRect( rect, cornerRadius, cornerRadius, paint );
		}

		// A bleach value above 35 selects the on-white icon; the brush sits in the bottom-right
		// corner, inset by the stroke width and brushInsetBottom.
		if ( showBrush ) {
			if ( color.getBleach() > 35D ) {
				scratchRect.set( rect.right - brushSize, rect.bottom - brushSize, rect.right - strokeWidth, rect.bottom - brushInsetBottom );
				canvas.drawBitmap( brushOnWhite, brushSrcRect, scratchRect, paint );
			} else {
				scratchRect.set( rect.right - brushSize, rect.bottom - brushSize, rect.right - strokeWidth, rect.bottom - brushInsetBottom );
				canvas.drawBitmap( brushOnBlack, brushSrcRect, scratchRect, paint );
			}
		}

		if ( showLogo ) {
			if ( color.getBleach() > 35D ) {
				scratchRect.set( rect.right - logoWidth, rect.bottom - logoInsetTop, rect.right - logoInsetRight, rect.bottom - logoInsetBottom );
				canvas.drawBitmap( logoOnWhite, logoSrcRect, scratchRect, paint );
			} else {
				scratchRect.set( rect.right - logoWidth, rect.bottom - logoInsetTop, rect.right - logoInsetRight, rect.bottom - logoInsetBottom );
				canvas.drawBitmap( logoOnBlack, logoSrcRect, scratchRect, paint );
			}
		}
	}

	/**
	 * Returns the resulting selectedIndex. Colors are read at positions 1 through the count. When
	 * the view is selectable, a selection of 0 or beyond the count moves to the last color: with 3
	 * colors, 5 becomes 3. With no colors the selection becomes 1.
	 */
	public int setSample( ColorSample colorSample ) {
		isSpecialSample = false;
		specialCount = 0;

		if ( HarmonyPalettes.harmonyNames[12].equals( colorSample.getHarmony() ) ) {
			isSpecialSample = true;
			specialCount = colorSample.getSequence();
		}

		colors.clear();
		singleColorLabel = null;

		int colorCount = colorSample.getColorCount();

		for ( int i = 1; i <= colorCount; i++ ) {
			colors.add( colorSample.getColorByPosition( i ) );
		}

		if ( selectable ) {
			if ( colorCount > 0 && ( selectedIndex > colorCount || selectedIndex == 0 ) ) {
				selectedIndex = colorCount;
				invalidate();
				return selectedIndex;
			} else if ( colorCount == 0 ) {
				selectedIndex = 1;
			}
		}

		invalidate();
		return selectedIndex;
	}

	@Override
	public void onDraw( Canvas canvas ) {
		paint.setTextSize( textSize );

		// Rebuilt on every draw; swatches can be shorter than visibleColors when a color resolves
		// to no swatch.
		visibleColors.clear();
		swatches.clear();

		for ( Color currentColor : colors ) {
			if ( !currentColor.isEmpty() ) {
				visibleColors.add( currentColor );
				SwatchColor resolvedSwatch = currentColor.resolveSwatchColor();
				if ( resolvedSwatch != null ) {
					swatches.add( resolvedSwatch );
				}
			}
		}

		int colorCount = visibleColors.size();
		float longestLabelWidth = 0;
		float cellWidth;

		if ( layoutMode == 1 || layoutMode == 2 )
			;
		else
			layoutMode = 1;

		if ( layoutMode == 1 ) {
			// A locked special sample is drawn as one strip filling the padded view.
			if ( specialCount > 0 && locked ) {
				cellRect.set( horizontalPadding, verticalPadding, width - horizontalPadding, height - verticalPadding );
				if ( !swatches.isEmpty() ) {
					ColorSampleRenderer.drawSwatchStrip( canvas, swatches, cellRect, horizontalPadding, verticalPadding, specialCount );
				}
			} else {
				if ( colorCount > 0 ) {
					// Cells share the width left after padding and the gaps: width 300, padding 4,
					// spacing 2 and 3 colors give (300 − 8 − 4) / 3 = 96 px.
					cellWidth = ( width - horizontalPadding * 2 - ( colorCount - 1 ) * swatchSpacing ) / colorCount;

					for ( int i = 0; i < colorCount; i++ ) {
						float left = horizontalPadding + i * cellWidth + i * swatchSpacing;
						String label = null;

						if ( colorCount == 1 && i == 0 ) {
							label = singleColorLabel;
						}

						cellRect.set( left, verticalPadding, left + cellWidth, height - verticalPadding );
						// Overwrites showLogo for every cell, so in this layout the logo appears
						// only on the selected cell, and only while device support is available
						// and USB is connected.
						showLogo = ColorDeviceSupport.isAvailable() && ColorcatchApplication.getInstance().usbConnected && ( i == getSelectedColor() - 1 );
						// The selected cell is outlined and the pressed cell shaded; both compare
						// one-based numbers.
						drawSwatch( canvas, cellRect, (Color) visibleColors.get( i ), ( i + 1 ) == selectedIndex, ( i + 1 ) == pressedIndex, label );
					}
				} else {
					// No colors: draw an empty outline
					cellWidth = width - horizontalPadding * 2;
					paint.setARGB( 255, 0, 0, 0 );
					paint.setStyle( Paint.Style.STROKE );
					paint.setStrokeWidth( 2f );
					cellRect.set( horizontalPadding, verticalPadding, cellWidth + horizontalPadding, height - verticalPadding );
					canvas.drawRoundRect( cellRect, cornerRadius, cornerRadius, paint );
				}
			}
		} else if ( layoutMode == 2 ) {
			if ( !isSpecialSample ) {
				// In the column layout this value is the cell height, dividing the padded height
				// among the colors.
				cellWidth = ( height - verticalPadding * 2 - ( colorCount - 1 ) * swatchSpacing ) / colorCount;

				for ( int i = 0; i < colorCount; i++ ) {
					float top = verticalPadding + i * ( cellWidth + swatchSpacing );
					String label = null;

					if ( colorCount == 1 && i == 0 ) {
						label = singleColorLabel;
					}

					cellRect.set( horizontalPadding, top, width - horizontalPadding, top + cellWidth );
					drawSwatch( canvas, cellRect, (Color) visibleColors.get( i ), ( i + 1 ) == selectedIndex, ( i + 1 ) == pressedIndex, label );
				}
			} else if ( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
				// Portrait: swatch strip on top, color cells listed below it
				verticalPadding = ColorScale.dpToPx( 10 );

				if ( getResources().getBoolean( R.bool.is_tablet ) )
					verticalPadding = ColorScale.dpToPx( 30 );
				if ( getResources().getDisplayMetrics().densityDpi <= 120 )
					verticalPadding = ColorScale.dpToPx( 6 );

				// Integer division: a height of 1000 puts the strip area in the top 400 px; the
				// color rows share what remains below the strip top as five equal parts.
				horizontalPadding = width / 8;
				float imageHeight = height * 2 / 5;
				float swatchStripTop = imageHeight + verticalPadding * 8;
				float singleColorHeight = ( height - swatchStripTop ) / 5;

				cellRect.set( horizontalPadding, verticalPadding, width - horizontalPadding, imageHeight - verticalPadding );

				if ( !swatches.isEmpty() ) {
					ColorSampleRenderer.drawSwatchStrip( canvas, swatches, cellRect, horizontalPadding, verticalPadding, specialCount );
				}

				float top = imageHeight + verticalPadding * 2;

				for ( int i = 0; i < colorCount; i++ ) {
					SwatchColor resolvedSwatch = ( (Color) visibleColors.get( i ) ).resolveSwatchColor();

					if ( resolvedSwatch != null ) {
						String label = resolvedSwatch.getCode();
						// The widest code plus the left padding and 20 px gives the absolute right
						// edge shared by all color cells.
						float labelWidth = paint.measureText( label ) + horizontalPadding + 20;
						if ( labelWidth > longestLabelWidth ) {
							longestLabelWidth = labelWidth;
						}
					}
				}

				// With more than three special colors and a strip area wider than tall, half the
				// excess width is added to the cells' right edge.
				if ( specialCount > 3 && ( cellRect.right - cellRect.left > cellRect.bottom - cellRect.top ) ) {
					longestLabelWidth += ( ( cellRect.right - cellRect.left ) - ( cellRect.bottom - cellRect.top ) ) / 2;
				}

				for ( int i = 0; i < colorCount; i++ ) {
					float bottom = top + singleColorHeight;

					cellRect.set( horizontalPadding, top, longestLabelWidth, bottom );

					SwatchColor resolvedSwatch = ( (Color) visibleColors.get( i ) ).resolveSwatchColor();

					if ( resolvedSwatch != null ) {
						// After the loop this holds the code of the last resolved color.
						singleColorLabel = resolvedSwatch.getCode();
					}

					ColorSampleRenderer.drawColorCell( canvas, cellRect, visibleColors.get( i ), paint, specialCount, false );
					top = bottom + verticalPadding;
				}
			} else {
				// Landscape: swatch strip on the left, color cells to its right
				verticalPadding = height / 10;

				// Five rows fit between seven paddings of a tenth of the height: at height 500 the
				// padding is 50 and each row (500 − 350) / 5 = 30 px.
				float singleColorHeight = ( height - verticalPadding * 7 ) / 5;

				horizontalPadding = width / 12;
				float leftEdge = horizontalPadding;
				// The strip spans from a twelfth of the width to three fifths of it; the color
				// cells start one padding to its right.
				float imageLeftEdge = width * 3 / 5;

				cellRect.set( leftEdge, verticalPadding, imageLeftEdge, (float) height - verticalPadding );

				if ( !swatches.isEmpty() ) {
					ColorSampleRenderer.drawSwatchStrip( canvas, swatches, cellRect, horizontalPadding, verticalPadding, specialCount );
				}

				float top = verticalPadding;
				float textLeft = imageLeftEdge + horizontalPadding;

				for ( int i = 0; i < colorCount; i++ ) {
					SwatchColor resolvedSwatch = ( (Color) visibleColors.get( i ) ).resolveSwatchColor();

					if ( resolvedSwatch != null ) {
						String label = resolvedSwatch.getCode();
						float labelWidth = paint.measureText( label ) + 20;
						// Here the widest code plus 20 px, measured from textLeft, becomes the
						// absolute right edge of every cell.
						if ( textLeft + labelWidth > longestLabelWidth ) {
							longestLabelWidth = textLeft + labelWidth;
						}
					}
				}

				for ( int i = 0; i < colorCount; i++ ) {
					float bottom = top + singleColorHeight;

					cellRect.set( textLeft, top, longestLabelWidth, bottom );


					SwatchColor resolvedSwatch = ( (Color) visibleColors.get( i ) ).resolveSwatchColor();

					if ( resolvedSwatch != null ) {
						singleColorLabel = resolvedSwatch.getCode();
					}

					ColorSampleRenderer.drawColorCell( canvas, cellRect, visibleColors.get( i ), paint, specialCount, false );
					top = bottom + verticalPadding;
				}
			}
		}
	}

	@Override
	public void onSizeChanged( int width, int height, int oldWidth, int oldHeight ) {
		// Stored for onDraw, which lays everything out from these fields.
		this.height = height;
		this.width = width;
		super.onSizeChanged( width, height, oldWidth, oldHeight );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// A locked view returns false, so it takes no touch events.
		if ( !locked ) {
			int action = event.getAction();

			// The mapping uses only x and the row-layout widths, whatever layoutMode is.
			if ( selectable && visibleColors.size() > 0 ) {
				// Computes one-based numbers across the non-empty colors drawn, from the left
				// padding on, kept between 1 and the count.
				float swatchWidth = ( getWidth() - horizontalPadding * 2 - ( visibleColors.size() - 1 ) * swatchSpacing ) / visibleColors.size();
				// One-based number of the touched swatch
				int colorNumber = Math.max( 1, Math.min( visibleColors.size(), (int) ( ( event.getX() - horizontalPadding ) / ( swatchWidth + swatchSpacing ) ) + 1 ) );


				if ( action == MotionEvent.ACTION_DOWN ) {
					pressedIndex = colorNumber;
					invalidate();
				} else if ( action == MotionEvent.ACTION_UP ) {
					pressedIndex = 0;
					selectedIndex = colorNumber;

					if ( listener != null ) {
						listener.onColorSelected( colorNumber );
					}

					invalidate();
				}

				// Every event is consumed here, moves included, so later events of the gesture
				// reach this view.
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts every color of the sample, empty ones included, not just the drawn cells.
	 */
	public int getNumberOfColors() {
		return colors.size();
	}

	public int getSelectedColor() {
		return selectedIndex;
	}

	public void setOnColorSampleViewListener( OnColorSampleViewListener listener ) {
		this.listener = listener;
	}
}
