/*
 * Wraps one GoogleApiClient. setGoogleServiceBuilder builds it with the chosen APIs and this
 * object as its connection callbacks, and it must run first: connectGoogleService,
 * disconnectGoogleService and isConnected all use the built client and would throw a
 * NullPointerException before it exists. Connection events then arrive through onConnected and
 * onConnectionSuspended. Each of them packs a ConnectorResult and passes it to the listener given
 * at construction.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.data.ConnectorResult;

import java.util.ArrayList;

/**
 * Connects Google Play services with the given APIs and reports the connection to its listener:
 * PLS90001 when connected, PLS90002 when the connection is suspended.
 */
public class PlayServiceConnector implements GoogleApiClient.ConnectionCallbacks {
    public static final String CONNECTED = "PLS90001";
    public static final String SUSPENDED = "PLS90002";

    private final Context context;
    private final CallbackListener callbackListener;
    private GoogleApiClient googleApiClient;

    public PlayServiceConnector(Context context, CallbackListener callbackListener) {
        this.context = context;
        this.callbackListener = callbackListener;
    }

    /**
     * A later call builds a new client and replaces the one held. APIs are added in the list's
     * order.
     */
    public void setGoogleServiceBuilder(ArrayList<Api> playServiceApi) {
        // Only connection callbacks are registered on this builder; no connection-failed listener
        // is added here.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context).addConnectionCallbacks(this);
        for (Api api : playServiceApi) {
            builder.addApi(api);
        }
        googleApiClient = builder.build();
    }

    public void connectGoogleService() {
        googleApiClient.connect();
    }

    public void disconnectGoogleService() {
        googleApiClient.disconnect();
    }

    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        ConnectorResult result = new ConnectorResult();
        result.setCode(CONNECTED);
        // The listener gets the code twice: as the first argument and inside the result.
        callbackListener.callback(CONNECTED, result);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ConnectorResult result = new ConnectorResult();
        result.setCode(SUSPENDED);
        // The cause is appended as given, so cause 1 gives the message "connection suspended: 1".
        result.setMessage("connection suspended: " + cause);
        callbackListener.callback(SUSPENDED, result);
    }
}
