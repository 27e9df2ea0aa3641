/*
 * Holds one project's stored fields (name, dates, linked contact id, address, coordinates, notes,
 * voice-note path and an identifying UUID) and moves them between the database, an XML export and
 * an XML import. Persistence goes through the ProjectDao and DaoSession set by attachSession;
 * save, update and refresh throw DaoException until that has happened, and the photo and
 * color-sample lists are loaded from the session on first use and cached until cleared. Import
 * starts at fromImportAttributes, which either matches a stored project by UUID and records
 * changed values in pendingUpdate, or builds a new unsaved project. Export runs toXmlString before
 * writeXml, so the UUID and photo signatures it ensures are in place when the element is written.
 * A location change stores coordinates first, then fills the address by reverse geocoding.
 */
package com.renrito.colorcatch.datamodel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ContactResolver;
import unnamed.FileUtils;
import unnamed.ProjectUpdate;
import unnamed.StringChecks;
import unnamed.XmlHelper;

public class Project {

    /**
     * Row key; null until the first insert, which is exactly what isNew tests.
     * ProjectDao.updateKeyAfterInsert fills it.
     */
    public Long projectId;

    public String name;
    public Date creationDate;
    /**
     * Compared on import to decide whether a stored project gets a pendingUpdate;
     * getModificationDateOrNow stamps it when missing.
     */
    public Date modificationDate;
    /**
     * Export embeds a vCard for this id only when StringChecks.isValidId accepts it and
     * READ_CONTACTS is granted.
     */
    public Long contactId;
    public String locationStreet1;
    public String locationStreet2;
    public String locationCP;
    public String locationCity;
    public String locationState;
    public String locationCountry;
    /**
     * Import stores 0.0 here and in the longitude when the attribute text does not parse as a
     * number.
     */
    public Double locationLatitude;
    public Double locationLongitude;
    public String notes;
    /**
     * Path that export joins to the app's files directory before encoding the audio.
     */
    public String voiceNoteURL;
    /**
     * Key used to match an imported project to a stored one; ensureUuid assigns it when null or
     * empty.
     */
    public String projectUUID;
    /**
     * Cache: null means not loaded yet. getColorSamples fills it from the session and
     * clearColorSamples resets it; photos works the same way.
     */
    public List<ColorSample> colorSamples;
    public List<Photo> photos;

    /**
     * Both set by attachSession; null means detached. Transient keeps them out of Java
     * serialization.
     */
    public transient ProjectDao projectDao;
    public transient DaoSession daoSession;
    /**
     * Non-null only after fromImportAttributes finds the stored project's modification date
     * differs from the imported one; updateFromAttributes writes into it and needs it set.
     */
    public ProjectUpdate pendingUpdate;

    public Project() {
    }

    /**
     * Parameter order matches the column order ProjectDao.readEntity reads in.
     */
    public Project(Long projectId, String name, Date creationDate, Date modificationDate, Long contactId, String locationStreet1, String locationStreet2, String locationCP, String locationCity, String locationState, String locationCountry, Double locationLatitude,
                   Double locationLongitude, String notes, String voiceNoteURL, String projectUUID) {
        this.projectId = projectId;
        this.name = name;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.contactId = contactId;
        this.locationStreet1 = locationStreet1;
        this.locationStreet2 = locationStreet2;
        this.locationCP = locationCP;
        this.locationCity = locationCity;
        this.locationState = locationState;
        this.locationCountry = locationCountry;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.notes = notes;
        this.voiceNoteURL = voiceNoteURL;
        this.projectUUID = projectUUID;
    }

    public String getProjectUUID() {
        return projectUUID;
    }

