/*
 * SAX handler that imports color samples from an exchange document. Boolean flags track nesting:
 * elements are acted on only between startDocument and endDocument and inside
 * renritoExchangeDocument, and anything within a project element is ignored. A colorSample start
 * tag creates a sample, and each color is added to it at the color's end tag. Texture and
 * colorImage elements turn on text collection, so their content can be written to a file under
 * imports/textures. At the colorSample end tag the sample is saved and kept in samples unless a
 * known sample has the same swatches.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * COLOR EXCHANGE IMPORT
 */
public class ExchangeDocumentHandler2 extends DefaultHandler {

    /**
     * Both element callbacks do nothing while this is false.
     */
    public boolean inDocument = false;
    public boolean inExchangeDocument = false;
    public boolean inProject = false;
    public boolean inColorSample = false;
    /**
     * Stays null until the first new sample is saved, so callers should test it with hasSamples.
     */
    public List<ColorSample> samples;
    public ColorSample currentSample;
    public Color currentColor;
    public Texture currentTexture;

    /**
     * Text from characters is appended only while collectingData is true, and a fresh buffer is
     * made each time collection starts.
     */
    public StringBuilder dataBuffer;
    public boolean collectingData;

    /**
     * Reset to null whenever colorImage collection starts, and set at the end tag only when a
     * swatch color and a usable format exist.
     */
    public String imagePath;
    /**
     * Null when the format attribute is missing or rejected by fileExtension; the write at the end
     * tag is then skipped.
     */
    public String imageFormat;

    @Override
    public void startDocument() {
        inDocument = true;
    }

