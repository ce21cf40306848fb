package xyz.calretra.common.v2.location;

/** A position fix. */
public interface ILocation {
    double getLatitude();

    double getLongitude();

    long getLocationTimestamp();

    CoordinateType getCoordinateType();

    enum CoordinateType {
        WGS84("wgs84");

        private final String type;

        CoordinateType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
