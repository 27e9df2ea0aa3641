/*
 * Lookups query the Contacts table by id or display name and the Data table by contact id, closing
 * each cursor with try-with-resources; getContact and getVCard build on them. Writing goes in two
 * steps: buildContactOperations prepares a batch for a company, and applyContactOperations runs it
 * and returns the new raw contact's id.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.directories.SellingPoint;

import java.util.ArrayList;
import java.util.Locale;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

/**
 * Reads and writes the phone's address book (ContactsContract). Contacts are matched by display
 * name; -1 stands for "no contact". Callers hold the contacts permissions.
 */
public class ContactResolver {

    /**
     * Fetched from the application context on each call, so no resolver is kept.
     */
    public static ContentResolver resolver() {
        return ColorcatchApplication.getAppContext().getContentResolver();
    }

    /** The display name of the contact, or null when it no longer exists. */
    public static String getContactName(Long contactId) {
        try (Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            // A null cursor or no row both give null, which callers read as a deleted contact.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The id of the first contact with this display name, or -1. */
    public static long findContactId(String displayName) {
        // A name without text, per StringChecks.hasText, returns -1 before any query.
        if (!StringChecks.hasText(displayName)) {
            return -1;
        }
        try (Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{displayName}, null)) {
            // With several contacts of the same name, the first row in the provider's default
            // order wins.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    public static long findContactId(SellingPoint sellingPoint) {
        // Matches on the same getDisplayName text that buildContactOperations writes as the
        // structured name.
        return findContactId(sellingPoint.getDisplayName());
    }

    /** The local contact named as the vCard, or -1. */
    public static long resolveId(VCard card) {
        // -1 for a null card or one without a formatted name.
        return card == null || card.getFormattedName() == null ? -1 : findContactId(card.getFormattedName().getValue());
    }

    /** The contact as a vCard: name, phone numbers and e-mail addresses; null when it is gone. */
    public static VCard getContact(Long contactId) {
        // The name query doubles as an existence check, so a missing contact costs no phone or
        // e-mail query.
        String name = getContactName(contactId);
        if (name == null) {
            return null;
        }
        VCard card = new VCard();
        card.setFormattedName(name);
        // Phones and e-mails come from the Data rows of this contact, in cursor order; none found
        // leaves the card with just the name.
        for (String phone : readData(contactId, CommonDataKinds.Phone.CONTENT_URI, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.CONTACT_ID)) {
            card.addTelephoneNumber(phone);
        }
        for (String email : readData(contactId, CommonDataKinds.Email.CONTENT_URI, CommonDataKinds.Email.ADDRESS, CommonDataKinds.Email.CONTACT_ID)) {
            card.addEmail(email);
        }
        return card;
    }

    /** The contact as vCard 3.0 text, or null when it is gone. */
    public static String getVCard(Long contactId) {
        VCard card = getContact(contactId);
        return card == null ? null : Ezvcard.write(card).version(VCardVersion.V3_0).go();
    }

    private static ArrayList<String> readData(Long contactId, android.net.Uri uri, String column, String contactColumn) {
        ArrayList<String> values = new ArrayList<>();
        try (Cursor cursor = resolver().query(uri, new String[]{column}, contactColumn + " = ?",
                new String[]{String.valueOf(contactId)}, null)) {
            // The null check sits in the loop condition, so a null cursor yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** The inserts that add the company as a new contact, with each of its filled fields. */
    public static ArrayList<ContentProviderOperation> buildContactOperations(SellingPoint sp) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact insert must stay first: every data row back-references index 0 to get
        // its new id. Null account type and name make it a local contact on the device.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Each addData call is skipped when its value has no text, so empty fields create no rows.
        addData(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, sp.getDisplayName(), null, 0);
        addData(ops, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, sp.name, null, 0);
        addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, sp.phone, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
        addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, sp.mobilePhone, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
        addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, sp.fax, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_WORK);
        addData(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, sp.email, CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
        addData(ops, CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, sp.webSite, null, 0);
        addData(ops, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, sp.description, null, 0);
        // The postal row is added when street or city has text; postcode, region and country may
        // then be empty or null.
        if (StringChecks.hasText(sp.address) || StringChecks.hasText(sp.location)) {
            // country is taken as a region code and shown in the device language, e.g. "DE"
            // becomes "Germany" when that language is English.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.STREET, sp.address)
                    .withValue(CommonDataKinds.StructuredPostal.POSTCODE, sp.cp)
                    .withValue(CommonDataKinds.StructuredPostal.CITY, sp.location)
                    .withValue(CommonDataKinds.StructuredPostal.REGION, sp.state)
                    .withValue(CommonDataKinds.StructuredPostal.COUNTRY, StringChecks.hasText(sp.country)
                            ? new Locale(Locale.getDefault().getLanguage(), sp.country).getDisplayCountry() : null)
                    .withValue(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_WORK)
                    .build());
        }
        return ops;
    }

    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value, String typeColumn, int type) {
        if (!StringChecks.hasText(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(column, value);
        // Only phone and e-mail rows have a type column; for the others a null typeColumn skips
        // it.
        if (typeColumn != null) {
            builder.withValue(typeColumn, type);
        }
        ops.add(builder.build());
    }

    /** Runs the operations; the id of the new raw contact, or -1 when it failed. */
    public static long applyContactOperations(ArrayList<ContentProviderOperation> ops) {
        try {
            ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // results[0] belongs to the raw contact insert, so this is a raw contact id, not the
            // aggregated contact id findContactId returns.
            return results.length > 0 && results[0].uri != null ? ContentUris.parseId(results[0].uri) : -1;
        } catch (Exception e) {
            // Any exception from the batch is logged and turned into -1.
            Logger.log(6, "ContactResolver", "Unable to save the contact", e);
            return -1;
        }
    }
}
