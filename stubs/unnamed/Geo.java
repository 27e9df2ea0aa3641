package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the ez-vcard Geo property: a latitude and a longitude; only the members the copies in unnamed use. */
public class Geo extends AbstractElement {
    public final Double latitude;
    public final Double longitude;

    public Geo(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        return map;
    }
}
