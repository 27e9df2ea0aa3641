package com.renrito.colorcatch.datamodel;

import android.util.Log;

import androidx.annotation.Nullable;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorConverter;
import unnamed.ColorPoint;
import unnamed.Logger;
import unnamed.RgbColor;

public class Swatch
{

/* For the swatch status */
public static final int SWATCH_STATUS_DESACTIVATE = 0;
public static final int SWATCH_STATUS_ACTIF = 1;
public static final int SWATCH_STATUS_TEMPORARY = 2;
public static final int SWATCH_STATUS_SHOP = 3;
public static final int SWATCH_STATUS_INVISIBLE = 4;
public static final int SWATCH_STATUS_IMPORT = 5;
public static final int SWATCH_STATUS_ACTIF_WEB = 6;

public Long databaseId;
public String name;
public Long serverId;
public String inappId;
public String category;
public String shopUrl;
public String webUrl;
public String importPath;
public String summary;
public Integer version;
public Integer status;
public java.util.Date modifiedDate;
public String hash;
public Boolean hasNanoColors;
public Boolean hasNanoColorsSecondary;
public Boolean flagged;

// region entity

/** Used for active entity operations. */
public transient SwatchDao swatchDao;
public transient DaoSession daoSession;
public List<SwatchPage> pages;

@Generated
public Swatch() {}

@Generated
public Swatch(Long databaseId, String name, Long serverId, String inappId, String category, String shopUrl,
		String webUrl, String importPath, String summary, Integer version, Integer status,
		java.util.Date modifiedDate, String hash, Boolean hasNanoColors, Boolean hasNanoColorsSecondary,
		Boolean flagged)
{
	this.databaseId = databaseId;
	this.name = name;
	this.serverId = serverId;
	this.inappId = inappId;
	this.category = category;
	this.shopUrl = shopUrl;
	this.webUrl = webUrl;
	this.importPath = importPath;
	this.summary = summary;
	this.version = version;
	this.status = status;
	this.modifiedDate = modifiedDate;
	this.hash = hash;
	this.hasNanoColors = hasNanoColors;
	this.hasNanoColorsSecondary = hasNanoColorsSecondary;
	this.flagged = flagged;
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
public String getWebUrl()
{
	return this.webUrl;
}

@Generated
public void setWebUrl(String webUrl)
{
	this.webUrl = webUrl;
}

@Generated
public String getShopUrl()
{
	return this.shopUrl;
}

@Generated
public void setShopUrl(String shopUrl)
{
	this.shopUrl = shopUrl;
}

@Generated
public String getCategory()
{
	return this.category;
}

@Generated
public void setCategory(String category)
{
	this.category = category;
}

@Generated
public Integer getStatus()
{
	return this.status;
}

@Generated
public void setStatus(Integer status)
{
	this.status = status;
}

@Generated
public String getSummary()
{
	return this.summary;
}

@Generated
public void setSummary(String summary)
{
	this.summary = summary;
}

@Generated
public String getHash()
{
	return this.hash;
}

@Generated
public void setHash(String hash)
{
	this.hash = hash;
}

@Generated
public String getImportPath()
{
	return this.importPath;
}

@Generated
public void setImportPath(String importPath)
{
	this.importPath = importPath;
}

@Generated
public Long getServerId()
{
	return this.serverId;
}

@Generated
public void setServerId(Long serverId)
{
	this.serverId = serverId;
}

@Generated
public java.util.Date getModifiedDate()
{
	return this.modifiedDate;
}

@Generated
public void setModifiedDate(java.util.Date modifiedDate)
{
	this.modifiedDate = modifiedDate;
}

@Generated
public String getInappId()
{
	return this.inappId;
}

@Generated
public void setInappId(String inappId)
{
	this.inappId = inappId;
}

@Generated
public Integer getVersion()
{
	return this.version;
}

@Generated
public void setVersion(Integer version)
{
	this.version = version;
}

@Generated
public void setHasNanoColorsSecondary(Boolean hasNanoColorsSecondary)
{
	this.hasNanoColorsSecondary = hasNanoColorsSecondary;
}

@Generated
public void setHasNanoColors(Boolean hasNanoColors)
{
	this.hasNanoColors = hasNanoColors;
}

@Generated
public Boolean getFlagged()
{
	return this.flagged;
}

@Generated
public void setFlagged(Boolean flagged)
{
	this.flagged = flagged;
}

/** called by internal mechanisms, do not call yourself. */
@Generated
public void attachSession(DaoSession daoSession)
{
	this.daoSession = daoSession;
	swatchDao = daoSession != null ? daoSession.getSwatchDao() : null;
}

/**
 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
 */
@Generated
public void update()
{
	if(swatchDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	swatchDao.update(this);
}

/**
 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
 */
@Generated
public void delete()
{
	if(swatchDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	swatchDao.delete(this);
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Static methods

/**
 * @param swatchName
 * 		Name of the swatch to retrieve
 *
 * @return The swatch which name matches *swatchName*
 */
@Nullable
public static Swatch findByName (String swatchName)
{
	List<Swatch> results = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder()
			.where(SwatchDao.Properties.Name.eq(swatchName)).list();


	return results.size() == 0 ? null : results.get(0);
}

@Nullable
public static Swatch findByInappId(String inappId)
{

	List<Swatch> results = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder()
			.where(SwatchDao.Properties.CmykProfileICC.eq(inappId)).list();


	return results.size() == 0 ? null : results.get(0);

}

/**
 * @param serverId server id of the swatch
 */
@Nullable
public static Swatch findByServerId (int serverId)
{

	List<Swatch> results = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder()
			.where(SwatchDao.Properties.SwatchServerID.eq(serverId)).list();


	return results.size() == 0 ? null : results.get(0);

}

public static Swatch createSwatch( String name, long serverId )
{
	Swatch result = new Swatch();
	result.setName( name );
	result.setServerId( serverId );
	result.setHasNanoColors( false );
	result.setModifiedDate( new Date ( 0 ) );
	result.setStatus( SWATCH_STATUS_IMPORT );
	ColorcatchApplication.getInstance().daoSession.getSwatchDao().insert( result );
	return result;
}


/**
 * Delete the Swatch from the database and all its children: colors and pages
 */
public static void deleteSwatch( Swatch swatch )
{
	//  delete all the pages & colors
	List<SwatchPage> pages = swatch.getPages();
	List<SwatchColor> colors = new ArrayList<>();

	for ( SwatchPage page : pages )
	{
		colors.addAll( page.getSwatchColors() );
	}

	ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().deleteInTx( colors );
	ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().deleteInTx( pages );
	swatch.delete();
}


// Converting the int status to a String
public static String statusName( int status )
{
	String name;
	switch (status)
	{
		case SWATCH_STATUS_ACTIF:
			name = " actif";
			break;
		case SWATCH_STATUS_DESACTIVATE:
			name = " desactivate ";
			break;
		case SWATCH_STATUS_TEMPORARY:
			name = " temporary ";
			break;
		case SWATCH_STATUS_SHOP:
			name = " shop ";
			break;
		case SWATCH_STATUS_INVISIBLE:
			name = " invisible ";
			break;
		case SWATCH_STATUS_ACTIF_WEB:
			name = " actif web";
			break;
		default:
			name = " unknown ";
	}
	return name;
}
// endregion


///////////////////////////////////////////////////////////////////////////////////////////////////////
// region Methods


/**
 * @return SwatchColor that is perceptually closest in the LAB standard color space. If several colors are the perceptually nearest, returns one.
 */
public SwatchColor findClosestLab(ColorPoint lab)
{
	double mindeltaE = 1000;
	SwatchColor result = null;

	for(SwatchPage page : getPages())
	{
		for(SwatchColor color : page.getSwatchColors())
		{
			double current = ColorConverter.deltaE(color.getLab(), lab);
			if(current < mindeltaE)
			{
				mindeltaE = current;
				result = color;
			}
		}
	}

	return result;
}


/**
 * @return SwatchColor whose channel color is closest to the given color. If several colors are the nearest, returns one.
 */
public SwatchColor findClosestRgb(RgbColor rgb)
{
	double mindeltaE = 1000;
	SwatchColor result = null;

	for(SwatchPage page : getPages())
	{
		for(SwatchColor color : page.getSwatchColors())
		{
			double current = ColorConverter.rgbDistance(color.getChannelColor(), rgb);
			if(current < mindeltaE)
			{
				mindeltaE = current;
				result = color;
			}
		}
	}

	return result;
}



/**
 * @param code
 * 		Code of the color we want to have
 *
 * @return the swatchColor objects within this swatch, which have an exact match with the given {@code code},
 * or null if there is none.
 * The code can identify multiple colours, with different LAB values, even within the same swatch!
 */
public List<SwatchColor> findColorsByCode (String code)
{
	List<SwatchColor> result = null;

	for(SwatchPage page : getPages())
	{
		for(SwatchColor color : page.getSwatchColors())
		{
			if(color.getCode().equals(code))
			{
				if(result == null)
				{
					result = new ArrayList<>();
				}
				result.add(color);
			}
		}
	}

	return result;
}

/**
 * @param code
 * 		Code of the color we want to have
 *
 * @return the first match for colors within the swatch
 */
@Nullable
public SwatchColor findColorByCode (String code)
{
	for(SwatchPage page: getPages())
	{
		for(SwatchColor color : page.getSwatchColors())
		{
			if(color.getCode().equals(code))
			{
				return color;
			}
		}
	}
	return null;
}




@Nullable
public SwatchPage findPageByNumber(int pgNumber) {
	List<SwatchPage> swatchPages = getPages();
	for ( int i = 0; i < swatchPages.size(); i ++ ) {
		if ( swatchPages.get(i).getPageNumber() == pgNumber ) {
			return swatchPages.get(i);
		}
	}
	return null;
}

// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region XML

public void writeXml (XmlSerializer xmlSerializer) {
	try {

		xmlSerializer.attribute("", "swatchName", getName());
		xmlSerializer.attribute("", "swatchServerID", Long.toString(getServerId()));


	} catch (Exception e) {
		throw new RuntimeException(e);
	}
}




// endregion

///////////////////////////////////////////////////////////////////////////////////////////////////////
// region DAO
public List<SwatchPage> getPages()
{
	if(pages == null)
	{
		if(daoSession == null)
		{
			throw new DaoException("Entity is detached from DAO context");
		}
		SwatchPageDao targetDao = daoSession.getSwatchPageDao();
		List<SwatchPage> pagesNew = targetDao.loadPagesBySwatchId( databaseId );
		synchronized (this)
		{
			if(pages == null)
			{
				pages = pagesNew;
			}
		}
	}
	return pages;
}

/** Resets the cached pages, so they are loaded again on next access. */
public synchronized void resetPages()
{
	pages = null;
}


@Nullable
public SwatchColor findExistingColor ( SwatchColor dummyColor) {
	// We want to find an exisiting color within the page.
	QueryBuilder<SwatchColor> queryBuilder = daoSession.getSwatchColorDao().queryBuilder();
	queryBuilder.where(SwatchColorDao.Properties.SwatchPageId.eq(dummyColor.getSwatchPageId()),
			SwatchColorDao.Properties.SwatchPagePosition.eq(dummyColor.getPosition()),
			SwatchColorDao.Properties.Name.eq(dummyColor.getCode()));
	List<SwatchColor> matches = queryBuilder.list();
	return matches.size() == 0 ? null : matches.get (0);
}



public Boolean getHasNanoColors() {
	Logger.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors " + hasNanoColors);
	return hasNanoColors;
}

public Boolean getHasNanoColorsSecondary() {
	Logger.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors2 " + hasNanoColorsSecondary);
	return hasNanoColorsSecondary;
}

public boolean isActive ()
{
	if ( status == Swatch.SWATCH_STATUS_ACTIF || status == Swatch.SWATCH_STATUS_ACTIF_WEB )
	{
		return true;
	}
	return false;
}

public boolean isFlagged() {
	// If no flag exists, store the swatch as not flagged.
	if ( flagged == null ) {
		flagged = false;
		update ();
	}
	return flagged;
}

// endregion

@Override public String toString ()
{
	return "[Swatch (id:" + databaseId + ")=" + this.name + " - serverID = " + serverId + "]";
}




public SwatchColor getFirstColor()
{
	return getPages().get( 0 ).getSwatchColors().get( 0 );
}

/**
 * Returns the colors from the swatch
 */
public List<SwatchColor> getColors() {
	QueryBuilder<SwatchColor> queryColor = daoSession.getSwatchColorDao().queryBuilder();
	Join joinSwatch1 = queryColor.join(SwatchColorDao.Properties.SwatchPageId,
			SwatchPage.class,
			SwatchPageDao.Properties.Id);
	queryColor.join(joinSwatch1,
			SwatchPageDao.Properties.SwatchId,
			Swatch.class,
			SwatchDao.Properties.Id).where(SwatchDao.Properties.Id.eq( getDatabaseId () ));
	List<SwatchColor> colors  = queryColor.list();
	return colors;
}



}
