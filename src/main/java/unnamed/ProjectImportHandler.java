/*
 * Receives SAX events in document order. startElement opens objects (project, photo, color
 * samples, colors, textures, masks) and switches on character buffering for embedded data, and
 * characters appends text while buffering is on. endElement writes buffered data to files,
 * attaches colors and textures to their owners, and saves samples and photos. Photos and
 * project-level samples are collected in lists and linked to the current project only when the
 * project element closes; the project is then saved and the application reloads its projects.
 * startDocument must run before any element, since every flag starts false.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that imports an exchange document into the application's current project. It acts
 * only inside a renritoExchangeDocument element; "project" and "photo" toggle inProject and
 * inPhoto, which select how later elements are read.
 */
public class ProjectImportHandler extends DefaultHandler {
    /**
     * Gates characters(). It is set when photoImageData, photoMaskData, a new texture, a
     * colorImage whose swatch has an image file, voiceNote or contact starts, and cleared when the
     * matching element ends.
     */
    public boolean canReceiveData = false;
    public Color currentColor;
    public Photo currentPhoto;
    public ColorSample currentSample;
    public Texture currentTexture;
    /**
     * Replaced with a new builder each time buffering starts, so each element's text is kept apart
     * from earlier data.
     */
    public StringBuilder dataBuffer;
    /**
     * Normalized "format" attribute of the current data element, used as the file extension when
     * data is written.
     */
    public String dataFormat;
    public boolean inExchange = false;
    /**
     * True between startDocument and endDocument, while inExchange becomes true only once the root
     * element has started.
     */
    public boolean inExchangeDocument = false;
    public boolean inPhoto = false;
    public boolean inProject = false;
    /**
     * The most recently finished photo, set when a photo element ends and returned by
     * getLastPhoto.
     */
    public Photo lastPhoto;
    public Color maskColor;
    public ColorSample maskSample;
    /**
     * Taken from the application's current project when a project element starts; every imported
     * sample and photo is attached to it.
     */
    public Project currentProject;
    /**
     * Created lazily when the first photo ends. If it stays null or empty, the project-end step
     * skips the photo handling.
     */
    public List<Photo> photos;
    public List<ColorSample> projectSamples;
    /**
     * Relative path for colorImage data. It is cleared when a mask or a buffered colorImage
     * starts, so an earlier path is not reused.
     */
    public String texturePath;

