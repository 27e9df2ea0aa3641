package com.renrito.colorcatch.datamodel;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.davies_colorgram.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Generated;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.ColorScale;
import unnamed.FileUtils;
import unnamed.Hsl;
import unnamed.HslColor;
import unnamed.RgbColor;
import unnamed.StringChecks;

public class SwatchColor
{

// region Fields

public Long databaseId;
public String code;
public String name;

// Different values for different spaces
public Integer channelOne, channelTwo, channelThree;
public Integer rgbRed, rgbGreen, rgbBlue;

// NanoColor calibrated values, primary and secondary
public Double coordX, coordY, coordZ;
public Double coord2X, coord2Y, coord2Z;

// Additional channel values
public Integer extraOne, extraTwo, extraThree, extraFour;

// Lab: Device-Independent values
public Double labL, labA, labB;

public Integer sortOrder;
public String alternateCode;
public String description;
public String imageFileName;

// Relationships
public Integer position;
public long swatchPageId;


/** Used for active entity operations. */
public transient SwatchColorDao swatchColorDao;
public transient DaoSession daoSession;
public SwatchPage page;
public transient Long cachedPageId;
public List<HarmonyColor> harmonyColors;

@Generated
public SwatchColor() {}

@Generated
public SwatchColor(Long databaseId, String code, String name, Integer channelOne, Integer channelTwo,
		Integer channelThree, Integer rgbRed, Integer rgbGreen, Integer rgbBlue, Integer extraOne,
		Integer extraTwo, Integer extraThree, Integer extraFour,
		Double labL, Double labA, Double labB, Double coordX, Double coordY, Double coordZ,
		Double coord2X, Double coord2Y, Double coord2Z,
		Integer sortOrder,
		Integer position, long swatchPageId, String imageFileName, String description)
{
	this(databaseId, code, name, channelOne, channelTwo, channelThree, rgbRed, rgbGreen, rgbBlue,
			coordX, coordY, coordZ, coord2X, coord2Y, coord2Z, extraOne,
			extraTwo, extraThree, extraFour, labL, labA, labB, sortOrder,
			StringChecks.truncate(code, 20),
			StringChecks.truncate(description, 20),
			imageFileName,
			position,
			swatchPageId);
}



@Generated
public SwatchColor(Long databaseId, String code, String name, Integer channelOne, Integer channelTwo,
		Integer channelThree, Integer rgbRed, Integer rgbGreen, Integer rgbBlue,
		Double coordX, Double coordY, Double coordZ, Double coord2X, Double coord2Y,
		Double coord2Z, Integer extraOne, Integer extraTwo, Integer extraThree,
		Integer extraFour, Double labL, Double labA, Double labB, Integer sortOrder,
		String alternateCode, String description, String imageFileName, Integer position, long swatchPageId)
{
	this.databaseId = databaseId;
	this.code = code;
	this.name = name;
	this.channelOne = channelOne;
	this.channelTwo = channelTwo;
	this.channelThree = channelThree;
	this.rgbRed = rgbRed;
	this.rgbGreen = rgbGreen;
	this.rgbBlue = rgbBlue;
	this.coordX = coordX;
	this.coordY = coordY;
	this.coordZ = coordZ;
	this.coord2X = coord2X;
	this.coord2Y = coord2Y;
	this.coord2Z = coord2Z;
	this.extraOne = extraOne;
	this.extraTwo = extraTwo;
	this.extraThree = extraThree;
	this.extraFour = extraFour;
	this.labL = labL;
	this.labA = labA;
	this.labB = labB;
	this.sortOrder = sortOrder;
	this.alternateCode = alternateCode;
	this.description = description;
	this.imageFileName = imageFileName;
	this.position = position;
	this.swatchPageId = swatchPageId;
}

@Generated
public Long getDatabaseId()
{
	return this.databaseId;
}

@Generated
public void setDatabaseId(Long databaseId)
{
	this.databaseId = databaseId;
}

@Generated
public String getCode()
{
	return this.code;
}

@Generated
public void setCode(String code)
{
	this.code = code;
}

/** The code read as a number, for swatches whose codes are numeric. */
public int getCodeValue()
{
	return StringChecks.parseInt(code);
}

@Generated
public String getName()
{
	return this.name;
}

@Generated
public void setName(String name)
{
	this.name = name;
}

@Generated
public Integer getChannelOne()
{
	return this.channelOne;
}

@Generated
public void setChannelOne(Integer channelOne)
{
	this.channelOne = channelOne;
}

@Generated
public Integer getChannelTwo()
{
	return this.channelTwo;
}

@Generated
public void setChannelTwo(Integer channelTwo)
{
	this.channelTwo = channelTwo;
}

@Generated
public Integer getChannelThree()
{
	return this.channelThree;
}

@Generated
public void setChannelThree(Integer channelThree)
{
	this.channelThree = channelThree;
}

@Generated
public Integer getRgbRed()
{
	return this.rgbRed;
}

@Generated
public void setRgbRed(Integer rgbRed)
{
	this.rgbRed = rgbRed;
}

@Generated
public Integer getRgbGreen()
{
	return this.rgbGreen;
}

@Generated
public void setRgbGreen(Integer rgbGreen)
{
	this.rgbGreen = rgbGreen;
}

@Generated
public Integer getRgbBlue()
{
	return this.rgbBlue;
}

@Generated
public void setRgbBlue(Integer rgbBlue)
{
	this.rgbBlue = rgbBlue;
}

@Generated
public Double getCoordX()
{
	return this.coordX;
}

@Generated
public void setCoordX(Double coordX)
{
	this.coordX = coordX;
}

@Generated
public Double getCoordY()
{
	return this.coordY;
}

@Generated
public void setCoordY(Double coordY)
{
	this.coordY = coordY;
}

@Generated
public Double getCoordZ()
{
	return this.coordZ;
}

@Generated
public void setCoordZ(Double coordZ)
{
	this.coordZ = coordZ;
}

@Generated
public Double getCoord2X()
{
	return this.coord2X;
}

@Generated
public void setCoord2X(Double coord2X)
{
	this.coord2X = coord2X;
}

@Generated
public Double getCoord2Y()
{
	return this.coord2Y;
}

@Generated
public void setCoord2Y(Double coord2Y)
{
	this.coord2Y = coord2Y;
}

@Generated
public Double getCoord2Z()
{
	return this.coord2Z;
}

@Generated
public void setCoord2Z(Double coord2Z)
{
	this.coord2Z = coord2Z;
}

@Generated
public Integer getExtraOne()
{
	return this.extraOne;
}

@Generated
public void setExtraOne(Integer extraOne)
{
	this.extraOne = extraOne;
}

@Generated
public Integer getExtraTwo()
{
	return this.extraTwo;
}

@Generated
public void setExtraTwo(Integer extraTwo)
{
	this.extraTwo = extraTwo;
}

@Generated
public Integer getExtraThree()
{
	return this.extraThree;
}

@Generated
public void setExtraThree(Integer extraThree)
{
	this.extraThree = extraThree;
}

@Generated
public Integer getExtraFour()
{
	return this.extraFour;
}

@Generated
public void setExtraFour(Integer extraFour)
{
	this.extraFour = extraFour;
}

@Generated
public Double getLabL()
{
	return this.labL;
}

@Generated
public void setLabL(Double labL)
{
	this.labL = labL;
}

@Generated
public Double getLabA()
{
	return this.labA;
}

@Generated
public void setLabA(Double labA)
{
	this.labA = labA;
}

@Generated
public Double getLabB()
{
	return this.labB;
}

@Generated
public void setLabB(Double labB)
{
	this.labB = labB;
}

@Generated
public Integer getSortOrder()
{
	return this.sortOrder;
}

@Generated
public void setSortOrder(Integer sortOrder)
{
	this.sortOrder = sortOrder;
}

@Generated
public String getAlternateCode()
{
	return this.alternateCode;
}

@Generated
public void setAlternateCode(String alternateCode)
{
	this.alternateCode = alternateCode;
}

@Generated
public String getDescription()
{
	return this.description;
}

@Generated
public void setDescription(String description)
{
	this.description = description;
}

@Generated
public String getImageFileName()
{
	return this.imageFileName;
}

@Generated
public void setImageFileName(String imageFileName)
{
	this.imageFileName = imageFileName;
}

@Generated
public Integer getPosition()
{
	return this.position;
}

@Generated
public void setPosition(Integer position)
{
	this.position = position;
}

@Generated
public long getSwatchPageId()
{
	return this.swatchPageId;
}

@Generated
public void setSwatchPageId(long swatchPageId)
{
	this.swatchPageId = swatchPageId;
}

/** To-one relationship, resolved on first access. */
@Generated
public SwatchPage getPage()
{
	long __key = this.swatchPageId;
	if(cachedPageId == null || !cachedPageId.equals(__key))
	{
		if(daoSession == null)
		{
			throw new DaoException("Entity is detached from DAO context");
		}
		SwatchPageDao targetDao = daoSession.getSwatchPageDao();
		SwatchPage pageNew = targetDao.load(__key);
		synchronized (this)
		{
			page = pageNew;
			cachedPageId = __key;
		}
	}
	return page;
}

/** called by internal mechanisms, do not call yourself. */
@Generated
public void attachSession(DaoSession daoSession)
{
	this.daoSession = daoSession;
	swatchColorDao = daoSession != null ? daoSession.getSwatchColorDao() : null;
}

/**
 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
 */
@Generated
public void update()
{
	if(swatchColorDao == null)
	{
		throw new DaoException("Entity is detached from DAO context");
	}
	swatchColorDao.update(this);
}

/**
 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
 */
@Generated
public void delete()
{
	if(swatchColorDao == null)
	{
		throw new DaoException("Entity is detached from DAO context");
	}
	swatchColorDao.delete(this);
}

/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
@Generated
public List<HarmonyColor> getHarmonyColors()
{
	if(harmonyColors == null)
	{
		if(daoSession == null)
		{
			throw new DaoException("Entity is detached from DAO context");
		}
		HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
		List<HarmonyColor> harmonyColorsNew = targetDao.findBySwatchColorId(databaseId);
		synchronized (this)
		{
			if(harmonyColors == null)
			{
				harmonyColors = harmonyColorsNew;
			}
		}
	}
	return harmonyColors;
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region XML

public void writeXml (XmlSerializer xmlSerializer) {
	try {

		SwatchPage page = getPage();
		Swatch swatch = page.getSwatch();
		swatch.writeXml(xmlSerializer);

		xmlSerializer.attribute("", "swatchColorCode", getCode());
		xmlSerializer.attribute("", "swatchColorInfos", getColorInfos());
		xmlSerializer.attribute("", "swatchColorName", getName());

		if ( StringChecks.isNotEmpty( getImageFileName() )) {
			xmlSerializer.startTag("", "colorImage");

			String imagePath = FileUtils.getBasePath() + getImageFileName();
			String format = imagePath.substring(imagePath.lastIndexOf(".")+1);

			xmlSerializer.attribute("", "format", format);
			xmlSerializer.text( StringChecks.encodeFile(imagePath));
			xmlSerializer.endTag("", "colorImage");
		}


	} catch (Exception e) {
		throw new RuntimeException(e);
	}
}

/**
 * @return A <a href="https://en.wikipedia.org/wiki/Base64">Base64</a> encoded String, containing several colorspace coordinates. This is base64Encode("LAB#CIELAB#23.23#72.34#19.54")
 */
public String getColorInfos ()
{
	String colorInfo = "";

	if ( getLabL () != null && getLabA () != null && getLabB () != null)
	{
		colorInfo = "LAB#CIELAB#"
				+ ColorScale.normalizeLab ( getLabL (), true ) + "#"
				+ ColorScale.normalizeLab ( getLabA (), false ) + "#"
				+ ColorScale.normalizeLab ( getLabB (), false );
	} else if ( getRgbRed () != null && getRgbGreen () != null && getRgbBlue () != null )
	{
		colorInfo = "RGB#SRGB#"
				+ ColorScale.clamp( getRgbRed () ) + "#"
				+ ColorScale.clamp( getRgbGreen () ) + "#"
				+ ColorScale.clamp( getRgbBlue () );
	}

	return Base64.encodeToString( colorInfo.getBytes( StandardCharsets.UTF_8), Base64.NO_WRAP );
}



// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Static methods

/**
 * Get the previously picked color by the app user
 *
 * @return The previously picked SwatchColor object by the user
 */
@Nullable
public static SwatchColor getCurrentColor ()
{
	return ColorcatchApplication.getInstance().currentColorSample
			.getColorByPosition( ColorcatchApplication.getInstance().selectedColorPosition ).getSwatchColor();
}



public static SwatchColor findById (Long id)
{
	return ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().load(id);
}

public static SwatchColor getDefaultPhotoColor ()
{
	int color = ColorScale.getColor(R.color.default_photo_color);
	double r = android.graphics.Color.red( color );
	double g = android.graphics.Color.green( color );
	double b = android.graphics.Color.blue( color );

	RgbColor rgbColor = new RgbColor( r, g, b );
	ColorPoint center = ColorConverter.rgbToLab( rgbColor );
	return SwatchColor.findClosestInSwatches( center,
			Collections.singletonList( ColorcatchApplication.getInstance().getDefaultSwatch () ),
			true,
			false );
}



/**
 * <b>Important note</b> The swatches are searched in the given order, so on equal distances the color
 * of the first swatch in the list is kept.
 *
 * @param labColor
 * 		The reference color we look for
 * @param swatches
 * 		The list of swatches
 * @param checkStatus
 * 		Check if a swatch is active before checking the color
 * @param openedInCalibrationDevice
 * 		Use the calibrated values of the swatch colors where the swatch has them
 *
 * @return The SwatchColor from the swatches having the nearest perceptual distance to labColor
 */
@Nullable
public static SwatchColor findClosestInSwatches (ColorPoint labColor, List<Swatch> swatches,
                                                 boolean checkStatus, boolean openedInCalibrationDevice)
{
	double deltaE;
	double min_deltaE = 1000;
	SwatchColor best_match = null;

	ColorcatchApplication thisApplication = ColorcatchApplication.getInstance ();
	// The color the swatch colors are compared with
	ColorPoint referenceColor = labColor;
	// We will process the color so it is ready to be compare with the uncalibrated colors.
	ColorPoint labCalibratedColor = null;
	RgbColor calibratedRgbColor;
	if ( openedInCalibrationDevice ) {
		// Apply ColorProfile
		calibratedRgbColor = ColorManager.getInstance().applyProfile (labColor);
		labCalibratedColor = ColorManager.getInstance().toLab(calibratedRgbColor);
	}





	for(Swatch swatch : swatches)
	{
		if ( checkStatus )
		{
			if ( !swatch.isActive() ) continue;
		}

		List<SwatchPage> swatchPages = swatch.getPages();
		int numPages = swatchPages.size();
		for ( int i = 0; i < numPages; ++i )
		{
			SwatchPage swatchPage = swatchPages.get(i);
			List<SwatchColor> swatchColors = swatchPage.getSwatchColors();
			int numColors = swatchColors.size();
			for ( int j = 0; j < numColors; ++j )
			{
				ColorPoint current;
				SwatchColor currentColor = swatchColors.get(j);

				if ( openedInCalibrationDevice ) {
					referenceColor = labColor;
					// Return a LAB color bases on the info from the swatch color.
					if ( thisApplication.usbState == 2 &&
							swatch.getHasNanoColorsSecondary()) {
						current = currentColor.getCoord2Lab();
					}else if ( swatch.getHasNanoColors() ) {
						current = currentColor.getCoordLab();
					}else {
						current = null;
					}
					if ( current == null ) {
						// No calibrated data: compare the plain lab value with the profiled color
						current = currentColor.getLab();
						referenceColor = labCalibratedColor;
					}

				}else {
					current = currentColor.getLab();
				}


				deltaE = ColorConverter.deltaE(current, referenceColor);

				if ( deltaE < min_deltaE )
				{
					min_deltaE = deltaE;
					best_match = currentColor;
				}
			}
		}

	}


	return best_match;
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Methods

public void assignToPage(SwatchPage page)
{
	this.setSwatchPageId( page.getId() );
	// Necessary for managing order
	this.setPosition( page.getNumberOfColors());
	page.setNumberOfColors(page.getNumberOfColors() + 1);
	page.update ();
}


/**
 * Get the full name of the color, including the swatch shop URL, the name and the code
 */
public String getFullName ()
{
	Swatch swatch = getPage ().getSwatch ();
	return swatch.getShopUrl() + name + " " + code;
}

/**
 * Get a name suitable for displaying the color: the code between the shop URL and the web URL of the swatch,
 * or the name and the code.
 */
public String getDisplayName ()
{
	Swatch swatch = getPage ().getSwatch ();
	String shopUrl = swatch.getShopUrl();
	String webUrl = swatch.getWebUrl();
	String displayName;

	/**
	 * If both urls are empty, just use the name and the code
	 */
	if ( !ColorcatchApplication.getAppContext().getPackageName().contains ("colourcreations") && ( !StringChecks.isEmpty(shopUrl) || !StringChecks.isEmpty(webUrl) ))
	{
		displayName = "";

		if( StringChecks.isNotEmpty (shopUrl) )
		{
			displayName = displayName + swatch.getShopUrl();

		}
		displayName = displayName + code;

		if( StringChecks.isNotEmpty (webUrl) )
		{
			displayName = displayName + webUrl;
		}

	}else {
		displayName = name + " " + code;
	}


	return displayName;
}

public List<Harmony> getHarmoniesList()
{
	List<Harmony> harmonies = new ArrayList<>();
	List<Long> harmonyIds = new ArrayList<>();
	for(HarmonyColor harmonyColor : getHarmonyColors())
	{
		if(!(harmonyIds.isEmpty()) && harmonyIds.contains(harmonyColor.getHarmonyId()))
		{
			continue;
		}
		harmonyIds.add(harmonyColor.getHarmonyId());
		harmonies.add(harmonyColor.getHarmony());
	}
	String test = "There is " + harmonyColors.size() + " Color harmonies --- " + harmonies.size()+ " without doubles.";
	return harmonies;
}

@Generated
@Override
public String toString()
{
	return getDisplayName() + " with id " + databaseId + " at pos " + position + " in swatchPage " + getPage().getTitle() + " of swatch " + getPage().getSwatch().getName() + " with status " + Swatch.statusName( getPage().getSwatch().getStatus() );
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Convenience getters

/**
 * Two colors are the same if their rgb values match and they share the code or the alternate code
 */
public boolean isSameAs(SwatchColor color)
{
	return color.getRgbRed().equals(rgbRed) && color.getRgbGreen().equals(rgbGreen)
			&& color.getRgbBlue().equals(rgbBlue) && ( (StringChecks.isNotEmpty(color.getCode()) && color.getCode().equals(code) ) || ( StringChecks.isNotEmpty(color.getAlternateCode()) && color.getAlternateCode().equals(alternateCode) ) );
}

public RgbColor getRgb()
{
	return new RgbColor(rgbRed, rgbGreen, rgbBlue);
}

public ColorPoint getLab()
{
	return new ColorPoint(labL, labA, labB);
}

public RgbColor getChannelColor()
{
	return new RgbColor( channelOne, channelTwo, channelThree);
}

public Hsl getColorMapping()
{
	return ColorConverter.rgbToHsl( getRgb() );
}

@Nullable
public HslColor getLchColor()
{
	return ColorConverter.labToLch(getLab());
}

public ColorPoint getCoordLab()
{
	Double dX = coordX;
	Double dY = coordY;
	Double dZ = coordZ;
	return ColorConverter.rgbToLab(new RgbColor(dX, dY, dZ));
}

public ColorPoint getCoord2Lab()
{
	Double dX = coord2X;
	Double dY = coord2Y;
	Double dZ = coord2Z;
	return ColorConverter.rgbToLab(new RgbColor(dX, dY, dZ));
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Static methods


public static ColorPoint parseLabInfos( String infos)
{
	ColorPoint labColor = new ColorPoint();

	String[] infosParts = infos.split("#");
	if(infosParts.length == 5)
	{ // Regular LAB infos
		labColor.lightness = ColorScale.normalizeLab( Double.parseDouble(infosParts[2]), true);
		labColor.greenRed = ColorScale.normalizeLab( Double.parseDouble(infosParts[3]), false);
		labColor.blueYellow = ColorScale.normalizeLab( Double.parseDouble(infosParts[4]), false);
	} else
	{ // Fallback value for malformed infos
		labColor.lightness = -1;
		labColor.greenRed = -1;
		labColor.blueYellow = -1;
	}
	return labColor;

}

public static RgbColor parseRgbInfos (String infos)
{
	RgbColor rgbColor = new RgbColor();

	String[] infosParts = infos.split("#");
	if(infosParts.length == 5)
	{ // Regular RGB infos
		rgbColor.red = ColorScale.clamp( Integer.parseInt(infosParts[2]) );
		rgbColor.green = ColorScale.clamp( Integer.parseInt(infosParts[3]) );
		rgbColor.blue = ColorScale.clamp( Integer.parseInt(infosParts[4]) );
	} else
	{ // Fallback value for malformed infos
		rgbColor.red = -1;
		rgbColor.green = -1;
		rgbColor.blue = -1;
	}

	return rgbColor;

}

// endregion
}
