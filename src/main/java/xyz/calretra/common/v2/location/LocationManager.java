package xyz.calretra.common.v2.location;

import android.content.Context;
import android.location.Location;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** Gives each key a source of the device's last known position. */
public class LocationManager extends IAbstractManager<LocationManager.LocationSource> {
    private static final LocationManager INSTANCE = new LocationManager();

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    @Override
    public LocationSource createNewImpl(Context context, String key) {
        return new LocationSource(context);
    }

    public static class LocationSource {
        private final Context context;

        public LocationSource(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The newest fix of the system's providers, or null when not allowed, not permitted or none. */
        public ILocation getLastKnownLocation(boolean allowed) {
            if (!allowed) {
                return null;
            }
            try {
                android.location.LocationManager system =
                        (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                for (String provider : system.getProviders(true)) {
                    Location fix = system.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
                final Location found = best;
                return found == null ? null : new ILocation() {
                    public double getLatitude() { return found.getLatitude(); }
                    public double getLongitude() { return found.getLongitude(); }
                    public long getLocationTimestamp() { return found.getTime(); }
                    public CoordinateType getCoordinateType() { return CoordinateType.WGS84; }
                };
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