    /**
     * The stored project is looked up only when the UUID attribute is non-empty. If it is found
     * with the same modification date (both null also counts as equal), it is returned with
     * pendingUpdate cleared and its fields untouched. If the dates differ, the imported values go
     * into a fresh pendingUpdate, not into the project. If nothing is found, the result is a new
     * project with no id and no session, so isNew is true and save would throw until it is
     * attached.
     */
    public static Project fromImportAttributes(Attributes attributes) {

        Project project = null;
        final String projectUUID = attributes.getValue("projectUUID");
        if (StringChecks.isNotEmpty(projectUUID)) {
            project = findByUuid(projectUUID);
        }
        final String s = attributes.getValue("modificationDate");

        // Parsed once so the comparison and the new-project branch use the same value.
        final Date modificationDate = StringChecks.parseDate(s);

        if (project != null) {

            // A stored project with no modification date counts as equal only to an import without one.
            if (project.getModificationDate() == null ? modificationDate != null : !project.getModificationDate().equals(modificationDate)) {
                // Must be created before updateFromAttributes, which dereferences it.
                project.pendingUpdate = new ProjectUpdate();
                project.updateFromAttributes(attributes);
            } else {
                project.pendingUpdate = null;
            }
            return project;
        }

        project = new Project();
        project.setProjectUUID(StringChecks.nullToEmpty(projectUUID));
        project.setCreationDate(StringChecks.parseDate(attributes.getValue("creationDate")));
        project.setModificationDate(modificationDate);
        project.readAttributes(attributes);
        return project;
    }

