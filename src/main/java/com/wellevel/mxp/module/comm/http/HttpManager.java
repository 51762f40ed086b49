package com.wellevel.mxp.module.comm.http;

import com.wellevel.mxp.module.comm.bridge.CallBackManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An HTTP request as the framework's bridge builds it: target, method, headers, body, time-out,
 * download target and multipart upload, then sent synchronously or asynchronously. A manager
 * sends asynchronously through one of requestAsync and sendRequest, each with its own callback
 * type; the other one is not supported.
 */
public interface HttpManager {

    void setCallbackManager(CallBackManager callBackManager);

    void setRequestHost(String host, String port);

    void setRequestMethod(String method);

    void setRequestHeader(String name, String value);

    void setRequestHeaders(JSONObject headers);

    void setRequestURL(String url);

    void setRequestURI(String uri);

    void setRequestBody(String body);

    void setDefaultTimeOutSeconds(int seconds);

    void setDownloadTarget(String path, String fileName);

    void setDownloadTarget(int requestId, String path, String fileName);

    void setUploadFile(String path, String fileName, String fieldName);

    void setUploadFile(String path, String fileName, String fieldName, String contentType);

    void setUploadFile(int requestId, String path, String fileName, String fieldName, String contentType);

    void setUploadFiles(ArrayList<String> paths, ArrayList<String> fileNames, ArrayList<String> fieldNames,
                        ArrayList<String> contentTypes);

    void setUploadFiles(int requestId, ArrayList<String> paths, ArrayList<String> fileNames,
                        ArrayList<String> fieldNames, ArrayList<String> contentTypes);

    void setUploadValue(String name, String value);

    void cancel();

    HashMap<String, Object> requestSynchronous();

    default void requestAsync(com.wellevel.mxp.module.comm.request.callback.HttpCallback callback) {
        throw new UnsupportedOperationException("requestAsync");
    }

    default void sendRequest(com.wellevel.mxp.module.comm.api.callback.HttpCallback callback) {
        throw new UnsupportedOperationException("sendRequest");
    }
}
