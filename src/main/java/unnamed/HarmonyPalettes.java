/*
 * Builds color-harmony palettes from a swatch and writes them into a ColorSample's numbered color
 * positions. Each computed harmony reads the center color as LCh, rotates its hue or scales its
 * chroma to get targets, converts each target to Lab, and picks for each the swatch color with the
 * smallest deltaE across every page of the center color's swatch. harmonyNames and harmonySizes
 * are parallel tables, and name lookups, custom checks and customHarmonyName all depend on their
 * order. applyHarmonyColors and applyHarmonyName turn a changed color or a name into a list, fill
 * positions up to 5, creating default colors where missing, and end with trimToSampleSize.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.HarmonyColor;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class HarmonyPalettes {

	/**
	 * Index order is fixed: 0–6 are computed harmonies, 7–11 are custom palettes of 1–5 colors,
	 * and 12 is the Tollens palette.
	 */
	public static String [] harmonyNames = {"Analogous", "Monochromatic", "Monochromatic 5 colors",
		"Complement", "Split complements", "Triadic", "Tetrad", "Custom 1 color", "Custom 2 colors",
			"Custom 3 colors", "Custom 4 colors", "Custom 5 colors", "Tollens Harmonies"};
	
	/**
	 * Parallel to harmonyNames: harmonySizes[i] is the color count of harmonyNames[i], e.g. index
	 * 6 "Tetrad" has 4.
	 */
	public static int [] harmonySizes = {3, 3, 5, 2, 3, 3, 4, 1, 2, 3, 4, 5, 5};
			
	
	/**
	 * Returns [center, hue + 30, hue − 30], keeping chroma and lightness, each matched to the
	 * nearest swatch color.
	 */
	public static ArrayList<SwatchColor> analogousHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		
		color1Lch.hue = cc.hue + 30;
		// Wraps the hue back into range, e.g. 350 + 30 = 380 becomes 20.
		if (color1Lch.hue> 360)
		{
			color1Lch.hue -= 360;
		}
		color1Lch.chroma = cc.chroma;
		color1Lch.lightness = cc.lightness;
		
		color2Lch.hue = cc.hue - 30;
		if (color2Lch.hue < 0)
		{
			color2Lch.hue += 360;
		}
		color2Lch.chroma = cc.chroma;
		color2Lch.lightness = cc.lightness;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		
		// 1000 acts as the starting minimum: only swatch colors with deltaE below it can be
		// picked, and if none is, the slot stays null and null goes into the result.
		double min1 = 1000;
		double min5 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest5 = null;

		
		// A single pass tracks both targets. The center color itself is a candidate, and the
		// strict < keeps the first color found when distances tie.
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance5 = ColorConverter.deltaE(color.getLab(), target2);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance5 < min5)
				{
					min5 = distance5;
					closest5 = color;
				}
			}
		}
		
				
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest5);

		
		return ret;
	}

	/**
	 * Returns [center, hue + 180] matched to the swatch, e.g. hue 90 targets 270.
	 */
	public static ArrayList<SwatchColor> complementHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		
		color1Lch.hue = cc.hue + 180;
		if (color1Lch.hue> 360)
		{
			color1Lch.hue -= 360;
		}
		color1Lch.chroma = cc.chroma;
		color1Lch.lightness = cc.lightness;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		
		double min1 = 1000;
		SwatchColor closest1 = null;
		
	
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
			}
		}
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		
		return ret;
	}

	
	
	/**
	 * Keeps hue and lightness and scales chroma to 2/3 and 1/3, e.g. chroma 60 gives targets 40
	 * and 20.
	 */
	public static ArrayList<SwatchColor> monochromaticHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		
		color1Lch.chroma = cc.chroma * 2 / 3.0;
		color2Lch.chroma = cc.chroma / 3.0;
		color1Lch.lightness  = cc.lightness;
		color1Lch.hue = cc.hue;
		color2Lch.lightness  = cc.lightness;
		color2Lch.hue = cc.hue;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		
		double min1 = 1000;
		double min2 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest2 = null;
		
	
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance2 = ColorConverter.deltaE(color.getLab(), target2);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance2 < min2)
				{
					min2 = distance2;
					closest2 = color;
				}
			}
		}
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest2);
		
		return ret;
	}	

	/**
	 * Keeps hue and lightness and steps chroma down in quarters, e.g. chroma 60 gives 45, 30, 15
	 * and 0. The last target has zero chroma.
	 */
	public static ArrayList<SwatchColor> monochromatic5Harmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		HslColor color3Lch = new HslColor();
		HslColor color4Lch = new HslColor();
		
		color1Lch.chroma = cc.chroma * 3/4.0;
		color2Lch.chroma = cc.chroma * 2/4.0;
		color3Lch.chroma = cc.chroma * 1/4.0;
		color4Lch.chroma = 0;
		
		color1Lch.lightness  = cc.lightness;
		color1Lch.hue = cc.hue;
		
		color2Lch.lightness  = cc.lightness;
		color2Lch.hue = cc.hue;
		
		color3Lch.lightness  = cc.lightness;
		color3Lch.hue = cc.hue;
		
		color4Lch.lightness  = cc.lightness;
		color4Lch.hue = cc.hue;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		ColorPoint target3 = ColorConverter.lchToLab(color3Lch);
		ColorPoint target4 = ColorConverter.lchToLab(color4Lch);
		
		double min1 = 1000;
		double min2 = 1000;
		double min3 = 1000;
		double min4 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest2 = null;
		SwatchColor closest3 = null;
		SwatchColor closest4 = null;
		
		
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance2 = ColorConverter.deltaE(color.getLab(), target2);
				double distance3 = ColorConverter.deltaE(color.getLab(), target3);
				double distance4 = ColorConverter.deltaE(color.getLab(), target4);

				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance2 < min2)
				{
					min2 = distance2;
					closest2 = color;
				}
				if (distance3 < min3)
				{
					min3 = distance3;
					closest3 = color;
				}
				if (distance4 < min4)
				{
					min4 = distance4;
					closest4 = color;
				}
				
			}
		}
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest2);
		ret.add(closest3);
		ret.add(closest4);

		
		return ret;
	}


	
	/**
	 * Returns only the center color, so the palette has one entry.
	 */
	public static ArrayList<SwatchColor> custom1Palette(SwatchColor centerColor)
	{
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		return ret;
	}
	
	

	/**
	 * Targets hue ± 150, e.g. hue 20 gives 170 and −130 + 360 = 230.
	 */
	public static ArrayList<SwatchColor> splitComplementsHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		
		color1Lch.hue = cc.hue + 150;
		if (color1Lch.hue> 360)
		{
			color1Lch.hue -= 360;
		}
		color1Lch.chroma = cc.chroma;
		color1Lch.lightness = cc.lightness;
		
		color2Lch.hue = cc.hue - 150;
		if (color2Lch.hue < 0)
		{
			color2Lch.hue += 360;
		}
		color2Lch.chroma = cc.chroma;
		color2Lch.lightness = cc.lightness;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		
		double min1 = 1000;
		double min5 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest5 = null;

		
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance5 = ColorConverter.deltaE(color.getLab(), target2);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance5 < min5)
				{
					min5 = distance5;
					closest5 = color;
				}
			}
		}
		
				
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest5);

		
		return ret;
	}

	/**
	 * Maps a name to its palette builder by exact equals on harmonyNames entries. The Tollens name
	 * gets an empty list like "Custom 5 colors", an unknown name gets null, and a null name throws
	 * NullPointerException.
	 */
	public static ArrayList<SwatchColor> harmonyFor(String harmony, SwatchColor color)
	{
		if (harmony.equals(harmonyNames[0])) return analogousHarmony(color);
		else if (harmony.equals(harmonyNames[1])) return monochromaticHarmony(color);	
		else if (harmony.equals(harmonyNames[2])) return monochromatic5Harmony(color);
		else if (harmony.equals(harmonyNames[3])) return complementHarmony(color);	
		else if (harmony.equals(harmonyNames[4])) return splitComplementsHarmony(color);
		else if (harmony.equals(harmonyNames[5])) return triadicHarmony(color);
		else if (harmony.equals(harmonyNames[6])) return tetradHarmony(color);
		else if (harmony.equals(harmonyNames[7])) return custom1Palette(color);
		else if (harmony.equals(harmonyNames[8])) return emptyCustom2Palette(color);
		else if (harmony.equals(harmonyNames[9])) return emptyCustom3Palette(color);
		else if (harmony.equals(harmonyNames[10])) return emptyCustom4Palette(color);
		else if (harmony.equals(harmonyNames[11])) return emptyCustom5Palette(color);
		else if (harmony.equals(harmonyNames[12])) return emptyCustom5Palette(color);

		
		return null;
	}
	
	/**
	 * Targets hue + 60, hue + 180 and hue + 240, e.g. hue 100 gives 160, 280 and 340.
	 */
	public static ArrayList<SwatchColor> tetradHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		HslColor color3Lch = new HslColor();
		
		color1Lch.hue = cc.hue + 60;
		if (color1Lch.hue> 360)
		{
			color1Lch.hue -= 360;
		}
		color1Lch.chroma = cc.chroma;
		color1Lch.lightness = cc.lightness;
		
		color2Lch.hue = cc.hue + 180;
		if (color2Lch.hue > 360)
		{
			color2Lch.hue -= 360;
		}
		color2Lch.chroma = cc.chroma;
		color2Lch.lightness = cc.lightness;
		
		
		// Built from the already wrapped first hue, so each sum wraps at most once, e.g. hue 330
		// gives 30, 150 and 30 + 180 = 210.
		color3Lch.hue = color1Lch.hue + 180;
		if (color3Lch.hue > 360)
		{
			color3Lch.hue -= 360;
		}
		color3Lch.chroma = cc.chroma;
		color3Lch.lightness = cc.lightness;

		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		ColorPoint target3 = ColorConverter.lchToLab(color3Lch);

		double min1 = 1000;
		double min2 = 1000;
		double min3 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest2 = null;
		SwatchColor closest3 = null;

		
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance2 = ColorConverter.deltaE(color.getLab(), target2);
				double distance3 = ColorConverter.deltaE(color.getLab(), target3);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance2 < min2)
				{
					min2 = distance2;
					closest2 = color;
				}
				if (distance3 < min3)
				{
					min3 = distance3;
					closest3 = color;
				}
			}
		}
		
				
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest2);
		ret.add(closest3);

		
		return ret;
	}
	
	/**
	 * Targets hue ± 120, e.g. hue 300 gives 420 − 360 = 60 and 180.
	 */
	public static ArrayList<SwatchColor> triadicHarmony(SwatchColor centerColor)
	{
		HslColor cc = centerColor.getLchColor();
		
		HslColor color1Lch = new HslColor();
		HslColor color2Lch = new HslColor();
		
		color1Lch.hue = cc.hue + 120;
		if (color1Lch.hue> 360)
		{
			color1Lch.hue -= 360;
		}
		color1Lch.chroma = cc.chroma;
		color1Lch.lightness = cc.lightness;
		
		color2Lch.hue = cc.hue - 120;
		if (color2Lch.hue < 0)
		{
			color2Lch.hue += 360;
		}
		color2Lch.chroma = cc.chroma;
		color2Lch.lightness = cc.lightness;
		
		ColorPoint target1 = ColorConverter.lchToLab(color1Lch);
		ColorPoint target2 = ColorConverter.lchToLab(color2Lch);
		
		double min1 = 1000;
		double min5 = 1000;
		SwatchColor closest1 = null;
		SwatchColor closest5 = null;

		
		for (SwatchPage page : centerColor.getPage().getSwatch().getPages())
		{
			for (SwatchColor color : page.getSwatchColors())
			{
				double distance1 = ColorConverter.deltaE(color.getLab(), target1);
				double distance5 = ColorConverter.deltaE(color.getLab(), target2);
				if (distance1 < min1)
				{
					min1 = distance1;
					closest1 =  color;
				}
				if (distance5 < min5)
				{
					min5 = distance5;
					closest5 = color;
				}
			}
		}
		
				
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		ret.add(centerColor);
		ret.add(closest1);
		ret.add(closest5);

		
		return ret;
	}
	
	/**
	 * Only indices 8–11 count as custom here; "Custom 1 color" and the Tollens name do not, so
	 * applyHarmonyColors sends them through harmonyFor.
	 */
	public static boolean isCustomHarmony(String name)
	{
		return name.equals(harmonyNames[8]) ||
				name.equals(harmonyNames[9]) ||
				name.equals(harmonyNames[10]) ||
				name.equals(harmonyNames[11]);
	}
	
	// Insert the color within the palette that corresponds to colorIndex.
	// e.g. call with colorIndex = 3 to change the 3rd color in the palette 
	public static void applyHarmonyColors(ColorSample sample, SwatchColor clrs, int colorIndex)
	{
		
		// Changing position 1 of a computed harmony keeps the harmony so it is rebuilt around the
		// new color. For example, editing position 2 of a three-color "Triadic" sample makes it
		// "Custom 3 colors". With a color count of 1 the new name is "Custom 1 color", which
		// isCustomHarmony does not accept.
		if ((colorIndex > 1) && !isCustomHarmony(sample.getHarmony()))
		{
			// Changing a later color switches the sample to the custom harmony matching its color count.
			sample.setHarmony(customHarmonyName(sample.getColorCount()));
		}
			
		// The Tollens name is always replaced, whatever colorIndex is, so it never reaches
		// harmonyFor from here.
		if (sample.getHarmony().equals(harmonyNames[12]))
		{
			sample.setHarmony(customHarmonyName(sample.getColorCount()));
		}
		

		
		// The custom path builds one entry per position up to harmonyColorCount. The new color
		// goes at colorIndex and at empty positions, other positions keep their resolved swatch
		// color, and those resolving to null are dropped, which shifts later entries down. E.g.
		// "Custom 3 colors" with colors at 1 and 3 and colorIndex 2 gives [pos1, new, pos3].
		ArrayList<SwatchColor> clrs2 = null;
		if (isCustomHarmony(sample.getHarmony()))
		{
			clrs2 = new ArrayList<SwatchColor>();

			for (int i = 1; i <= harmonyColorCount(sample.getHarmony()); i++)
			{
				if (colorIndex == i)
				{
					clrs2.add(clrs);
				}
				else
				{
					if (sample.getColorByPosition(i) == null)
					{
						clrs2.add(clrs);
					}
					else
					{
						Color c = sample.getColorByPosition(i);
						SwatchColor sc = c.resolveSwatchColor();
						if (sc != null) clrs2.add(sc); 
					}
				}
				
			}

		}
		else
		{
			// A non-custom harmony is recomputed around the new color, which becomes entry 0 and
			// therefore position 1.
			clrs2 = harmonyFor(sample.getHarmony(), clrs);
		}

		// The list must be non-empty: an empty list throws IndexOutOfBoundsException here, and a
		// null from harmonyFor throws NullPointerException.
		SwatchColor firstColor = clrs2.get(0);	

		
		// A missing position gets a default Color added, and the color is then fetched again by
		// position before it is assigned.
		if (sample.getColorByPosition(1) == null)
		{
			Color newColor = Color.createDefault();
			sample.addColor(newColor);
		}
		Color cc = sample.getColorByPosition(1);
		cc.assignSwatchColor(firstColor);
		
		// The texture is cleared only when the swatch color carries a non-empty image file name.
		if ((firstColor.getImageFileName() != null) && !("".equals(firstColor.getImageFileName())))
		{
			cc.setTexture(null);
		}
		
				
		// Positions 2–5 follow the same steps as position 1, and each runs only when the list
		// reaches that length. No builder here returns more than five entries.
		if (clrs2.size() > 1)
		{
			SwatchColor c = clrs2.get(1);	
			
			if (sample.getColorByPosition(2) == null)
			{
				Color newColor = Color.createDefault();
				sample.addColor(newColor);
			}
			
			Color cc2 = sample.getColorByPosition(2);
			cc2.assignSwatchColor(c);
			if ((c.getImageFileName() != null) && !("".equals(c.getImageFileName())))
			{
				cc2.setTexture(null);
			}

		}

		if (clrs2.size() > 2)
		{
			SwatchColor c = clrs2.get(2);	
			
			if (sample.getColorByPosition(3) == null)
			{
				Color newColor = Color.createDefault();
				sample.addColor(newColor);
			}
			
			Color cc2 = sample.getColorByPosition(3);
			cc2.assignSwatchColor(c);
			if ((c.getImageFileName() != null) && !("".equals(c.getImageFileName())))
			{
				cc2.setTexture(null);
			}
		}

		if (clrs2.size() > 3)
		{
			SwatchColor c = clrs2.get(3);	
			

			if (sample.getColorByPosition(4) == null)
			{
				Color newColor = Color.createDefault();
				sample.addColor(newColor);
			}
			Color cc2 = sample.getColorByPosition(4);
			cc2.assignSwatchColor(c);
			if ((c.getImageFileName() != null) && !("".equals(c.getImageFileName())))
			{
				cc2.setTexture(null);
			}

		}

		if (clrs2.size() > 4)
		{
			SwatchColor c = clrs2.get(4);	
			
			if (sample.getColorByPosition(5) == null)
			{
				Color newColor = Color.createDefault();
				sample.addColor(newColor);
			}
			Color cc2 = sample.getColorByPosition(5);
			cc2.assignSwatchColor(c);
			if ((c.getImageFileName() != null) && !("".equals(c.getImageFileName())))
			{
				cc2.setTexture(null);
			}

		}
		
		
		// Trimming runs only after every position has been written.
		sample.trimToSampleSize();

		
	}
	
	
	
	// Apply a harmony name to a color sample
	public static void applyHarmonyName(ColorSample sample, String name, boolean markEmpty)
	{
		// The name is stored even when the method returns early below.
		sample.setHarmony(name);

		
		ArrayList<SwatchColor> clrs = new ArrayList<SwatchColor>();


		Color firstSampleColor = sample.getColorByPosition(1);
		// All the remaining work sits inside this check, so a sample with no color at position 1
		// only gets its harmony name.
		if (firstSampleColor != null)
		{
			// This default photo color is the fallback when position 1, or a later position on the
			// custom path, has no resolvable swatch color.
			SwatchColor sc = SwatchColor.getDefaultPhotoColor();
			
			int nameIndex = indexOfHarmony(sample.getHarmony());
			// Indices 7–12 include "Custom 1 color" and the Tollens name, and index 12 collects
			// five entries like "Custom 5 colors". For example, index 9 ("Custom 3 colors")
			// collects positions 1–3. An unknown name gives −1 and takes the else branch.
			if ((nameIndex > 6) && (nameIndex < 13)) // Custom Harmony Palette
			{
				SwatchColor resolved = firstSampleColor.resolveSwatchColor();
				if (resolved != null) sc = resolved;
				
				clrs.add(sc);
				
				
				
				
				if (nameIndex > 7)
				{
					Color sampleColor = sample.getColorByPosition(2);
					SwatchColor sc2 = null;
					if (sampleColor != null) sc2 = sampleColor.resolveSwatchColor();
					
					clrs.add(sc2 == null ? sc : sc2);
				}
				if (nameIndex > 8)
				{
					Color sampleColor = sample.getColorByPosition(3);
					SwatchColor sc2 = null;
					if (sampleColor != null) sc2 = sampleColor.resolveSwatchColor();

					clrs.add(sc2 == null ? sc : sc2);
				}
				if (nameIndex > 9)
				{
					Color sampleColor = sample.getColorByPosition(4);
					SwatchColor sc2 = null;
					if (sampleColor != null) sc2 = sampleColor.resolveSwatchColor();

					clrs.add(sc2 == null ? sc : sc2);
				}
				if (nameIndex > 10)
				{
					Color sampleColor = sample.getColorByPosition(5);
					SwatchColor sc2 = null;
					if (sampleColor != null) sc2 = sampleColor.resolveSwatchColor();

					clrs.add(sc2 == null ? sc : sc2);
				}
			}
			else
			{			
				SwatchColor resolved = sample.getColorByPosition(1).resolveSwatchColor();
				if (resolved != null)
				{				
					sc = resolved;
					// harmonyFor returns null for an unknown name, which the check below turns
					// into an early return.
					clrs = harmonyFor(sample.getHarmony(), sc);
				}
				else
				{
					return;
				}
			}
		


		if ((clrs == null) || (clrs.isEmpty())) return;
	
		// Position 1 is not rewritten here; only positions 2–5 are filled from the list.
		if (clrs.size() > 1)
		{			
			
			SwatchColor c = clrs.get(1);
			
			Color cc2 = sample.getColorByPosition(2);
			if (cc2 == null) { 
				cc2 = Color.createDefault(); 
				
				// markEmpty affects only colors created here; existing colors keep their own flag.
				if (markEmpty) 
				{
					cc2.setEmpty(true);
				}
				
				sample.addColor(cc2);
			}
			
			cc2.assignSwatchColor(c);
			// Here the texture is cleared when StringChecks.isEmpty reports the swatch color's
			// image file name as empty.
			if (StringChecks.isEmpty(c.getImageFileName()))
			{
				cc2.setTexture(null);
			}

		}

		if (clrs.size() > 2)
		{
			SwatchColor c = clrs.get(2);	
			
			Color cc2 = sample.getColorByPosition(3);
			if (cc2 == null) { 
				cc2 = Color.createDefault();
				
				if (markEmpty) 
				{
					cc2.setEmpty(true);
				}
				
				sample.addColor(cc2);
			}
			cc2.assignSwatchColor(c);
			if (StringChecks.isEmpty(c.getImageFileName()))
			{
				cc2.setTexture(null);
			}

		}

		if (clrs.size() > 3)
		{
			SwatchColor c = clrs.get(3);

			Color cc2 = sample.getColorByPosition(4);
			if (cc2 == null) { 
				cc2 = Color.createDefault(); 
				
				if (markEmpty) 
				{
					cc2.setEmpty(true);
				}
				
				sample.addColor(cc2);
			}
			cc2.assignSwatchColor(c);
			if (StringChecks.isEmpty(c.getImageFileName()))
			{
				cc2.setTexture(null);
			}

		}

		if (clrs.size() > 4)
		{
			SwatchColor c = clrs.get(4);	

			Color cc2 = sample.getColorByPosition(5);
			if (cc2 == null) { 
				cc2 = Color.createDefault(); 
				
				if (markEmpty) 
				{
					cc2.setEmpty(true);
				}
				
				sample.addColor(cc2);
			}
			cc2.assignSwatchColor(c);
			if (StringChecks.isEmpty(c.getImageFileName()))
			{
				cc2.setTexture(null);
			}


		}
		
		
		
		sample.trimToSampleSize();		
		}
	}

	
	
	/**
	 * Marks the sample as Tollens and, for each harmony color, makes sure its position exists and
	 * assigns the resolved swatch color. When a color does not resolve, the position keeps its
	 * existing color or the newly created default one.
	 */
	public static void applyTollensHarmony(ColorSample cs, Harmony harmony)
	{
		cs.setHarmony(HarmonyPalettes.harmonyNames[12]);
		
    	for (HarmonyColor hc : harmony.getHarmonyColorsSafe())
    	{
    		Color c = cs.getColorByPosition(hc.getColorPosition());
    		
    		if (c == null)
    		{
    			c = Color.createDefault();
    			cs.addColor(c);
    		}
    		
    		SwatchColor sc2 = hc.resolveSwatchColor();
    		
    		if (sc2 != null)
    		{
    			cs.getColorByPosition(hc.getColorPosition()).assignSwatchColor(sc2);
    		}

    	}
	}
	
	/**
	 * Names the sample and appends one default color with its references cleared and marked empty;
	 * existing colors are not removed.
	 */
	public static void initCustomSample(ColorSample cs, String name)
	{
		cs.setHarmony(name);
		
		Color c = Color.createDefault();
		c.clearReferences();
		c.setEmpty(true);
		
		cs.addColor(c);
		
	}
	
	/**
	 * Each emptyCustom palette returns a fresh empty list and ignores the center color; harmonyFor
	 * hands these out for indices 8–12.
	 */
	public static ArrayList<SwatchColor> emptyCustom5Palette(SwatchColor centerColor)
	{
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		return ret;
	}
	
	public static ArrayList<SwatchColor> emptyCustom4Palette(SwatchColor centerColor)
	{
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		return ret;
	}
	
	public static ArrayList<SwatchColor> emptyCustom3Palette(SwatchColor centerColor)
	{
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		return ret;
	}
	
	public static ArrayList<SwatchColor> emptyCustom2Palette(SwatchColor centerColor)
	{
		
		ArrayList<SwatchColor> ret = new ArrayList<SwatchColor>();
		return ret;
	}
	
	/**
	 * Counts 1–5 map to indices 7–11, e.g. 4 gives "Custom 4 colors". A count of 0 gives "Tetrad",
	 * 6 gives the Tollens name, and 7 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static String customHarmonyName(int colorCount)
	{
		return harmonyNames[colorCount + 6];
	}
	
	public static String defaultCustomName()
	{
		return harmonyNames[7];
	}
	
	/**
	 * Case-sensitive exact match; returns −1 for a name not in the table.
	 */
	public static int indexOfHarmony(String name)
	{
		return Arrays.asList(harmonyNames).indexOf(name);
	}
	
	public static int harmonyColorCount(String name)
	{
		// The name must be in harmonyNames; an unknown name gives index −1 and throws
		// ArrayIndexOutOfBoundsException.
		return harmonySizes[indexOfHarmony(name)];
	}
}
