package com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.fence;

import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;

/**
 * Google Location Api Fence(Fence) 상태를 얻을 때 callback
 */
public interface FenceCallbackListener {

    /**
     * fence callback method
     *
     * @param data - fence result
     */
    void onGetFence(FenceResult data);
}
