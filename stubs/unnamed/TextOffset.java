package unnamed;

/** Stand-in for the UTC offset of an ez-vcard Timezone; only the members the copies in unnamed use. */
public class TextOffset {
    public int hours;
    public int minutes;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextOffset && ((TextOffset) obj).hours == hours && ((TextOffset) obj).minutes == minutes;
    }

    @Override
    public int hashCode() {
        return hours * 60 + minutes;
    }
}
