/*
 * Copies a location's latitude, longitude, timestamp and coordinate type into fields tagged with
 * the JSON keys lat, lon and ext, narrowing both double coordinates to float.
 */
package biz.dalrilor.adn.ads;

import xyz.calretra.common.v2.location.ILocation;
import xyz.calretra.common.v2.model.annotation.JsonParseNode;

public class GeoLocation extends JsonModel {
    @JsonParseNode(key = "lat")
    private float lat;

    @JsonParseNode(key = "lon")
    private float lon;

    @JsonParseNode(key = "ext")
    private LocationExt ext;

    public GeoLocation(ILocation iLocation){
        lat = (float) iLocation.getLatitude();
        lon = (float) iLocation.getLongitude();
        ext = new LocationExt(iLocation.getLocationTimestamp(), iLocation.getCoordinateType().getType());
    }
}
