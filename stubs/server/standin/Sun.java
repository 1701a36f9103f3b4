/*
 * Sunrise and sunset by the sunrise equation, and distances on the sphere, for the server
 * stand-in (see StandInServer): discover/g_wtr gives the day's sun times at a place (no weather
 * service stands behind it, so no forecast), and users/g_rcmu_byp finds people near a point.
 */
package standin;

final class Sun {
  private Sun() { }

  /** Sunrise and sunset of the day that holds the time, at the place, in seconds since 1970. */
  static long[] riseAndSet(double lat, double lng, long millis) {
    double n = Math.round(millis / 86400000.0 + 2440587.5 - 2451545.0 + 0.0008);
    double noon = n - lng / 360.0;
    double m = Math.toRadians((357.5291 + 0.98560028 * noon) % 360);
    double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
    double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
    double transit = 2451545.0 + noon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
    double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.44)));
    double phi = Math.toRadians(lat);
    double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
    // polar night: no day; midnight sun: the whole day
    double h = cosH >= 1 ? 0 : cosH <= -1 ? 180 : Math.toDegrees(Math.acos(cosH));
    return new long[] { toEpochSeconds(transit - h / 360), toEpochSeconds(transit + h / 360) };
  }

  private static long toEpochSeconds(double julian) {
    return Math.round((julian - 2440587.5) * 86400);
  }

  static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
    double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }
}
