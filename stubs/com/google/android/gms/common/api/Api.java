/* Stand-in for Google Play services' API handle: names an API a GoogleApiClient connects. */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
