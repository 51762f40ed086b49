/*
 * Base service that connects to Play services with only the Awareness API and wires a FenceManager
 * to itself. onInitService registers the API and builds the manager before any connection is
 * attempted. Once the connector reports CONNECTED, the service registers itself as the manager's
 * fence callback listener, so fence events reach the subclass only after a successful connection.
 */
package com.selvitia.kagos.locationawareframework.locationaware.service.abstracts;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.common.api.Api;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.fence.FenceCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.manager.FenceManager;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.PlayServiceConnector;

import java.util.ArrayList;

public abstract class AbstractFenceReceiverService extends AbstractService implements FenceCallbackListener {

    private String LOG_TAG = "AbstractFenceReceiverService";

    private FenceManager fenceManager;


    @Override
    public void callbackPlayService(String callbackType, AbstractData connectionData) {
        if (PlayServiceConnector.CONNECTED.equals(callbackType)) {
            Log.getInstance().print(LOG_TAG, "==> callbackPlayService : SUCCESS : " + callbackType);
            fenceManager.setFenceCallbackListener(this);
        } else {
            // Other callback types are only logged, so no listener is registered on failure.
            Log.getInstance().print(LOG_TAG, "==> callbackPlayService : FAIL : " + callbackType);
        }
    }

    @Override
    public void onInitService() {

        ArrayList<Api> playServiceApi = new ArrayList<>();
        playServiceApi.add(Awareness.API);
        this.setPlayService(playServiceApi);
        fenceManager = new FenceManager(getContext(), this);

    }
}