    /**
     * The whole document is built in memory before the file is opened. False is returned only for
     * an IOException while writing; a failure inside writeXml escapes as RuntimeException.
     */
    public boolean exportToFile(File xmlExportFile, String topLevelNotes) {

        StringWriter xmlStringWriter = new StringWriter();
        // The project prefix is "-" plus the current millis, so a project without a UUID gets,
        // say, prefix D and millis 1700 giving "Dproject-1700". toXmlString may save the project
        // and its photos as a side effect.
        XmlSerializer ser = XmlHelper.createSerializer(xmlStringWriter, toXmlString(XmlHelper.getDevicePrefix(), "-" + System.currentTimeMillis()), topLevelNotes);
        writeXml(ser);
        XmlHelper.finish(ser, xmlStringWriter);
        try {
            FileWriter xmlOut = new FileWriter(xmlExportFile);
            xmlOut.write(xmlStringWriter.toString());
            xmlOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes one project element: its scalar attributes, then a child per photo, then per color
     * sample, then optional voice-note and contact elements. Any exception, including the
     * serializer's checked IOException or a DaoException from a detached lazy load, is rethrown
     * wrapped in RuntimeException.
     */
    public void writeXml(XmlSerializer ser) {
        try {
            ser.startTag("", "project");

            ser.attribute("", "name", StringChecks.nullToEmpty(getName()));
            ser.attribute("", "projectUUID", StringChecks.nullToEmpty(getProjectUUID()));

            ser.attribute("", "creationDate", StringChecks.formatDate(getCreationDate()));
            // A missing modification date is stamped with now here, and saved if the project is
            // stored.
            ser.attribute("", "modificationDate", StringChecks.formatDate(getModificationDateOrNow()));

            ser.attribute("", "locationStreet1", StringChecks.nullToEmpty(getLocationStreet1()));
            ser.attribute("", "locationStreet2", StringChecks.nullToEmpty(getLocationStreet2()));
            ser.attribute("", "locationCity", StringChecks.nullToEmpty(getLocationCity()));
            ser.attribute("", "locationState", StringChecks.nullToEmpty(getLocationState()));
            ser.attribute("", "locationCP", StringChecks.nullToEmpty(getLocationCP()));
            ser.attribute("", "locationCountry", StringChecks.nullToEmpty(getLocationCountry()));

            ser.attribute("", "locationLongitude", StringChecks.formatDouble(getLocationLongitude()));
            ser.attribute("", "locationLatitude", StringChecks.formatDouble(getLocationLatitude()));
            ser.attribute("", "notes", StringChecks.nullToEmpty(getNotes()));

            for (Photo photo : getPhotos()) {
                photo.writeXml(ser);
            }
            for (ColorSample colorSample : getColorSamples()) {
                colorSample.writeXml(ser, false);
            }

            // The voice note is written only when the path is non-empty, FileUtils.exists accepts
            // it and the encoded text is non-empty; otherwise the element is left out silently.
            if (getVoiceNoteURL() != null && !"".equals(getVoiceNoteURL())) {
                if (FileUtils.exists(getVoiceNoteURL())) {
                    final String voiceNoteB64 = StringChecks.encodeFile(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + getVoiceNoteURL());
                    if (StringChecks.isNotEmpty(voiceNoteB64)) {
                        ser.startTag("", "voiceNote");
                        ser.attribute("", "encoder", "AAC");
                        ser.attribute("", "formatContainer", "AAC");
                        ser.text(voiceNoteB64);
                        ser.endTag("", "voiceNote");
                    }
                }
            }

            // Without the permission contactB64 stays null, so the contact element is simply
            // omitted.
            if (StringChecks.isValidId(getContactId())) {
                String contactB64 = null;
                if (ContextCompat.checkSelfPermission(ColorcatchApplication.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    contactB64 = ContactResolver.getVCard(getContactId());
                }
                if (StringChecks.isNotEmpty(contactB64)) {
                    ser.startTag("", "contact");
                    ser.attribute("", "format", "vCard");
                    ser.text(contactB64);
                    ser.endTag("", "contact");
                }
            }

            ser.endTag("", "project");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Assigns the UUID only when it is null or empty, so repeated calls return the same value. A
     * stored project is saved at once; a new one keeps the UUID in memory until its first save.
     */
    public String ensureUuid(String localDevicePrefix, String localProjectPrefix) {
        if (projectUUID == null || "".equals(projectUUID)) {
            projectUUID = localDevicePrefix + "project" + localProjectPrefix;
            if (!isNew()) {
                save();
            }
        }
        return projectUUID;
    }

    /**
     * Concatenates the UUID and name, then for each photo its signature and the summary keys of
     * its mask sample and color sample (each only when present), then the key of each project
     * sample. A null name is appended as the text "null" by Java string concatenation.
     */
    public String toXmlString(String localDevicePrefix, String localProjectPrefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(ensureUuid(localDevicePrefix, localProjectPrefix) + getName());
        for (Photo photo : getPhotos()) {
            sb.append(photo.ensureSignature(localDevicePrefix, localProjectPrefix));

            if (photo.loadMaskColorSample() != null) {
                sb.append(photo.loadMaskColorSample().getColorsSummaryKey());
            }
            if (photo.loadColorSample() != null) {
                sb.append(photo.loadColorSample().getColorsSummaryKey());
            }
        }

        for (ColorSample sample : getColorSamples()) {
            sb.append(sample.getColorsSummaryKey());
        }
        return sb.toString();
    }

    /**
     * Passing null detaches the project: both fields become null and persistence calls throw.
     */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        projectDao = daoSession != null ? daoSession.getProjectDao() : null;
    }

    /**
     * Uses the application's session, not this object's. greenDAO's unique throws DaoException
     * when more than one row matches; that is caught, so both no match and duplicate UUIDs yield
     * null.
     */
    public static Project findByUuid(String projectUUID) {
        final ProjectDao projectDao = ColorcatchApplication.getInstance().daoSession.getProjectDao();
        Project foundProject = null;
        try {
            foundProject = projectDao.queryBuilder()
                    .where(ProjectDao.Properties.ProjectUUID.eq(projectUUID)).unique();
        } catch (DaoException e) {
        }
        return foundProject;
    }

    /**
     * greenDAO's load returns null when no row has this id.
     */
    public static Project findById(long id) {
        return ColorcatchApplication.getInstance().daoSession.getProjectDao().load(id);
    }

    /**
     * Writes the current fields over an existing row; a detached project throws instead.
     */
    public void update() {
        if (projectDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        projectDao.update(this);
    }

    public boolean isNew() {
        return projectId == null;
    }

    /**
     * Overwrites the fields from the stored row; a detached project throws.
     */
    public void refresh() {
        if (projectDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        projectDao.refresh(this);
        // its callers have just stored a photo or a sample of the project: reload those too
        clearPhotos();
        clearColorSamples();
    }

    /**
     * greenDAO's save inserts when projectId is null (then fills it) and updates otherwise.
     */
    public void save() {
        if (projectDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        projectDao.save(this);
    }

    /**
     * Same attributes as readAttributes plus the modification date, but written into
     * pendingUpdate; the project's own fields stay unchanged until something applies the update.
     */
    public void updateFromAttributes(Attributes attributes) {
        pendingUpdate.setName(StringChecks.nullToEmpty(attributes.getValue("name")));
        pendingUpdate.setLocationStreet1(StringChecks.nullToEmpty(attributes.getValue("locationStreet1")));
        pendingUpdate.setLocationStreet2(StringChecks.nullToEmpty(attributes.getValue("locationStreet2")));
        pendingUpdate.setLocationCity(StringChecks.nullToEmpty(attributes.getValue("locationCity")));
        pendingUpdate.setLocationState(StringChecks.nullToEmpty(attributes.getValue("locationState")));
        pendingUpdate.setLocationCP(StringChecks.nullToEmpty(attributes.getValue("locationCP")));
        pendingUpdate.setLocationCountry(StringChecks.nullToEmpty(attributes.getValue("locationCountry")));

        try {
            pendingUpdate.setLocationLatitude(Double.valueOf(attributes.getValue("locationLatitude")));
        } catch (NumberFormatException e) {
            pendingUpdate.setLocationLatitude(0.0);
        }

        try {
            pendingUpdate.setLocationLongitude(Double.valueOf(attributes.getValue("locationLongitude")));
        } catch (NumberFormatException e) {
            pendingUpdate.setLocationLongitude(0.0);
        }
        pendingUpdate.setNotes(StringChecks.nullToEmpty(attributes.getValue("notes")));
        pendingUpdate.setModificationDate(StringChecks.parseDate(attributes.getValue("modificationDate")));
    }

    /**
     * Fills only the descriptive fields; UUID, dates, contact and voice note are set by the caller
     * or left alone. For example, a latitude attribute of "abc" becomes 0.0.
     */
    public void readAttributes(Attributes attributes) {
        setName(StringChecks.nullToEmpty(attributes.getValue("name")));
        setLocationStreet1(StringChecks.nullToEmpty(attributes.getValue("locationStreet1")));
        setLocationStreet2(StringChecks.nullToEmpty(attributes.getValue("locationStreet2")));

        setLocationCity(StringChecks.nullToEmpty(attributes.getValue("locationCity")));
        setLocationState(StringChecks.nullToEmpty(attributes.getValue("locationState")));
        setLocationCP(StringChecks.nullToEmpty(attributes.getValue("locationCP")));
        setLocationCountry(StringChecks.nullToEmpty(attributes.getValue("locationCountry")));
        try {
            setLocationLatitude(Double.valueOf(attributes.getValue("locationLatitude")));
        } catch (NumberFormatException e) {
            setLocationLatitude(0.0);
        }
        try {
            setLocationLongitude(Double.valueOf(attributes.getValue("locationLongitude")));
        } catch (NumberFormatException e) {
            setLocationLongitude(0.0);
        }
        setNotes(StringChecks.nullToEmpty(attributes.getValue("notes")));
    }

    /**
     * Clears street, postal code, city and country but keeps state and coordinates; nothing is
     * saved here.
     */
    public void clearLocation() {
        setLocationStreet1(null);
        setLocationStreet2(null);
        setLocationCP(null);
        setLocationCity(null);
        setLocationCountry(null);
    }

    /**
     * Saving before geocoding keeps the new coordinates stored even when no address is found;
     * geocodeAddress may save a second time. Requires an attached project.
     */
    public void updateLocation(Location location, Context context) {
        setLocationLatitude(location.getLatitude());
        setLocationLongitude((location.getLongitude()));
        setModificationDate(new Date());
        save();
        geocodeAddress(context);
    }

    /**
     * The query runs outside the lock and only the first list stored is kept, so concurrent first
     * calls return the same list. A detached project with no cached list throws.
     */
    public List<Photo> getPhotos() {
        if (photos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Photo> photosNew = daoSession.getPhotoDao().findByProjectId(projectId);
            synchronized (this) {
                if (photos == null) {
                    photos = photosNew;
                }
            }
        }
        return photos;
    }

    public synchronized void clearPhotos() {
        photos = null;
    }


    /**
     * Compares swatches against the samples of a stored project (loaded when needed); a new
     * project has none.
     */
    public boolean containsSample(ColorSample sample) {
        // A new project is skipped without touching the database.
        if (!isNew() && !getColorSamples().isEmpty()) {
            // Iterates the field directly, relying on the getColorSamples call above having filled
            // it.
            for (ColorSample existingSample : colorSamples) {
                if (sample.hasSameSwatches(existingSample)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same lazy, first-writer-wins loading as getPhotos, keyed by projectId.
     */
    public List<ColorSample> getColorSamples() {
        if (colorSamples == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<ColorSample> samplesNew = daoSession.getColorSampleDao().findByProjectId(projectId);
            synchronized (this) {
                if (colorSamples == null) {
                    colorSamples = samplesNew;
                }
            }
        }
        return colorSamples;
    }

    public synchronized void clearColorSamples() {

        colorSamples = null;
    }

    /**
     * Caches are cleared first so the deletions act on the rows currently stored, not on stale
     * lists. Each photo's files under fileStorageDir and each sample with its colors are deleted,
     * then the project row is updated. Requires an attached project.
     */
    public void resetPhotosAndSamples(String fileStorageDir) {
        clearPhotos();
        clearColorSamples();
        for (Photo photo : getPhotos()) {
            photo.deleteFromStorage(fileStorageDir);
        }
        for (ColorSample sample : getColorSamples()) {
            sample.deleteWithColors();
        }

        // The caches are cleared again so later reads reload from the database.
        clearPhotos();
        clearColorSamples();
        update();
    }

    /**
     * Asks for one address at the stored coordinates and applies it only when exactly one comes
     * back; street 2 and state are left as they were. When applied, the date is stamped and the
     * project saved.
     */
    public void geocodeAddress(Context context) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> results = null;
        try {
            results = geocoder.getFromLocation(getLocationLatitude(), getLocationLongitude(), 1);

            if (null != results && results.size() == 1) {
                Address loc = results.get(0);


                setLocationStreet1(loc.getAddressLine(0));
                setLocationCP(loc.getPostalCode());
                setLocationCity(loc.getLocality());
                // Stores the country code; formatAddress turns it into a country name.
                setLocationCountry(loc.getCountryCode());

                setModificationDate(new Date());
                save();
            }
        } catch (IOException e) {
            // no address available; the project keeps its current address
        }
    }

    /**
     * Joins the non-empty parts line by line, with postal code and city sharing a line. With
     * street "1 Rue", postal code "75001", city "Paris" and country "FR" on an English device the
     * result is "1 Rue\n75001 Paris\nFrance". A city without a postal code starts its line with a
     * space.
     */
    public String formatAddress() {
        String formatedAddress = "";
        if (StringChecks.isNotEmpty(locationStreet1)) {
            formatedAddress += locationStreet1 + "\n";
        }
        if (StringChecks.isNotEmpty(locationStreet2)) {
            formatedAddress += locationStreet2 + "\n";
        }
        if (StringChecks.isNotEmpty(locationState)) {
            formatedAddress += locationState + "\n";
        }

        if (StringChecks.isNotEmpty(locationCP)) {
            formatedAddress += locationCP;
        }
        if (StringChecks.isNotEmpty(locationCity)) {
            formatedAddress += " " + locationCity + "\n";
        }
        if (StringChecks.isNotEmpty(locationCountry)) {
            // Pairs the device language with the stored country code so the name appears in the
            // device language.
            formatedAddress += new Locale(Locale.getDefault().getLanguage(), locationCountry).getDisplayCountry();
        }
        return formatedAddress;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Getter with a side effect: a missing date becomes now and is saved for a stored project, so
     * later exports keep the same value.
     */
    public Date getModificationDateOrNow() {
        if (modificationDate == null) {
            modificationDate = new Date();
            if (!isNew()) {
                save();
            }
        }
        return modificationDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public Long getContactId() {
        return contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public String getLocationStreet1() {
        return locationStreet1;
    }

    public void setLocationStreet1(String locationStreet1) {
        this.locationStreet1 = locationStreet1;
    }

    public String getLocationStreet2() {
        return locationStreet2;
    }

    public void setLocationStreet2(String locationStreet2) {
        this.locationStreet2 = locationStreet2;
    }

    public String getLocationCP() {
        return locationCP;
    }

    public void setLocationCP(String locationCP) {
        this.locationCP = locationCP;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getLocationState() {
        return locationState;
    }

    public void setLocationState(String locationState) {
        this.locationState = locationState;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getVoiceNoteURL() {
        return voiceNoteURL;
    }

    public void setVoiceNoteURL(String voiceNoteURL) {
        this.voiceNoteURL = voiceNoteURL;
    }

    public void setProjectUUID(String projectUUID) {
        this.projectUUID = projectUUID;
    }
}
