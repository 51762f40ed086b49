/*
 * Stand-in for the MXP framework's HTTP callback (not served): what the HTTP manager reports to
 * the bridge: upload and download progress, success and failure, each with the request's map.
 */
package com.wellevel.mxp.module.comm.api.callback;

import java.util.HashMap;

public interface HttpCallback {

    void requestSendDataSize(HashMap<?, ?> resultMap, int requestId, int sentSize, int totalSize);

    void requestReceiveDataSize(HashMap<?, ?> resultMap, int requestId, int receivedSize, int totalSize);

    void requestSuccessed(HashMap<String, Object> resultMap);

    void requestFailed(HashMap<String, Object> resultMap);
}
