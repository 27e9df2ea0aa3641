/*
 * Holds one stored photo of a project, the row PhotoDao maps to the PHOTO table, together with
 * in-memory data such as bitmaps, annotations and painting mode. The photo's colour sample and
 * mask sample, and its owning project, are linked by id. They load lazily through the attached
 * DaoSession, and each is cached with the key it was loaded for. A photo counts as new until
 * insert gives it an id. Until then, methods that would save it (persist, delete) need the DAO
 * attached by attach, and the code calls persist only once isNew is false. Static helpers build
 * photos for a project or from imported XML attributes, and writeXml exports a photo together with
 * its image files and samples.
 */
package com.renrito.colorcatch.datamodel;

import android.graphics.Bitmap;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ActionRecord;
import unnamed.FileUtils;
import unnamed.StringChecks;

/**
 * Entity mapped to table "PHOTO".
 */
public class Photo {

	/**
	 * Row key. It is null until the DAO inserts the photo, which is what isNew tests.
	 */
	public Long id;
	public String name;
	public java.util.Date creationDate;
	public java.util.Date modificationDate;
	public String imageFileName;
	public String photoSignature;
	/**
	 * Primitive long, so it can never be null, in line with the NOT NULL PROJECT_ID column.
	 */
	public long projectId;
	public Long colorSampleId;
	public Long maskColorSampleId;

	/** Used to resolve relations */
	public transient DaoSession daoSession;

	/** Used for active entity operations. */
	public transient PhotoDao photoDao;
	/**
	 * Mask sample id that maskColorSample was last loaded for. A mismatch with maskColorSampleId
	 * triggers a reload.
	 */
	public transient Long maskColorSampleId__resolvedKey;

	public Project project;
	/**
	 * Project id that project was last loaded for.
	 */
	public transient Long projectId__resolvedKey;

	/** To-one relationship, resolved on first access. */
	public ColorSample colorSample;
	/**
	 * Colour sample id that colorSample was last loaded for.
	 */
	public transient Long colorSampleId__resolvedKey;

	/** To-one relationship, resolved on first access. */
	public ColorSample maskColorSample;

	/**
	 * Bitmaps and annotations are not bound by PhotoDao, so they live only in memory.
	 */
	public Bitmap bitmap;
	public Bitmap thumbnail;
	public Bitmap maskBitmap;

	public ArrayList<ActionRecord> annotations;

	/** Painting mode of the photo, kept in memory only. */
	public int mode;

	public Photo() {
	}

	public Photo(Long id, String name, java.util.Date creationDate,
			java.util.Date modificationDate, String imageFileName,
			String photoSignature, long projectId, Long colorSampleId,
			Long maskColorSampleId) {
		this.id = id;
		this.name = name;
		this.creationDate = creationDate;
		this.modificationDate = modificationDate;
		this.imageFileName = imageFileName;
		this.photoSignature = photoSignature;
		this.projectId = projectId;
		this.colorSampleId = colorSampleId;
		this.maskColorSampleId = maskColorSampleId;
	}