    /**
     * SAX may deliver one element's text in several chunks, so chunks are appended until the
     * element ends.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if (this.canReceiveData) {
            this.dataBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (this.inExchangeDocument) {
            if (this.inProject) {
                String filePath = null;
                // Inside a photo, end events need a created photo. If Photo.newForProject returned
                // null, the photo's contents are ignored until its end clears inPhoto.
                if (this.inPhoto) {
                    if (this.currentPhoto != null) {
                        if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
                            // Buffering stops before the write, so later text does not go into
                            // this data.
                            this.canReceiveData = false;
                            if (this.dataBuffer != null) {
                                if (qName.equals("photoImageData")) {
                                    // Example: image file name "p1" with format "jpg" gives
                                    // "p1.jpg", and with no format "p1.png"; mask data always goes
                                    // to "p1_mask.png".
                                    if (StringChecks.hasText(this.dataFormat)) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append(this.currentPhoto.getImageFileName());
                                        sb.append(".");
                                        sb.append(this.dataFormat);
                                        filePath = sb.toString();
                                    } else {
                                        StringBuilder sb2 = new StringBuilder();
                                        sb2.append(this.currentPhoto.getImageFileName());
                                        sb2.append(".png");
                                        filePath = sb2.toString();
                                    }
                                } else if (qName.equals("photoMaskData")) {
                                    StringBuilder sb3 = new StringBuilder();
                                    sb3.append(this.currentPhoto.getImageFileName());
                                    sb3.append("_mask.png");
                                    filePath = sb3.toString();
                                }
                                if (filePath != null) {
                                    // Hands the whole buffered text and the relative file name to
                                    // FileUtils.writeFile.
                                    FileUtils.writeFile(this.dataBuffer.toString(), filePath);
                                    // Only image data with a jpg format can end in ".jpg". It is
                                    // then converted using the absolute files-directory path
                                    // joined to the image file name without the extension.
                                    if (filePath.endsWith(".jpg")) {
                                        StringBuilder sb4 = new StringBuilder();
                                        sb4.append(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath());
                                        sb4.append(File.separator);
                                        sb4.append(this.currentPhoto.getImageFileName());
                                        BitmapUtils.convertJpgToPng(sb4.toString());
                                    }
                                }
                            }
                        } else if (qName.equals("masks")) {
                            // The mask sample is saved in the DAO session, then set on the photo,
                            // then updated in the DAO.
                            this.maskSample.save(ColorcatchApplication.getInstance().daoSession);
                            this.currentPhoto.setMaskColorSample(this.maskSample);
                            this.maskSample.updateInDao();
                        } else if (qName.equals("mask")) {
                            // The mask color takes the texture read inside the mask, which is null
                            // if there was none because mask start clears it. Nulling maskColor
                            // makes a later colorImage fall back to currentColor.
                            this.maskColor.setTexture(this.currentTexture);
                            this.maskSample.addColor(this.maskColor);
                            this.maskColor = null;
                        }
                        if (qName.equals("photo")) {
                            // A new photo is stored with the session when it ends, then remembered
                            // as lastPhoto and queued for linking when the project ends.
                            if (this.currentPhoto.isNew()) {
                                this.currentPhoto.updateWithSession(ColorcatchApplication.getInstance().daoSession);
                            }
                            if (this.photos == null) {
                                this.photos = new ArrayList<>();
                            }
                            this.lastPhoto = this.currentPhoto;
                            this.photos.add(this.currentPhoto);
                            this.currentPhoto = null;
                        }
                    }
                    // inPhoto is cleared even when no photo was created, so later elements are
                    // read at project level again.
                    if (qName.equals("photo")) {
                        this.inPhoto = false;
                    }
                }
                // Runs outside photos, or inside a photo that was created.
                if (!this.inPhoto || this.currentPhoto != null) {
                    if (qName.equals("color")) {
                        // Attaches the texture read since this color started, which is null if
                        // none, because color start clears it.
                        this.currentColor.setTexture(this.currentTexture);
                        this.currentSample.addColor(this.currentColor);
                    } else if (qName.equals("colorSample")) {
                        // Outside photos, a sample is stored only if the project does not already
                        // contain it, so duplicates are skipped; inside a created photo it is
                        // always stored.
                        if ((!this.inPhoto && !this.currentProject.containsSample(this.currentSample)) || this.currentPhoto != null) {
                            this.currentSample.save(ColorcatchApplication.getInstance().daoSession);
                            // After saving, the color list is reset, the harmony name is set from
                            // the sample's color count, and the sequence is set to 0; the sample
                            // is then updated in the DAO and placed either in projectSamples or on
                            // the photo.
                            this.currentSample.resetColorList();
                            this.currentSample.setHarmony(HarmonyPalettes.customHarmonyName(this.currentSample.getColorCount()));
                            this.currentSample.setSequence(0);
                            this.currentSample.updateInDao();
                            if (!this.inPhoto) {
                                if (this.projectSamples == null) {
                                    this.projectSamples = new ArrayList<>();
                                }
                                this.projectSamples.add(this.currentSample);
                            } else {
                                this.currentPhoto.setColorSample(this.currentSample);
                            }
                        }
                    } else if (qName.equals("colorImage")) {
                        // Acts only when buffering was switched on at colorImage start, which
                        // happens only for a swatch with an image file name.
                        if (!(this.dataBuffer == null || !this.canReceiveData)) {
                            this.canReceiveData = false;
                            // Example: swatch database id "12" and code "A3" are joined as "12A3"
                            // and passed to FileUtils.toFileName; with format "png" the path is
                            // "imports/textures/<that name>.png". The path is also stored on the
                            // swatch.
                            if (StringChecks.hasText(this.dataFormat)) {
                                Color color = this.maskColor;
                                if (color == null) {
                                    color = this.currentColor;
                                }
                                // Prefers the mask color over the current color, the same choice
                                // startElement made.
                                SwatchColor resolveSwatchColor = color == null ? null : color.resolveSwatchColor();
                                if (resolveSwatchColor != null) {
                                    StringBuilder sb5 = new StringBuilder();
                                    sb5.append(resolveSwatchColor.getPage().getSwatch().getDatabaseId());
                                    sb5.append(resolveSwatchColor.getCode());
                                    String hashedName = FileUtils.toFileName(sb5.toString());
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append("imports/textures/");
                                    sb6.append(hashedName);
                                    sb6.append(".");
                                    sb6.append(this.dataFormat);
                                    this.texturePath = sb6.toString();
                                    resolveSwatchColor.setImageFileName(this.texturePath);
                                    resolveSwatchColor.update();
                                } else {
                                    this.texturePath = null;
                                }
                            }
                            // Without a format, texturePath keeps the null set at colorImage
                            // start, so nothing is written and the imported-textures flag stays
                            // unchanged.
                            if (this.texturePath != null) {
                                FileUtils.writeFile(this.dataBuffer.toString(), this.texturePath);
                                ColorcatchApplication.getInstance().texturesImported = true;
                            }
                        }
                    } else if (qName.equals("texture") && this.dataBuffer != null && this.canReceiveData) {
                        // Only textures created during this import buffer data, because an
                        // existing texture found at start never switches buffering on.
                        this.canReceiveData = false;
                        if (StringChecks.hasText(this.dataFormat)) {
                            StringBuilder sb7 = new StringBuilder();
                            // The file name comes from the texture group id joined with the
                            // texture name, passed to FileUtils.toFileName; the texture's image
                            // URL is set to the path and updated.
                            sb7.append(this.currentTexture.getTextureGroup().getId());
                            sb7.append(this.currentTexture.getName());
                            String hashedName2 = FileUtils.toFileName(sb7.toString());
                            StringBuilder sb8 = new StringBuilder();
                            sb8.append("imports/textures/");
                            sb8.append(hashedName2);
                            sb8.append(".");
                            sb8.append(this.dataFormat);
                            filePath = sb8.toString();
                            this.currentTexture.setImageURL(filePath);
                            this.currentTexture.update();
                        }
                        // filePath stays null when there is no format, so no file is written.
                        if (filePath != null) {
                            FileUtils.writeFile(this.dataBuffer.toString(), filePath);
                            ColorcatchApplication.getInstance().texturesImported = true;
                        }
                    }
                }
                // A voice note or contact ends its buffering here, so its data never reaches a
                // later texture or color image.
                if (qName.equals("voiceNote") || qName.equals("contact")) {
                    this.canReceiveData = false;
                }
                // Acts only if some samples or photos were collected. Samples get the project id
                // as their source and are updated, then the project's sample list is cleared.
                // Photos are linked and stored, then the project is saved and projects reloaded.
                if (qName.equals("project")) {
                    List<ColorSample> samples = this.projectSamples;
                    List<Photo> photoList = this.photos;
                    if ((samples != null && !samples.isEmpty()) || (photoList != null && !photoList.isEmpty())) {
                        if (this.projectSamples != null && !this.projectSamples.isEmpty()) {
                            for (ColorSample colorSample : this.projectSamples) {
                                colorSample.setSourceId(this.currentProject.getProjectId());
                                colorSample.updateInDao();
                            }
                            this.currentProject.clearColorSamples();
                        }
                        if (this.photos != null && !this.photos.isEmpty()) {
                            for (Photo photo : this.photos) {
                                Project project = this.currentProject;
                                if (project != null) {
                                    photo.setProject(project);
                                    photo.updateWithSession(ColorcatchApplication.getInstance().daoSession);
                                    // clearPhotos runs once for each linked photo, inside the
                                    // loop.
                                    this.currentProject.clearPhotos();
                                }
                                try {
                                    // Any exception from loading or copying is swallowed, so one
                                    // failing photo neither stops the others nor prevents the
                                    // project save.
                                    PaintingProcessor.loadPhoto(photo);
                                    // A boolean resource decides whether each photo's "_thumb.png"
                                    // image is copied to the gallery.
                                    if (ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.dbg_save_gallery_thumb_on_project_import)) {
                                        String thumbName = photo.getImageFileName() + "_thumb.png";
                                        FileUtils.copyToGallery(thumbName, "amefird/" + thumbName);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        this.currentProject.save();
                        ColorcatchApplication.getInstance().loadProjects();
                    }
                    // inProject is cleared whether or not anything was imported.
                    this.inProject = false;
                }
            }
        } else if (qName.equals("renritoExchangeDocument")) {
            this.inExchange = false;
        }
    }

    public Photo getLastPhoto() {
        return this.lastPhoto;
    }

    @Override
    public void endDocument() {
        this.inExchangeDocument = false;
    }

    @Override
    public void startDocument() {
        this.inExchangeDocument = true;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Elements count only after startDocument and inside the renritoExchangeDocument element.
        if (this.inExchangeDocument && this.inExchange) {
            // Inside a project, nested elements are handled; outside it, only a project start
            // matters.
            if (this.inProject) {
                if (this.inPhoto) {
                    if (this.currentPhoto != null) {
                        if (qName.equals("photoImageData") || qName.equals("photoMaskData")) {
                            // Each image or mask data element starts a new buffer and takes its
                            // own format.
                            this.dataFormat = StringChecks.normalize(attributes.getValue("format"));
                            this.canReceiveData = true;
                            this.dataBuffer = new StringBuilder();
                        } else if (qName.equals("masks")) {
                            // Starts the sample that following mask elements add their colors to,
                            // saved when masks ends.
                            this.maskSample = ColorSample.createDefault();
                        } else if (qName.equals("mask")) {
                            // Clearing the texture and path keeps those of an earlier mask or
                            // color from attaching to this mask.
                            this.maskColor = Color.fromXmlAttributes(attributes, true);
                            this.currentTexture = null;
                            this.texturePath = null;
                        }
                    }
                } else if (qName.equals("photo")) {
                    this.inPhoto = true;
                    // May yield null, in which case all of this photo's nested elements are
                    // ignored.
                    this.currentPhoto = Photo.newForProject(this.currentProject);
                    if (this.currentPhoto != null) {
                        String.format("We have photo %s with image url %s", new Object[]{this.currentPhoto.getName(), this.currentPhoto.getImageFileName()});
                    }
                }
                if (!this.inPhoto || this.currentPhoto != null) {
                    if (qName.equals("colorSample")) {
                        // The sample is built with the current photo and project flags as context.
                        this.currentSample = ColorSample.fromXml(attributes, this.inPhoto, this.inProject);
                    } else {
                        Color color;
                        if (qName.equals("color")) {
                            // A regular color is read with the flag false, while masks use true;
                            // clearing currentTexture means only a texture nested in this color
                            // attaches to it.
                            this.currentColor = Color.fromXmlAttributes(attributes, false);
                            this.currentTexture = null;
                        } else if (qName.equals("texture")) {
                            this.currentTexture = Texture.findByXmlAttributes(attributes);
                            // An existing texture matching the attributes is reused and its
                            // embedded data is not buffered. Only a texture created from the
                            // attributes buffers data, to be written when it ends.
                            if (this.currentTexture == null) {
                                this.currentTexture = Texture.fromXmlAttributes(attributes);
                                this.canReceiveData = true;
                                this.dataBuffer = new StringBuilder();
                                this.dataFormat = StringChecks.normalize(attributes.getValue("format"));
                            }
                        } else if (qName.equals("colorImage")) {
                            // Uses the mask color when one is open, otherwise the current color.
                            color = this.maskColor;
                            if (color == null) {
                                color = this.currentColor;
                            }
                            SwatchColor resolveSwatchColor = color.resolveSwatchColor();
                            if (resolveSwatchColor != null) {
                                // Buffering starts only when the swatch's current image file name
                                // passes StringChecks.isImageFile.
                                if (StringChecks.isImageFile(resolveSwatchColor.getImageFileName())) {
                                    this.canReceiveData = true;
                                    this.dataFormat = StringChecks.normalize(attributes.getValue("format"));
                                    this.dataBuffer = new StringBuilder();
                                    this.texturePath = null;
                                }
                            }
                        }
                    }
                }
                // These elements start buffering with a new builder.
                if (qName.equals("voiceNote") || qName.equals("contact")) {
                    this.canReceiveData = true;
                    this.dataBuffer = new StringBuilder();
                }
            } else if (qName.equals("project")) {
                this.inProject = true;
                // Imports go into the application's current project. Clearing currentPhoto keeps a
                // photo from earlier parsing out of this project.
                this.currentProject = ColorcatchApplication.getInstance().currentProject;
                this.currentPhoto = null;
            }
        } else if (this.inExchangeDocument && qName.equals("renritoExchangeDocument")) {
            // The root element's start turns on element handling.
            this.inExchange = true;
        }
    }
}
