/*
 * Holds a text string and a TextOffset, either of which may be null, as an AbstractElement whose
 * equality, hash code and map form include both.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class TextPosition extends AbstractElement
{
    /**
     * Both public fields feed equals and hashCode, so changing them while the object sits in a
     * hash-based collection makes it unfindable there.
     */
    public TextOffset
          offset;

    public String
            text;

    public TextPosition(TextOffset offset)
    {
        this(offset, null);
    }

    public TextPosition(TextOffset offset, String text)
    {
        setOffset(offset);
        setText(text);
    }

    public TextPosition(String text)
    {
        this(null, text);
    }

    public void setOffset(TextOffset offset) {
        this.offset = offset;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The cast below relies on super.equals having already returned false for null and for objects
     * that are not TextPosition. Fields are then compared null-safely.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        TextPosition other = (TextPosition) obj;
        if (offset == null) {
            if (other.offset != null) {
                return false;
            }
        } else if (!offset.equals(other.offset)) {
            return false;
        }
        if (text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!text.equals(other.text)) {
            return false;
        }
        return true;
    }

    /**
     * LinkedHashMap keeps offset before text. Values are stored as they are, including nulls, and
     * offset is not converted to a map.
     */
    @Override
    public Map<String, Object> toMap()
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("offset", offset);
        map.put("text", text);
        return map;
    }

    /**
     * Combines super.hashCode with the usual multiplier of 31 and uses 0 for null fields, which
     * keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (offset == null ? 0 : offset.hashCode());
        result = prime * result + (text == null ? 0 : text.hashCode());
        return result;
    }
}