    @Override
    public void endDocument() {
        inDocument = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (collectingData) {
            dataBuffer.append(ch, start, length);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Elements count only inside renritoExchangeDocument, and everything nested in a project
        // element is skipped.
        if (inDocument && inExchangeDocument) {
            if (!inProject) {
                if (qName.equals("project")) {
                    inProject = true;
                } else {
                    // Texture, colorImage and color are recognized only inside a colorSample;
                    // outside one, only a colorSample start tag is acted on.
                    if (inColorSample) {
                        // *** COLOR SAMPLE ***
                        if (qName.equals("texture")) {
                            // Find & link unique texture during parsing to reuse them later :
                            currentTexture = Texture.findByXmlAttributes(attributes);
                            // A texture that is already known is reused as it is, and collection
                            // does not start, so its image data is not read.
                            if (currentTexture == null) {
                                // Unknown texture to be created and imported : prepare to capture image data :
                                currentTexture = Texture.fromXmlAttributes(attributes);
                                collectingData = true;
                                dataBuffer = new StringBuilder();
                                imageFormat = fileExtension(StringChecks.normalize(attributes.getValue("format")));
                            }
                        } else if (qName.equals("colorImage")) {
                            SwatchColor swatchColor = currentColor.resolveSwatchColor();
                            // Avoid overwriting textures already set for the color.
                            if (swatchColor != null && StringChecks.isEmpty(swatchColor.getImageFileName())) {
                                // *** COLOR TEXTURE ***
                                collectingData = true;
                                imageFormat = fileExtension(StringChecks.normalize(attributes.getValue("format")));
                                dataBuffer = new StringBuilder();
                                imagePath = null;
                            }
                        } else if (qName.equals("color")) {
                            // Clearing currentTexture stops a texture from an earlier color being
                            // attached to this color at its end tag.
                            currentColor = Color.fromXmlAttributes(attributes, false);
                            currentTexture = null;
                        }
                    } else if (qName.equals("colorSample")) {
                        inColorSample = true;
                        currentSample = ColorSample.fromXml(attributes, false, false);
                    }
                }
            }
        } else if (inDocument && qName.equals("renritoExchangeDocument")) {
            // A renritoExchangeDocument nested inside the root falls into the first branch and has
            // no effect.
            inExchangeDocument = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (inDocument) {
            // Inside a project element inProject is set, so its content is ignored until the
            // project end tag.
            if (!inProject && inColorSample) {
                if (qName.equals("colorSample")) {
                    inColorSample = false;
                    // Avoid importing existing color samples :
                    boolean colorSampleExists = false;
                    // Scans the application's myColors in order; the first match stops the scan,
                    // and the parsed sample is then dropped unsaved.
                    for (ColorSample knownSample : ColorcatchApplication.getInstance().myColors) {
                        if (knownSample.hasSameSwatches(currentSample)) {
                            colorSampleExists = true;
                            break;
                        }
                    }
                    if (!colorSampleExists) {
                        // The harmony name comes from how many colors the sample collected.
                        currentSample.setHarmony(HarmonyPalettes.customHarmonyName(currentSample.getColorCount()));
                        currentSample.save(ColorcatchApplication.getInstance().daoSession);
                        if (samples == null) {
                            samples = new ArrayList<>();
                        }
                        samples.add(currentSample);
                    }
                } else if (qName.equals("color")) {
                    // currentTexture is non-null only if a texture element, found or newly
                    // created, followed this color's start tag.
                    if (currentTexture != null) {
                        currentColor.setTexture(currentTexture);
                    }
                    currentSample.addColor(currentColor);
                } else if (qName.equals("colorImage")) {
                    // The collectingData check skips colorImage elements whose start tag found no
                    // swatch color or found one that already has an image file.
                    if (dataBuffer != null && collectingData) {
                        // *** END OF COLOR TEXTURE ***
                        collectingData = false;
                        // Create new path for file, and save texture path to local color:
                        if (StringChecks.hasText(imageFormat)) {
                            SwatchColor swatchColor = currentColor.resolveSwatchColor();
                            if (swatchColor != null) {
                                // Including page group name in relative path :
                                imagePath = "imports/textures/" + FileUtils.toFileName(swatchColor.getPage().getSwatch().getName() + swatchColor.getCode()) + "." + imageFormat;
                                swatchColor.setImageFileName(imagePath);
                                swatchColor.update();
                            } else {
                                imagePath = null; // No texture.
                            }
                        }
                        // With no usable format, imagePath keeps the null it got at the start tag,
                        // so no file is written.
                        if (imagePath != null) {
                            // The message is built but never used.
                            // The collected element text is written to the file as it stands.
                            FileUtils.writeFile(dataBuffer.toString(), imagePath);
                            ColorcatchApplication.getInstance().texturesImported = true;
                        }
                    }
                } else if (qName.equals("texture")) {
                    if (dataBuffer != null && collectingData) {
                        // ** END OF TEXTURE ***
                        collectingData = false;
                        String texturePath = null;
                        if (StringChecks.hasText(imageFormat)) {
                            // The path joins the texture group name and texture name, for example
                            // group Wood and texture Oak give toFileName("WoodOak") plus the
                            // extension.
                            texturePath = "imports/textures/" + FileUtils.toFileName(currentTexture.getTextureGroup().getName() + currentTexture.getName()) + "." + imageFormat;
                            currentTexture.setImageURL(texturePath);
                            currentTexture.update();
                        }
                        if (texturePath != null) {
                            FileUtils.writeFile(dataBuffer.toString(), texturePath);
                            ColorcatchApplication.getInstance().texturesImported = true;
                        }
                    }
                }
            } else if (inProject && qName.equals("project")) {
                // Nested project start tags are not counted, so the first project end tag clears
                // the flag and parsing resumes.
                inProject = false;
            } else if (qName.equals("renritoExchangeDocument")) {
                // After the root closes, startElement again waits for a new
                // renritoExchangeDocument.
                inExchangeDocument = false;
            }
        }
    }

    /**
     * True only when at least one new sample was saved.
     */
    public boolean hasSamples() {
        return samples != null && !samples.isEmpty();
    }

    /**
     * Returns the normalized format unchanged as the file extension only if it holds no slash,
     * backslash or "..", so no path parts end up in the import path. Otherwise it returns null.
     */
    private static String fileExtension(String format) {
        if (format == null || format.indexOf('/') >= 0 || format.indexOf('\\') >= 0 || format.contains("..")) {
            return null;
        }
        return format;
    }
}
