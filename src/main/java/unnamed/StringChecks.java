/*
 * Static string, number, stream and device helpers used by import, export, sharing and the web
 * service code. The checks tell null from blank: isEmpty rejects only null and "", while hasText
 * also rejects whitespace, and most of the text builders rely on hasText. The parsers never throw:
 * numbers give -1, dates give null or 0, and Base64 gives null or "" when the input can't be read.
 * The stream helpers all go through copy, and getPathFromUri turns any picked Uri into a local
 * path. getDeviceId keeps a random UUID in the default SharedPreferences, so the same id comes
 * back on every run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import com.renrito.colorcatch.ColorcatchApplication;

import ezvcard.VCard;
import ezvcard.property.FormattedName;

/**
 * Text helpers: emptiness checks, parsing and formatting of the values stored in the exchange
 * files and sent by the web service, Base64 file content, and the device identification.
 */
public final class StringChecks {

    /** Dates of the exchange files and of the web service replies. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private StringChecks() {
    }

    // ---------- emptiness ----------------------------------------------------------------------

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean hasText(String value) {
        // Unlike isEmpty, a value of "  " counts as having no text here.
        return value != null && !value.trim().isEmpty();
    }

    public static boolean areNotEmpty(String... values) {
        // Stops at the first null or empty value; with no arguments at all the result is true.
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /** A swatch file marks a missing value with "-". */
    public static boolean areDefined(String... values) {
        for (String value : values) {
            // The value is trimmed before the comparison, so " - " also counts as missing;
            // areDefined("12", "-") is false.
            if (!hasText(value) || value.trim().equals("-")) {
                return false;
            }
        }
        return true;
    }

    public static boolean areEqual(String first, String second) {
        return Objects.equals(first, second);
    }

    /** Contact ids are positive; -1 or null means no contact. */
    public static boolean isValidId(Long id) {
        // Zero and negative ids are rejected as well.
        return id != null && id > 0;
    }

    // ---------- text ---------------------------------------------------------------------------

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String orDefault(String value, String defaultValue) {
        // Blank values fall back too, not only null: "  " gives defaultValue.
        return hasText(value) ? value : defaultValue;
    }

    public static String normalize(String value) {
        // The value is trimmed first, then NFC joins a base letter and a combining accent into one
        // precomposed character, so names that look equal also compare equal.
        return value == null ? null : Normalizer.normalize(value.trim(), Normalizer.Form.NFC);
    }

    public static String truncate(String value, int maxLength) {
        // Cuts by UTF-16 chars: "abcdef" with maxLength 3 gives "abc". Shorter values and null
        // come back unchanged.
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    public static String prepareUrl(String url) {
        if (!hasText(url)) {
            return null;
        }
        url = url.trim();
        return url.contains("://") ? url : "https://" + url;
    }

    public static boolean isImageFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language, so ".PNG" matches
        // in every locale.
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }

    public static void append(StringBuilder builder, String text) {
        if (hasText(text)) {
            builder.append(text);
        }
    }

    public static void appendWithSeparator(StringBuilder builder, String text, String separator) {
        if (hasText(text)) {
            builder.append(text).append(separator);
        }
    }

    /** Appends the parts that have text, space separated, then a line break when newLine is set. */
    public static void appendPart(StringBuilder builder, boolean newLine, String... parts) {
        boolean appended = false;
        for (String part : parts) {
            if (hasText(part)) {
                // The space goes only between kept parts, never before the first one, so ("A1",
                // null, " Red ") appends "A1 Red".
                if (appended) {
                    builder.append(' ');
                }
                builder.append(part.trim());
                appended = true;
            }
        }
        // When every part is blank nothing at all is written, not even the line break.
        if (appended && newLine) {
            builder.append('\n');
        }
    }

    public static String getCountryName(String isoCode) {
        // With an empty language and the ISO code as the country, Locale names the country in the
        // device's default language.
        return new Locale("", isoCode).getDisplayCountry();
    }

    public static String getDisplayName(VCard contact) {
        FormattedName name = contact == null ? null : contact.getFormattedName();
        // Gives null for a null contact and for a contact without a formatted name.
        return name == null ? null : name.getValue();
    }

    // ---------- numbers and dates --------------------------------------------------------------

