/* Stand-in for Google Play services' API handle: names an API a GoogleApiClient connects. */
package com.google.android.gms.common.api;

public final class Api<O> {

    public Api(String name) {
    }
}
