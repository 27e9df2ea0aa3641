/*
 * Holds one imported project's staged values as plain fields, each with a getter and a setter; the
 * setters share Project's setLocation names. Two readers derive what the update screen shows from
 * the raw data: the contact's name, parsed from the stored vCard text, and the address, formatted
 * through a throwaway Project.
 */
package unnamed;

import com.renrito.colorcatch.datamodel.Project;

import java.util.Date;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Values of an imported project that the user already has under another modification date. They
 * are staged here, outside the entity, until the update screen applies the chosen ones.
 */
public class ProjectUpdate {
    public String name;
    public String street1;
    public String street2;
    public String city;
    public String state;
    public String postalCode;
    public String country;
    /**
     * Boxed, so a missing coordinate stays null instead of becoming 0.
     */
    public Double latitude;
    public Double longitude;
    public String notes;
    public Date modificationDate;
    public String voiceNoteFile;
    /** The contact as vCard text. */
    public String contact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet1() {
        return street1;
    }

    public void setLocationStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setLocationStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setLocationCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setLocationState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setLocationCP(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setLocationCountry(String country) {
        this.country = country;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLocationLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLocationLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /** File name of the imported voice note, under the files dir. */
    public String getVoiceNoteUrl() {
        return voiceNoteFile;
    }

    public void setVoiceNoteFile(String voiceNoteFile) {
        this.voiceNoteFile = voiceNoteFile;
    }

    public void setContact(String vCard) {
        this.contact = vCard;
    }

    /** The formatted name of the staged vCard, or null without one. */
    public String getContactName() {
        // Only the first card of the text is read; empty text, text with no card, or a card
        // without a formatted name all give null.
        VCard card = StringChecks.isNotEmpty(contact) ? Ezvcard.parse(contact).first() : null;
        return card == null || card.getFormattedName() == null ? null : card.getFormattedName().getValue();
    }

    /** The staged address, laid out as Project.formatAddress lays out the stored one. */
    public String getAddress() {
        // The Project only carries the values to formatAddress and is never saved here, so staged
        // and stored addresses share one layout.
        Project staged = new Project();
        staged.setLocationStreet1(street1);
        staged.setLocationStreet2(street2);
        staged.setLocationState(state);
        staged.setLocationCP(postalCode);
        staged.setLocationCity(city);
        staged.setLocationCountry(country);
        return staged.formatAddress();
    }
}