    public static int parseInt(String value) {
        try {
            // A null value throws NullPointerException and bad text throws NumberFormatException;
            // both are RuntimeExceptions, so either one ends in -1.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static double parseDouble(String value) {
        // Same contract as parseInt: a null or unreadable value gives -1.
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static String formatDouble(Double value) {
        // String.valueOf writes a dot as the decimal separator whatever the locale, so 1.5 gives
        // "1.5".
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatFloat(Float value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // isn't thread-safe. Locale.US keeps the digits ASCII, and Z writes the offset as, for
        // example, +0100.
        return date == null ? "" : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static Date parseDate(String value) {
        if (!hasText(value)) {
            return null;
        }
        try {
            // parse(String) only needs the start of the text to match the pattern; characters
            // after the match are ignored.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Milliseconds of a date sent by the web service, 0 when it can't be read. */
    public static long parseTimestamp(String value) {
        Date date = parseDate(value);
        return date == null ? 0 : date.getTime();
    }

    /** Revision bytes of the Nano as "1.2.3". */
    public static String formatVersion(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder version = new StringBuilder();
        for (byte b : bytes) {
            if (version.length() > 0) {
                version.append('.');
            }
            // b & 0xFF reads each byte as unsigned, so 0xFF becomes 255 and not -1. {1, 2, 3}
            // gives "1.2.3", and an empty array gives "".
            version.append(b & 0xFF);
        }
        return version.toString();
    }

    public static String toHexString(byte value) {
        // Always two upper-case digits: (byte) -1 gives "FF" and 10 gives "0A".
        return String.format("%02X", value & 0xFF);
    }

    // ---------- content ------------------------------------------------------------------------

    public static String readAsString(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across two reads stays whole.
            copy(input, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.log(android.util.Log.ERROR, "StringChecks", "Unable to read stream", e);
            return null;
        } finally {
            // The stream is closed here on every path, so callers hand it over and must not use it
            // again.
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Base64 of a file; a relative path is read from the assets. Empty when it can't be read. */
    public static String encodeFile(String path) {
        try {
            // A leading slash selects an absolute file path; any other path is opened as an asset
            // name, such as the one getAssetPath returns.
            InputStream input = path.startsWith("/") ? new FileInputStream(path)
                    : ColorcatchApplication.getAppContext().getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(input, out);
            } finally {
                input.close();
            }
            // NO_WRAP keeps the Base64 on one line with no line breaks, so it fits in a single
            // attribute or field.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.log(android.util.Log.WARN, "StringChecks", "Unable to encode file " + path, e);
            return "";
        }
    }

    /** Colour infos of an exchange file are Base64 of "RGB#SRGB#r#g#b" or "LAB#CIELAB#l#a#b". */
    public static String extractColorInfo(String encoded) {
        try {
            // DEFAULT accepts line-wrapped input; malformed Base64 gives null instead of throwing.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getAssetUrlPrefix() {
        // getAssetPath removes this prefix again.
        return "file:///android_asset/";
    }

    public static String getAssetPath(Uri uri) {
        String path = uri.getPath();
        int start = path.indexOf("android_asset/");
        return start >= 0 ? path.substring(start + "android_asset/".length()) : path.replaceFirst("^/", "");
    }

    /** A file Uri gives its path; other content is copied into the import directory. */
    public static String getPathFromUri(Context context, Uri uri) throws IOException {
        // A file Uri already points at a local file, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        // The provider's display name is used when there is one; the last path segment is the
        // fallback.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File dir = FileUtils.getImportDirectory(context);
        // mkdirs returns false when the directory already exists. The result is ignored, and a
        // real failure shows up as an exception from the FileOutputStream.
        dir.mkdirs();
        // The name goes through FileUtils.toFileName; a file already there under that name is
        // overwritten by the FileOutputStream.
        File file = new File(dir, FileUtils.toFileName(name));
        InputStream input = context.getContentResolver().openInputStream(uri);
        OutputStream output = new FileOutputStream(file);
        try {
            copy(input, output);
        } finally {
            input.close();
            output.close();
        }
        return file.getAbsolutePath();
    }

    static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Reads 8 KiB at a time until read returns -1 at the end of the stream. Neither stream is
        // closed here; the caller owns both.
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
    }

    // ---------- device -------------------------------------------------------------------------

    /** Identifies this installation for the web service: a UUID created on first use. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "device_uuid" key is the whole state: if it, or the app's data, is cleared, the next
        // call makes a new id.
        String id = prefs.getString("device_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the in-memory preferences hold the id at once,
            // so a later call returns the same value.
            prefs.edit().putString("device_uuid", id).apply();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
