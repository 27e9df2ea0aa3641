/*
 * Imports projects from an XML exchange document as a SAX handler, building projects, photos,
 * color samples, colors, masks and textures from element attributes and persisting them as
 * elements close. Boolean flags track nesting: inDocument from startDocument, inExchangeDocument
 * from the root element, then inProject and inPhoto. startElement creates objects and opens text
 * buffering for payload elements, and characters appends text only while canReceiveData is set.
 * endElement writes buffered payloads to files, links colors to samples and samples to projects or
 * photos, and stores each qualifying project; callers read the results through the query methods
 * after parsing.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ezvcard.Ezvcard;
import ezvcard.VCard;

public class ExchangeDocumentHandler extends DefaultHandler {

    /**
     * Objects under construction for the innermost open project, photo, sample and color;
     * currentPhoto stays null inside a photo whose attributes could not be turned into a Photo.
     */
    public Project currentProject;
    public Photo currentPhoto;
    public ColorSample currentSample;
    public Color currentColor;

    /**
     * Texture for the current color or mask: reset to null at each color and mask start, set at a
     * texture start, and attached to the color or mask when it closes.
     */
    public Texture currentTexture;
    /**
     * Projects stored in this parse that pass the check at project end; created on first use, so
     * null means none were stored.
     */
    public List<Project> projects;
    /**
     * Photos of the current project, reset at each project start and linked to the project when it
     * closes; projectSamples holds the project-level samples the same way.
     */
    public List<Photo> photos;
    public List<ColorSample> projectSamples;

    public boolean inDocument = false;
    public boolean inExchangeDocument = false;
    public boolean inProject = false;
    public boolean inPhoto = false;
    /**
     * True only between a payload element's start and its end handling, which bounds what
     * characters collects.
     */
    public boolean canReceiveData = false;

    /**
     * Existing projects that arrived with a pendingUpdate; sharing follows the last stored
     * project, true after one with a pending update and false after a new one.
     */
    public List<Project> sharedProjects;
    public boolean sharing = false;


    /**
     * Text of the current payload element, replaced by a fresh builder each time buffering starts
     * and written out as file content.
     */
    public StringBuilder bufferedData;
    /**
     * Normalized format attribute of the payload element, used as the file extension.
     */
    public String bufferedI;

    /**
     * Color and sample built from mask and masks elements inside a photo; maskColor is cleared at
     * each mask end.
     */
    public Color maskColor;
    public ColorSample maskSample;
    /**
     * Relative path for the current colorImage payload; null means nothing will be written.
     */
    public String texturePath;


    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // SAX may deliver one element's text in several calls, so chunks are appended; text
        // outside payload elements, such as whitespace between tags, is dropped.
        if (canReceiveData) {
            bufferedData.append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) {
        if (inDocument) {
            new StringBuilder().append("endElement - ").append(qName).append(" -- isProject ").append(inProject)
                    .append(" -- isPhoto ").append(inPhoto);

            if (inProject) {
                if (inPhoto) {
                    if (currentPhoto != null) {
                        // Image and mask payloads end buffering and are written under the photo's
                        // image file name: for image file name p1, format jpg gives p1.jpg, an
                        // empty format gives p1.png, and a mask gives p1_mask.png.
                        if (qName.equals("photoImageData")||qName.equals("photoMaskData")) {
                            canReceiveData = false;
                            if (bufferedData != null) {
                                final String destPath;
                                if (qName.equals("photoImageData")) {
                                    if (StringChecks.isNotEmpty(bufferedI)) {
                                        final String fileName = currentPhoto.getImageFileName() + "." + bufferedI;
                                        destPath = fileName;
                                    } else {
                                        final String fileName = currentPhoto.getImageFileName() + ".png";
                                        destPath = fileName;
                                    }
                                }else if (qName.equals("photoMaskData")) {
                                    destPath = currentPhoto.getImageFileName() + "_mask.png";
                                } else {
                                    destPath = null;
                                }


                                // The path must resolve inside the app's files directory, so a
                                // name carrying ../ segments is not written.
                                if (destPath != null && isWithinFilesDir(destPath)) {
                                    new StringBuilder().append("Trying to save file with path : ").append(destPath)
                                            .append(" -- datas = \n").append(bufferedData);
                                    FileUtils.writeFile(bufferedData.toString(), destPath);
                                    if(destPath.endsWith(".jpg")){
                                        // the image has been stored as a jpg file: convert it to png
                                        String filesDirPath = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
                                        String jpgFile = filesDirPath + currentPhoto.getImageFileName();
                                        BitmapUtils.convertJpgToPng(jpgFile);
                                    }
                                }

                            }
                        
                        } else if (qName.equals("masks")) {
                            // The mask sample is saved through the session before it is linked to
                            // the photo and updated again.
                            maskSample.save(ColorcatchApplication.getInstance().daoSession);
                            currentPhoto.setMaskColorSample(maskSample);
                            maskSample.updateInDao();
                        }else if(qName.equals("mask")) {
                            maskColor.setTexture(currentTexture);
                            maskSample.addColor(maskColor);
                            // Cleared because colorImage handling prefers maskColor whenever it is
                            // non-null; a stale value would redirect a later color's image.
                            maskColor = null;
                        }
                        
                        // A closing photo is stored if new, kept in photos for linking at project
                        // end, and released; inPhoto is cleared just below.
                        if (qName.equals("photo")) {
                            // save photo
                            if (currentPhoto.isNew()) {
                                currentPhoto.updateWithSession(ColorcatchApplication.getInstance().daoSession);
                            }
                            new StringBuilder().append("Photo : ").append(currentPhoto.getImageFileName())
                                    .append(" -- voice note url is : ").append(currentProject.getVoiceNoteURL());

                            if (photos == null) {
                                photos = new ArrayList<Photo>();
                            }
                            photos.add(currentPhoto);
                            currentPhoto = null;

                        }
                    }
                    if (qName.equals("photo")) {
                        inPhoto = false;
                    }
                }

                // Skips color, sample and texture handling inside a photo that failed to build,
                // while still allowing it at project level.
                if (!inPhoto || currentPhoto != null) {

                    if (qName.equals("color")) {

                        // The texture collected since this color started, or null, is attached
                        // before the color joins the current sample.
                        currentColor.setTexture(currentTexture);
                        currentSample.addColor(currentColor);

                    } else if (qName.equals("colorSample")) {
                        // a project sample already contained in the project is not saved again
                        if ((!inPhoto && !currentProject.containsSample(currentSample)) || currentPhoto != null) {
                            // A passing sample is saved, gets a harmony name from its color count
                            // and sequence 0, and is kept: project-level samples go to
                            // projectSamples for linking at project end, photo samples are set on
                            // the current photo.
                            currentSample.save(ColorcatchApplication.getInstance().daoSession);
                            currentSample.resetColorList();
                            currentSample.setHarmony(HarmonyPalettes.customHarmonyName(currentSample.getColorCount()));
                            currentSample.setSequence(0);
                            currentSample.updateInDao();
                            if (!inPhoto) {
                                if (projectSamples == null) {
                                    projectSamples = new ArrayList<ColorSample>();
                                }
                                projectSamples.add(currentSample);
                            } else {
                                currentPhoto.setColorSample(currentSample);
                            }
                        }

                    } else if (qName.equals("colorImage")) {
                        // Runs only if the colorImage start opened buffering, which it does only
                        // when the swatch color already has an image file name.
                        if (bufferedData != null && canReceiveData) {

                            canReceiveData = false;
                            // The swatch color comes from maskColor first, as at element start.
                            // Example: swatch Classic, code A12, format png gives
                            // imports/textures/ plus toFileName of ClassicA12 plus .png, also
                            // stored as the swatch color's image file name. With an empty format
                            // texturePath stays null from element start and nothing is written.
                            if (StringChecks.isNotEmpty(bufferedI)) {

                                final SwatchColor swColor;

                                if (maskColor!=null) {
                                    swColor= maskColor.resolveSwatchColor();
                                }else if(currentColor!=null){
                                    swColor  = currentColor.resolveSwatchColor();
                                }else{
                                    swColor=null;
                                }

                                if (swColor != null) {
                                    final String pageTitle = swColor.getPage().getSwatch().getName();
                                    final String SCcode = swColor.getCode();
                                    final String textureFileName = pageTitle + SCcode;
                                    texturePath = "imports/textures/" + FileUtils.toFileName(textureFileName) + "." + bufferedI;
                                    swColor.setImageFileName(texturePath);
                                    swColor.update();

                                } else {
                                    texturePath = null;
                                }

                            }


                            if (texturePath != null && isWithinFilesDir(texturePath)) {
                                new StringBuilder().append("Trying to save file with path : ").append(texturePath)
                                        .append(" -- datas = \n").append(bufferedData);
                                FileUtils.writeFile(bufferedData.toString(), texturePath);

                                // Marks on the application that texture files were written by this
                                // import.
                                ColorcatchApplication.getInstance().texturesImported = true;
                            }
                        }
                    } else if (qName.equals("texture") && bufferedData != null && canReceiveData) {

                        // Runs only for a texture that was not found at its start, since only that
                        // case opens buffering.
                        canReceiveData = false;

                        // This local shadows the field, so the colorImage path held in the field
                        // is left untouched.
                        String texturePath = null;

                        if (StringChecks.isNotEmpty(bufferedI)) {
                            // The file name joins the texture group name and the texture name; the
                            // path is also stored as the texture's image URL.
                            texturePath = "imports/textures/" + FileUtils.toFileName(currentTexture.getTextureGroup().getName() + currentTexture.getName()) + "." + bufferedI;
                            currentTexture.setImageURL(texturePath);
                            currentTexture.update();

                        }

                        if (texturePath != null && isWithinFilesDir(texturePath)) {
                            new StringBuilder().append("Trying to save file with path : ").append(texturePath)
                                    .append(" -- datas = \n").append(bufferedData);
                            FileUtils.writeFile(bufferedData.toString(), texturePath);
                            ColorcatchApplication.getInstance().texturesImported = true;
                        }
                    }
                }
                // Voice notes and contacts are taken only for new projects or ones carrying a
                // pendingUpdate, the same condition under which their start opened buffering.
                if (currentProject.isNew() || currentProject.pendingUpdate != null) {
                    if (qName.equals("voiceNote")) {
                        canReceiveData = false;
                        if (bufferedData != null) {
                            String path = null;
                            
                            if (currentProject.isNew() || currentProject.pendingUpdate != null) {
                                // The note goes to a temporary name built from the project name,
                                // for example temp_Kitchen.m4a; project end renames it for new
                                // projects, and a pending update records this path instead.
                                path = "temp_" + currentProject.getName() + ".m4a";
                                
                                if (currentProject.pendingUpdate != null) {
                                    currentProject.pendingUpdate.setVoiceNoteFile(path);
                                }
                            } else {
                                path = currentProject.getProjectId() + ".m4a";
                                currentProject.setVoiceNoteURL(path);
                            }

                            if (isWithinFilesDir(path)) {
                                FileUtils.writeFile(bufferedData.toString(), path);
                            }
                        }
                    } else if (qName.equals("contact")) {
                        // For a pending update the normalized vCard text is kept as is; otherwise
                        // it is parsed with ez-vcard and, only when READ_CONTACTS is granted,
                        // resolved to a contact id, where -1 leaves the project's contact unset.
                        String data = StringChecks.normalize(bufferedData.toString());
                        ProjectUpdate pendingProjectUpdate = currentProject.pendingUpdate;
                        if (pendingProjectUpdate != null) {
                            pendingProjectUpdate.setContact(data);
                        } else {
                            VCard vcard = Ezvcard.parse(data).first();
                            if (ContextCompat.checkSelfPermission(ColorcatchApplication.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                final long id = ContactResolver.resolveId(vcard);
                                if (id != -1L) {
                                    currentProject.setContactId(id);
                                }
                            }
                        }
                        canReceiveData = false;
                    }
                }

                if (qName.equals("project")) {
                    // A project is kept only if it brought samples or photos, is new, or has a
                    // pending update; otherwise nothing is stored, but inProject is still cleared.
                    if ((projectSamples != null && !projectSamples.isEmpty()) || (photos != null && !photos.isEmpty()) || currentProject.isNew() || currentProject.pendingUpdate!=null) {

                        if (projects == null) {
                            projects = new ArrayList<Project>();
                        }
                        if (currentProject.isNew()) {
                            sharing = false;
                            // The insert runs before the temp voice note is renamed after the
                            // project id, so for id 7 temp_Kitchen.m4a becomes 7.m4a, and before
                            // samples and photos take the project's id below.
                            ColorcatchApplication.getInstance().daoSession.getProjectDao().insert(currentProject);
                            final String tempFile = "temp_" + currentProject.getName() + ".m4a";
                            if (FileUtils.exists(tempFile)) {
                                final String dest = currentProject.getProjectId() + ".m4a";
                                ColorcatchApplication.getAppContext().getFileStreamPath(tempFile).renameTo(ColorcatchApplication.getAppContext().getFileStreamPath(dest));
                                currentProject.setVoiceNoteURL(dest);
                            }
                        } else if(currentProject.pendingUpdate!=null){
                            // Existing projects with a pending update set sharing and are listed
                            // in sharedProjects rather than inserted.
                            sharing=true;
                            if(sharedProjects == null){
                                sharedProjects = new ArrayList<Project>();
                            }
                            sharedProjects.add(currentProject);
                        }
                        if (projectSamples != null && !projectSamples.isEmpty()) {
                            // Each project-level sample takes the project id as its source and is
                            // updated in the DAO.
                            for (ColorSample sample : projectSamples) {
                                sample.setSourceId(currentProject.getProjectId());
                                sample.updateInDao();
                            }
                            currentProject.clearColorSamples();
                        }
                        if (photos != null && !photos.isEmpty()) {
                            // Each photo is linked to the project, saved and loaded; a failure in
                            // loadPhoto is caught inside the loop, so the remaining photos still
                            // load.
                            for (Photo photo : photos) {
                                if(currentProject!=null){
                                    photo.setProject(currentProject);
                                    photo.updateWithSession(ColorcatchApplication.getInstance().daoSession);
                                    currentProject.clearPhotos();
                                }
                                try {
                                    PaintingProcessor.loadPhoto(photo);
                                } catch (Exception e) {
                                }
                            }

                        }
                        // A new project was inserted above, so it is stored and listed here as well.
                        if(!currentProject.isNew()){
                            currentProject.save();
                            projects.add(currentProject);
                        }
                        // The application's project list is reloaded after every stored project,
                        // not once per document.
                        ColorcatchApplication.getInstance().loadProjects();
                    }
                    inProject = false;
                }
            }
        } else if (qName.equals("renritoExchangeDocument")) {
            inExchangeDocument = false;
        }
    }


    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Nothing is handled until the root renritoExchangeDocument element has opened within the
        // document.
        if (inDocument && inExchangeDocument) {
            new StringBuilder().append("startElement - ").append(qName).append(" -- isProject ").append(inProject)
                    .append(" -- isPhoto ").append(inPhoto);
            if (inProject) {
                if (inPhoto) {
                    if (currentPhoto != null) {
                        if (qName.equals("photoImageData")||qName.equals("photoMaskData")) {
                            // Starts a payload: a fresh buffer and the format that becomes the
                            // file extension at element end.
                            bufferedI = StringChecks.normalize(attributes.getValue("format"));
                            canReceiveData = true;
                            bufferedData = new StringBuilder();
                        
                        } else if (qName.equals("masks")) {
                            //We create a new ColorSample
                            maskSample = ColorSample.createDefault();

                        }else if (qName.equals("mask")) {
                            //We create a new Color
                            maskColor = Color.fromXmlAttributes(attributes, true);
                            // Texture and texturePath are reset so values from an earlier mask do
                            // not carry over.
                            currentTexture = null;
                            texturePath=null;
                        }
                    }
                } else if (qName.equals("photo")) {
                    // inPhoto is set even when fromAttributes returns null, so that photo's
                    // children are skipped by the check below until the photo closes.
                    inPhoto = true;
                    currentPhoto = Photo.fromAttributes(attributes, currentProject);
                    if (currentPhoto != null) {
                        String.format("We have photo %s with image url %s", currentPhoto.getName(), currentPhoto.getImageFileName());
                    }
                }
                // we are now trying to manage the case when we are in a photo but we were not able to create it
                if (!inPhoto || currentPhoto != null) {
                    if (qName.equals("colorSample")) {
                        //We create a new ColorSample
                        currentSample = ColorSample.fromXml(attributes, inPhoto, inProject);
                        
                    } else if (qName.equals("color")) {
                        //We create a new Color
                        currentColor = Color.fromXmlAttributes(attributes, false);
                        currentTexture = null;
                    } else if (qName.equals("texture")) {
                        // An existing matching texture is reused and its image payload is not
                        // buffered; only a newly created texture reads and later writes its data.
                        currentTexture = Texture.findByXmlAttributes(attributes);
                        if (currentTexture == null) {
                            currentTexture = Texture.fromXmlAttributes(attributes);
                            canReceiveData = true;
                            bufferedData = new StringBuilder();
                            bufferedI = StringChecks.normalize(attributes.getValue("format"));
                        }
                    } else if (qName.equals("colorImage")) {

                        final SwatchColor swColor;

                        // maskColor wins over currentColor, matching endElement; buffering opens
                        // only when the swatch color already has an image file name.
                        if(maskColor!=null){
                            swColor = maskColor.resolveSwatchColor();
                        }else{
                            swColor = currentColor.resolveSwatchColor();
                        }
                        if (swColor != null && StringChecks.hasText(swColor.getImageFileName())) {
                            canReceiveData = true;
                            bufferedI = StringChecks.normalize(attributes.getValue("format"));
                            bufferedData = new StringBuilder();
                            texturePath = null;
                        }
                    }

                }
                if (currentProject.isNew() || currentProject.pendingUpdate != null) {
                    if (qName.equals("voiceNote") || qName.equals("contact")) {
                        canReceiveData = true;
                        bufferedData = new StringBuilder();
                    }
                }
            } else {
                if (qName.equals("project")) {
                    // Each project start resets the per-project photo and sample lists, so items
                    // never cross from one project to the next.
                    inProject = true;
                    currentProject = Project.fromImportAttributes(attributes);
                    currentPhoto = null;
                    projectSamples = null;
                    photos = null;
                }
            }
        } else if (inDocument && qName.equals("renritoExchangeDocument")) {
            inExchangeDocument = true;
        }

    }

    /**
     * Canonicalizes both the files directory and the target, resolving .. segments and symbolic
     * links, then requires the target to lie strictly below the directory. Example:
     * imports/textures/a.png passes, while ../shared_prefs/x.xml resolves outside and fails. An
     * IOException also yields false.
     */
    private static boolean isWithinFilesDir(final String relativePath) {
        try {
            final File base = ColorcatchApplication.getAppContext().getFilesDir().getCanonicalFile();
            final File target = new File(base, relativePath).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public List<Project> getSharedProjects() {
        return sharedProjects;
    }

    public boolean hasSharedProjects() {
        return sharedProjects != null && !sharedProjects.isEmpty();
    }

    public boolean isSharing(){
        return sharing;
    }

    public boolean hasAnyProjects() {
        // True when either list is non-empty; both start null and are created on first use.
        return (projects != null && !projects.isEmpty()) || (sharedProjects != null && !sharedProjects.isEmpty());
    }

    @Override
    public void endDocument() {
        inDocument = false;
    }

    @Override
    public void startDocument() {
        inDocument = true;
    }

}
