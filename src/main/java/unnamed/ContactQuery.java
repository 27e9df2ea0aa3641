/*
 * Builds a fresh vCard holding only the formatted name on each execute call; no address-book query
 * happens in this class.
 */
package unnamed;

import ezvcard.VCard;

/**
 * Describes a contact of the address book by its name, as a vCard that ContactResolver.resolveId
 * looks up.
 */
public class ContactQuery {
    public final String name;

    public ContactQuery(String name) {
        this.name = name;
    }

    public static ContactQuery of(String name) {
        return new ContactQuery(name);
    }

    public VCard execute() {
        VCard card = new VCard();
        card.setFormattedName(name);
        return card;
    }
}