	public boolean isNew() {
		return id == null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.util.Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(java.util.Date creationDate) {
		this.creationDate = creationDate;
	}

	public java.util.Date getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(java.util.Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getPhotoSignature() {
		return photoSignature;
	}

	public void setPhotoSignature(String photoSignature) {
		this.photoSignature = photoSignature;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public Long getColorSampleId() {
		return colorSampleId;
	}

	public void setColorSampleId(Long colorSampleId) {
		this.colorSampleId = colorSampleId;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Long getMaskColorSampleId() {
		return maskColorSampleId;
	}

	public void setMaskColorSampleId(Long maskColorSampleId) {
		this.maskColorSampleId = maskColorSampleId;
	}

	/*
	 * Builds a photo from imported attributes, or returns null when the
	 * project already holds a photo with the same signature and modification
	 * date.
	 */
	public static Photo fromAttributes(Attributes attributes, Project project) {
		String photoSignature = attributes.getValue("photoSignature");
		// The imported date is parsed once and used both for the duplicate check and as the new
		// photo's date.
		Date importedPhotoModificationDate = StringChecks.parseDate(attributes.getValue("modificationDate"));
		// check if similar images already exists in the current project
		List<Photo> photoWithSignature = null;
		// A new project has no stored photos to compare with, so the signature lookup is skipped.
		if(!project.isNew())
			photoWithSignature = Photo.findBySignature(project.getPhotos(), photoSignature);
		// The photo is built when the project is new, when no photo has this signature, or when
		// none of those with the signature has the same modification date. For example, an
		// existing photo with the same signature and date gives null, but the same signature with
		// a different date gives a new photo.
		if (project.isNew() || (photoWithSignature != null && (photoWithSignature.isEmpty()
				|| !hasSameModificationDate(photoWithSignature, importedPhotoModificationDate)))) {

            Photo newPhoto = new Photo();
			newPhoto.setPhotoSignature(photoSignature);
			newPhoto.setCreationDate(StringChecks.parseDate(attributes.getValue("creationDate")));
			newPhoto.setModificationDate(importedPhotoModificationDate);
			String importedName = attributes.getValue("name");
			if (StringChecks.hasText(importedName))
				newPhoto.setName(importedName);
			else
				newPhoto.setName(defaultName(project));
			// buildImageUrl reads the creation date, so that date has to be set before this call.
			newPhoto.setImageFileName(buildImageUrl(newPhoto));
			return newPhoto;
		}
		return null;
	}

	public static boolean hasSameModificationDate(List<Photo> photoList, Date targetModificationDate) {
		// An empty or null list has nothing that could match, so the result is false.
		if (photoList == null || photoList.isEmpty())
			return false;
		for (Photo photo : photoList) {
			Date photoModificationDate = photo.getModificationDate();
			// A stored photo with no modification date matches only an import without one.
			if (photoModificationDate == null ? targetModificationDate == null : photoModificationDate.equals(targetModificationDate))
				return true;
		}
		return false;
	}

	public static String buildImageUrl(Photo photo) {
		// The base name is "Photo_" plus the creation time in epoch milliseconds.
		String imageURL = "Photo_" + photo.getCreationDate().getTime();
        // The LIKE pattern has wildcards on both sides, so it counts every stored file name that
        // contains the base name, suffixed ones included. For example, if Photo_T and Photo_T_1
        // already exist, the count is 2 and the result is Photo_T_2.
        List<Photo> similarImagesURL = ColorcatchApplication.getInstance().daoSession.getPhotoDao().queryBuilder()
                .where(PhotoDao.Properties.ImageURL.like("%" + imageURL + "%")).list();
		if (similarImagesURL != null && !similarImagesURL.isEmpty()) {
			imageURL += "_" + similarImagesURL.size();
		}
		return imageURL;
	}

	/**
	 * 
	 * @param photoList
	 * @param photoSignature
	 *            imported one
	 * @return a list of photo with the same signature
	 */
	public static List<Photo> findBySignature(List<Photo> photoList, String photoSignature) {
		// Returns a fresh list that is empty, never null, when nothing matches or photoList is
		// null.
		ArrayList<Photo> resultList = new ArrayList<Photo>();
		if (photoList != null)
			for (Photo photo : photoList) {
				String target = photo.getPhotoSignature();
				if (target.equals(photoSignature))
					resultList.add(photo);
			}
		return resultList;
	}

    public static Photo newForProject(Project project) {
        // A single Date instance is used for both creation and modification, so a new photo starts
        // with equal dates.
        java.util.Date now = new java.util.Date();
        Photo newPhoto = new Photo();
        newPhoto.setCreationDate(now);
        newPhoto.setModificationDate(now);
        newPhoto.setName(defaultName(project));
        newPhoto.setImageFileName(buildImageUrl(newPhoto));
        return newPhoto;
    }
    
    public static String defaultName(Project project) {
        String defaultName = ColorcatchApplication.getAppContext().getString(R.string.project_photo);
        int nbPhoto = 1;
        // The number is the project's photo count plus one. A project with 2 photos gives the
        // prefix followed by 3, and a null or empty project gives the prefix followed by 1.
        if (project != null && project.getPhotos() != null && !project.getPhotos().isEmpty())
            nbPhoto += project.getPhotos().size();
        defaultName += nbPhoto;
        return defaultName;
    }

	public void writeXml(XmlSerializer serial) {
		try {
			serial.startTag("", "photo");
			serial.attribute("", "name", StringChecks.nullToEmpty(getName()));
			serial.attribute("", "creationDate", StringChecks.formatDate(getCreationDate()));
			// getOrCreateModificationDate may set the date to now, and saves the photo if it is
			// stored, so the export always has a date.
			serial.attribute("", "modificationDate", StringChecks.formatDate(getOrCreateModificationDate()));
			serial.attribute("", "photoSignature", getPhotoSignature());

            // Image files sit in the app files directory, named after imageFileName, with ".png"
            // for the image and "_mask.png" for the mask.
            String path = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + getImageFileName();
			serial.startTag("", "photoImageData");
			serial.attribute("", "format", "png");
			serial.text(StringChecks.encodeFile(path + ".png"));
			serial.endTag("", "photoImageData");

			serial.startTag("", "photoMaskData");
			serial.attribute("", "format", "png");
			serial.text(StringChecks.encodeFile(path + "_mask.png"));
			serial.endTag("", "photoMaskData");

			// When there is no mask sample, a copy of the colour sample is made and saved, so both
			// samples can be written. persist throws if the photo is detached.
			if (getMaskColorSample() == null) {
				ColorSample maskSample = ColorSample.duplicate(getColorSample());
				setMaskColorSample(maskSample);
				// persist sample mask
				persist();
			}
			getMaskColorSample().writeXml(serial, true);
			getColorSample().writeXml(serial, false);

			serial.endTag("", "photo");
		} catch (Exception e) {
			// Serializer and file errors are rethrown unchecked, so callers see any failure as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public void updateWithSession(DaoSession session) {
		PhotoDao photoDao = session.getPhotoDao();
		// Samples are saved before the photo. Calling the setter again then copies their sample
		// ids into the foreign-key fields that the DAO binds.
		if (colorSample != null) {
			colorSample.removeInvalidColors(false);
			colorSample.save(session);
			setColorSample(colorSample);
		}
		if (maskColorSample != null) {
			maskColorSample.save(session);
			setMaskColorSample(maskColorSample);
		}

		// A new photo has no key to update by, so it is inserted, and updateKeyAfterInsert sets
		// its id.
		if (isNew())
			photoDao.insert(this);
		else
			persist();
	}

	public void assignDefaultName() {
		String defaultNamePrefix = ColorcatchApplication.getAppContext().getString(R.string.project_photo);
		Project project = getProject();
		String prefixRegex = "[0-9]+";
		int finalNextPhotoIndex = 1;
		if (project != null) {
			int lastFoundIndex = 0;
			// finalNextPhotoIndex ends as one more than the last matching number, and it only
			// grows. For example, existing names prefix1, prefix3 and another name give prefix4. A
			// non-matching name keeps the previous lastFoundIndex, which cannot raise the result
			// further.
			for (Photo existingPhoto : project.getPhotos()) {
				boolean nameIsValid = existingPhoto.getName().startsWith(defaultNamePrefix)
						&& existingPhoto.getName().substring(defaultNamePrefix.length()).matches(prefixRegex);
				if (nameIsValid)
					lastFoundIndex = Integer.parseInt(existingPhoto.getName().substring(defaultNamePrefix.length()));
				if (lastFoundIndex >= finalNextPhotoIndex)
					finalNextPhotoIndex = lastFoundIndex + 1;
			}
		}
		setName(defaultNamePrefix + finalNextPhotoIndex);
	}

	/** To-one relationship, resolved on first access. */
	public Project loadProject() {
		long __key = this.projectId;
		// A load happens only when no key has been resolved or the id has changed since the last
		// load. Otherwise the cached project is returned.
		if (projectId__resolvedKey == null || !projectId__resolvedKey.equals(__key)) {
			if (daoSession == null)
				throw new DaoException("Entity is detached from DAO context");

			ProjectDao targetDao = daoSession.getProjectDao();
			Project inner = targetDao.load(__key);
			// The relation and the key it came from are set together under the lock, so another
			// thread never sees a project paired with the wrong key.
			synchronized (this) {
				project = inner;
				projectId__resolvedKey = __key;
			}
		}
		return project;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void setProject(Project inner) {
		if (inner == null)
			throw new DaoException("To-one property 'projectId' has not-null constraint; cannot set to-one to null");

		synchronized (this) {
			project = inner;
			// projectId and the resolved key both come from the given project, so a later
			// loadProject returns it without a database read.
			projectId = inner.getProjectId();
			projectId__resolvedKey = projectId;
		}
	}

	/** To-one relationship, resolved on first access. */
	public ColorSample loadColorSample() {
		Long __key = this.colorSampleId;
		// A null id with a null resolved key also reaches load, but getColorSample avoids this
		// path when the id is null.
		if (colorSampleId__resolvedKey == null || !colorSampleId__resolvedKey.equals(__key)) {
			if (daoSession == null)
				throw new DaoException("Entity is detached from DAO context");

			ColorSampleDao targetDao = daoSession.getColorSampleDao();
			ColorSample inner = targetDao.load(__key);
			synchronized (this) {
				colorSample = inner;
				colorSampleId__resolvedKey = __key;
			}
		}
		return colorSample;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void setColorSample(ColorSample inner) {
		synchronized (this) {
			colorSample = inner;
			// A null sample clears both the id and the cached key. A non-null one links by its
			// sample id, which is null until that sample is saved.
			Long idInner = inner == null ? null : inner.getSampleId();
			colorSampleId = idInner;
			colorSampleId__resolvedKey = idInner;
		}
	}

	/** To-one relationship, resolved on first access. */
	public ColorSample loadMaskColorSample() {
		Long __key = this.maskColorSampleId;
		if (maskColorSampleId__resolvedKey == null || !maskColorSampleId__resolvedKey.equals(__key)) {
			if (daoSession == null)
				throw new DaoException("Entity is detached from DAO context");

			ColorSampleDao targetDao = daoSession.getColorSampleDao();
			ColorSample inner = targetDao.load(__key);
			synchronized (this) {
				maskColorSample = inner;
				maskColorSampleId__resolvedKey = __key;
			}
		}
		return maskColorSample;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void setMaskColorSample(ColorSample inner) {
		synchronized (this) {
			maskColorSample = inner;
			Long idInner = inner == null ? null : inner.getSampleId();
			maskColorSampleId = idInner;
			maskColorSampleId__resolvedKey = idInner;
		}
	}

	public Project getProject() {
		// An unsaved photo has no session, so its project is looked up by id instead of through
		// loadProject.
		if (isNew())
			return Project.findById(getProjectId());

		try {
			return loadProject();
		} catch (DaoException e) {
			return null;
		}
	}

	public ColorSample getColorSample() {
		// With no id, the sample has not been saved, so the in-memory object is the only copy.
		if (colorSampleId == null)
			return colorSample;
		return loadColorSample();
	}

	public ColorSample getMaskColorSample() {
		if (maskColorSampleId == null)
			return maskColorSample;
		return loadMaskColorSample();
	}

	/** Drops both cached samples, so the next get loads them again by id. */
	public synchronized void clearColorSamples() {
		colorSample = null;
		colorSampleId__resolvedKey = null;
		maskColorSample = null;
		maskColorSampleId__resolvedKey = null;
	}

	public void removeFiles() {
		ColorcatchApplication appInstance = ColorcatchApplication.getInstance();
		File annotationsFile = new File(ColorcatchApplication.getAppContext().getFilesDir(),
				getImageFileName() + "_actions.dat");

		// The annotation file is the image name plus "_actions.dat" in the files directory, and it
		// is deleted only if present.
		if (annotationsFile.exists())
			annotationsFile.delete();
		appInstance.paintingProcessor.rebuildMask(true);
		if (!isNew())
			persist();
	}

	/** called by internal mechanisms, do not call yourself. */
	public void attach(DaoSession daoSession) {
		this.daoSession = daoSession;
		photoDao = daoSession != null ? daoSession.getPhotoDao() : null;
	}

	/**
	 * Deletes this entity through its DAO. Entity must be attached to an
	 * entity context.
	 */
	public void delete() {
		if (photoDao == null)
			throw new DaoException("Entity is detached from DAO context");
		photoDao.delete(this);
	}

	/**
	 * Updates this entity through its DAO. Entity must be attached to an
	 * entity context.
	 */
	public void persist() {
		if (photoDao == null)
			throw new DaoException("Entity is detached from DAO context");
		photoDao.update(this);
	}

	public void deleteFromStorage(String path) {
		if (getColorSample() != null)
			getColorSample().deleteWithColors();
		if (getMaskColorSample() != null)
			getMaskColorSample().deleteWithColors();
		// path is concatenated straight onto the file name, so it has to end with a separator. The
		// row is deleted last, after the samples and files.
		FileUtils.deleteFiles(path + getImageFileName());
		delete();
	}

	/**
	 * Sets the modification date to now when it is missing, saving the photo
	 * if it is already stored.
	 * 
	 * @return the modificationDate for the current photo
	 */
	public Date getOrCreateModificationDate() {
		if (modificationDate == null) {
			modificationDate = new Date();

			// An unsaved photo has no row to update, so the new date is kept in memory until
			// insert.
			if (!isNew())
				persist();
		}
		return modificationDate;
	}

	/**
	 * Builds the photo signature from the given prefix and suffix when it is
	 * empty.
	 * 
	 * @return the photoSignature
	 */
	public String ensureSignature(String hexaPrefix, String hexaSuffixe) {
		if (StringChecks.isEmpty(photoSignature)) {
			// For example, prefix "a1" and suffix "b2" give "a1photob2". A signature that is
			// already present is never replaced.
			photoSignature = hexaPrefix + "photo" + hexaSuffixe;
			if (!isNew())
				persist();
		}
		return photoSignature;
	}

}
