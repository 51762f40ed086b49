/* Stand-in for Google Play services' location availability (the stand-in reports none). */
package com.google.android.gms.location;

public final class LocationAvailability {

    private LocationAvailability() {
    }
}
