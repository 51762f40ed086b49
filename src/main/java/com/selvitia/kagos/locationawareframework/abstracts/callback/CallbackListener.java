/*
 * Single-method listener receiving a result string together with an AbstractData payload.
 */
package com.selvitia.kagos.locationawareframework.abstracts.callback;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;

public interface CallbackListener {

    void callback(String result, AbstractData data);

}
