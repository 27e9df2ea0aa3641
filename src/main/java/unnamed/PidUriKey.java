/*
 * Value key that adds a pid and a uri to AbstractElement. equals and hashCode are extended to
 * cover both fields, and toMap exposes them by name.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class PidUriKey extends AbstractElement {
    
    public Integer pid;
    public String uri;
    
    public PidUriKey(Integer pid, String uri) {
        super();
        this.pid = pid;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The cast runs only after super.equals has returned true. Two null fields count as equal;
        // a null field and a non-null one do not.
        PidUriKey other = (PidUriKey) obj;
        if (pid == null) {
            if (other.pid != null)
                return false;
        }
        else if (!pid.equals(other.pid))
            return false;
        if (uri == null) {
            if (other.uri != null)
                return false;
        }
        else if (!uri.equals(other.uri))
            return false;
        return true;
    }

    @Override
    public Map<String, Object> toMap() {
        // LinkedHashMap keeps "pid" before "uri" in iteration order, and null field values are
        // stored as they are.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pid", this.pid);
        map.put("uri", this.uri);
        return map;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null field hashes as 0, which matches equals treating two nulls as equal. With both
        // fields null, the result is 31 * (31 * super.hashCode()) = 961 * super.hashCode().
        result = prime * result + ((pid == null) ? 0 : pid.hashCode());
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        return result;
    }

}
