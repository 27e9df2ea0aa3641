package unnamed;

/** Stand-in for the UTC offset of an ez-vcard Timezone; only the members the copies in unnamed use. */
public class TextOffset {
    public final int hours;
    public final int minutes;

    public TextOffset(int hours, int minutes) {
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextOffset && ((TextOffset) obj).hours == hours && ((TextOffset) obj).minutes == minutes;
    }

    @Override
    public int hashCode() {
        return hours * 60 + minutes;
    }
}
