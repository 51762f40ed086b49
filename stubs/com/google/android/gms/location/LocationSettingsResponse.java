/* Stand-in for Google Play services' answer to a location settings check. */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
