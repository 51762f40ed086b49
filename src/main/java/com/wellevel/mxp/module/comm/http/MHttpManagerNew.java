/*
 * Sends one HTTP request off the UI thread and reports the outcome through an HttpCallback. Plain
 * requests and file downloads go through an Apache DefaultHttpClient. When upload files or form
 * values are queued, the request goes through an HttpURLConnection with a hand-written multipart
 * body instead. Callers must call setRequestMethod before the header, URI and body setters,
 * because it creates the request object those setters change, and must set the host before calling
 * sendRequest. The setters, the background RequestTask and writeMultipartBody all share the
 * instance fields, such as the cancelled flag, uniqueId, the download target and the upload lists.
 * Some of these fields are reset or cleared after a request, so one manager can be configured
 * again for the next call.
 */
package com.wellevel.mxp.module.comm.http;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.wellevel.mxp.module.comm.api.callback.HttpCallback;
import com.wellevel.mxp.module.comm.cookie.CookieHelper;
import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.solvador.MXPApplication;
import com.solvador.command.file.FileUtils;
import com.solvador.log.LogUtil;
import com.solvador.report.MXPReportHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP(s) 통신
 * [예제]
 * <pre>
 * MHttpManagerNew http = new MHttpManagerNew();
 * http.setRequestHost("https://dev.example", "443");
 * http.setRequestMethod("POST");
 * http.setRequestURI("/restful/service");
 * http.sendRequest(callback);
 *
 * 비동기 요청은 sendRequest(callback) 함수 호출
 * </pre>
 */
public final class MHttpManagerNew implements HttpManager {

    /**
     * 로그용 tag
     */
    private static final String LOG_TAG = "MHttpManagerNew";
    /**
     * 호스트 옵션 - https
     */
    private static final String SCHEME_HTTPS = "https";
    /**
     * Prefix that setRequestHost checks for and removes, so that HttpHost receives a bare host
     * name.
     */
    private static final String HTTPS_PREFIX = "https://";
    /**
     * 파일업로드를 위한 동적 폼 입력 값 리스트
     */
    private List<UploadValue> uploadValues;
    /**
     * 업로드 값 키와 밸류를 가지는 클래스
     */
    final class UploadValue {
        private String name;
        private String value;
        /**
         * The name becomes the form field name and the value becomes the part body when
         * writeMultipartBody writes the value parts.
         */
        public UploadValue(String nm, String val) {
            super();
            this.name = nm;
            this.value = val;
        }
        public String getName() {
            return name;
        }
        public String getValue() {
            return value;
        }
    }
    /**
     * 다운로드 또는 업로드시 실패한 경우 아래의 오류코드를 리턴한다.
     */
    private static final int CODE_FAILED = 1;
    /**
     * The failure codes are stored under RESPONSE_CODE_KEY. onPostExecute looks only at whether
     * that key is present, not at its value, to choose requestFailed. CODE_TIMEOUT covers both
     * socket read timeouts and connect timeouts from HttpClient.
     */
    private static final int CODE_TIMEOUT = 2;
    private static final int CODE_ERROR = 3;
    private static final int CODE_SOCKET_ERROR = 4;
    /**
     * Set only when a FileNotFoundException reaches doRequest while cancelled is true, which is
     * how writeMultipartBody signals a cancelled upload.
     */
    private static final int CODE_CANCELLED = 5;
    /**
     * Set when a download is cancelled partway through, after the partial file has been removed.
     */
    private static final int CODE_FILE_DELETED = 6;
    private static final String RESPONSE_KEY = "response";
    /**
     * The presence of this key in the result map marks the request as failed, whatever else the
     * map holds.
     */
    private static final String RESPONSE_CODE_KEY = "responseCode";
    /**
     * Key under which onPostExecute adds uniqueId, so the callback can tell concurrent requests
     * apart.
     */
    private static final String UNIQUE_ID_KEY = "uniqueId";
    private static final String UTF8_CHARSET = "UTF-8";
    /**
     * Copied into each new RequestTask's result map under "callBackManager" when the task is
     * constructed.
     */
    private CallBackManager callBackManager = null;
    /**
     * Stays -1 until one of the download or upload setters assigns it. The overloads without an id
     * reuse whatever value is current.
     */
    private int uniqueId	= -1;
    /**
     * Created by setRequestMethod and null until then, so calling setRequestHeader,
     * setRequestHeaders or setRequestURI first throws a NullPointerException.
     */
    private HttpRequest request;
    private HttpHost requestHost;
    /**
     * The raw method string. The body setters compare it, and the multipart path passes it
     * unchanged to HttpURLConnection.setRequestMethod.
     */
    private String requestMethod;
    /**
     * A null or blank directory means the HttpClient path reads the body as text instead of saving
     * it to a file.
     */
    private String downloadDir;
    /**
     * An empty string, as opposed to null, tells doRequest to use the name from
     * Content-Disposition, or "unknown" if there is none.
     */
    private String downloadFileName;
    /**
     * The four upload lists are parallel. writeMultipartBody iterates over uploadNames.size() and
     * reads the same index from the others, so they must stay the same length.
     */
    private List<String> uploadPaths;
    private List<String> uploadNames;
    private List<String> uploadFieldNames;
    private List<String> uploadContentTypes;
    /**
     * Built lazily on the first plain request and shut down and set to null at the end of a
     * successful one, so each such request gets a fresh client with the current timeout.
     */
    private DefaultHttpClient httpClient;
    /**
     * Set by cancel() and polled by the read and write loops on the background thread. doRequest
     * resets it to false before returning.
     */
    public boolean cancelled = false;
    /**
     * Default of 10000 ms (10 seconds), applied as both the connect timeout and the read timeout
     * on both transport paths.
     */
    private int timeoutMillis = 10000;

    /**
     * 생성자
     */
    public MHttpManagerNew() {
        // The lists start empty rather than null, so the size checks in doRequest can run even
        // when no upload was configured.
        uploadPaths 		= new ArrayList<String>();
        uploadNames 		= new ArrayList<String>();
        uploadFieldNames 	= new ArrayList<String>();
        uploadContentTypes 	= new ArrayList<String>();
        uploadValues        = new ArrayList<UploadValue>();
        httpClient 	   		= null;
    }

    /**
     * 요청 호스트를 반환한다.
     * @return 요청 호스트
     */
    private HttpHost getRequestHost() {
        return requestHost;
    }

    /**
     * 요청 호스트를 설정한다.
     * @param requestHost 요청 호스트
     */
    private void setHttpHost(HttpHost requestHost) {
        this.requestHost = requestHost;
    }

    /**
     * 콜백매니저를 설정한다.
     * @param callBackManager 콜백매니저
     */
    @Override
    public void setCallbackManager(CallBackManager callBackManager) {
        this.callBackManager = callBackManager;
    }

    /**
     * 요청 호스트를 설정한다.
     * @param host 요청 호스트
     * @param port 포트번호
     */
    @Override
    public void setRequestHost(String host, String port) {
        if (host.startsWith(HTTPS_PREFIX)) {
            requestHost = new HttpHost(host.replace(HTTPS_PREFIX, ""), Integer.parseInt(port), SCHEME_HTTPS);
        } else {
            requestHost = new HttpHost(host.replace("http://", ""), Integer.parseInt(port));
        }
    }

    /**
     * HTTP 요청 메소드를 설정한다.
     * @param requestMethod HTTP method "GET", "POST", "PUT", "DELETE"
     */
    @Override
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        // Each recognised method replaces the request object, which discards headers and the URI
        // set before. Any other string keeps the previous request object but still updates
        // requestMethod.
        if ("GET".equals(requestMethod) == true) {
            request = new HttpGet();
        } else if ("POST".equals(requestMethod) == true) {
            request = new HttpPost();
        } else if ("PUT".equals(requestMethod) == true) {
            request = new HttpPut();
        } else if ("DELETE".equals(requestMethod) == true) {
            request = new HttpDelete();
        }
    }

    /**
     * 요청 헤더를 설정한다.
     * @param key 헤더명
     * @param value 헤더값
     */
    @Override
    public void setRequestHeader(String key, String value) {
        // setHeader replaces any existing header with the same name instead of adding a second
        // one.
        request.setHeader(key, value);
    }

    /**
     * 요청 헤더들을 일괄 설정한다.
     * @param headers 헤더명과 헤더값
     */
    @Override
    public void setRequestHeaders(JSONObject headers) {
        // Each value is converted with toString, so numbers and booleans are sent as their text
        // form. A JSONException on one key is reported and the loop moves on to the next key.
        Iterator<String> iter = headers.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                String value = headers.get(key).toString();
                request.setHeader(key, value);
            } catch (JSONException e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                LogUtil.log(LOG_TAG, e);
            }
        }
    }


    /**
     * 요청 URL를 설정한다.
     * @param url 요청 url
     */
    @Override
    public void setRequestURL(String url) {
        try {
            URL mURL = new URL(url);
            int port = mURL.getPort();
            if (port == -1) {
                port = mURL.getDefaultPort();
            }
            requestHost = new HttpHost(mURL.getHost(), port, mURL.getProtocol());
            String path = mURL.getPath();
            if (mURL.getQuery() != null) {
                path = path + ("?" + mURL.getQuery());
            }
            // Only path and query are kept in the request. The host goes into requestHost and is
            // supplied again when the request runs.
            setRequestURI(path);
        } catch (Exception e) {
            // 로그 수집
            MXPReportHandler.getInstance().report(e);
            LogUtil.log(LOG_TAG, e);
        }
    }

    /**
     * 요청 URI를 설정한다.
     * @param uri 요청 uri
     */
    @Override
    public void setRequestURI(String uri) {
        // Sets a relative URI on the current request object. A syntax error is logged and the
        // previous URI stays in place.
        try {
            ((HttpRequestBase) request).setURI(new URI(uri));
        } catch (URISyntaxException e) {
            // 로그 수집
            MXPReportHandler.getInstance().report(e);
            LogUtil.log(LOG_TAG, e);
        }
    }

    /**
     * 요청 바디를 설정한다. POST, PUT 요청인 경우에만 적용된다.
     * @param body 요청 바디
     */
    @Override
    public void setRequestBody(String body) {
        try {
            // The body is always encoded as UTF-8. Only POST and PUT requests receive it; for GET
            // and DELETE it is dropped. A null requestMethod throws a NullPointerException here.
            StringEntity sEntity = new StringEntity(body, UTF8_CHARSET);
            if (requestMethod.equals("POST")) {
                ((HttpPost) request).setEntity(sEntity);
            } else if (requestMethod.equals("PUT")) {
                ((HttpPut) request).setEntity(sEntity);
            }
        } catch (UnsupportedEncodingException e) {
            // 로그 수집
            MXPReportHandler.getInstance().report(e);
            LogUtil.log(LOG_TAG, e);
        }
    }

    /**
     * 요청 바디를 설정한다.
     * @param entity 엔터티
     */
    private void setRequestEntity(HttpEntity entity) {
        // Same method dispatch as setRequestBody, but takes a ready-made entity.
        if (requestMethod.equals("POST")) {
            ((HttpPost) request).setEntity(entity);
        } else if (requestMethod.equals("PUT")) {
            ((HttpPut) request).setEntity(entity);
        }
    }

    /**
     * 기본 요청 시간을 설정한다. 단위는 초단위이다.
     *
     * @param defaultTimeOutSecond
     */
    @Override
    public void setDefaultTimeOutSeconds(int defaultTimeOutSecond) {
        // Converts seconds to milliseconds, for example 30 becomes 30000. Values above 2147483
        // seconds overflow int. The new value takes effect when the next client or connection is
        // built.
        this.timeoutMillis = defaultTimeOutSecond*1000;
    }

    /**
     * 파일 다운로드 시 저장할 경로와 파일명을 설정한다.
     * @param path 경로
     * @param filename 파일명
     */
    @Override
    public void setDownloadTarget(String path, String filename) {
        // Keeps the current uniqueId and only changes the target.
        setDownloadTarget(uniqueId, path, filename);
    }

    /**
     * 다운로드 타겟을 설정한다.
     * @param uniqueId 요청에 대한 고유값
     * @param path 경로
     * @param filename 파일명
     */
    @Override
    public void setDownloadTarget(int uniqueId, String path, String filename) {
        // The target applies only to the HttpClient path and is cleared after one download.
        this.uniqueId = uniqueId;
        this.downloadDir = path;
        this.downloadFileName = filename;
    }

    /**
     * 업로드 할 파일을 설정한다.
     * contentType은 파일로부터 자체적으로 결정한다.
     * @param path 경로
     * @param filename 파일명
     * @param fieldName 필드명
     */
    @Override
    public void setUploadFile(String path, String filename, String fieldName) {
        setUploadFile(uniqueId, path, filename, fieldName, null);
    }

    /**
     * 업로드 할 파일을 설정한다.
     * @param path 경로
     * @param filename 파일명
     * @param fieldName 필드명
     * @param contentType 콘텐츠타입 (없는 경우 파일로부터 자체적으로 결정함)
     */
    @Override
    public void setUploadFile(String path, String filename, String fieldName, String contentType) {
        setUploadFile(uniqueId, path, filename, fieldName, contentType);
    }

    /**
     * 업로드 할 파일을 설정한다.
     *
     * @param uniqueId 요청에 대한 고유값
     * @param path 경로
     * @param filename 파일명
     * @param fieldName 필드명
     * @param contentType 콘텐츠타입 (없는 경우 파일로부터 자체적으로 결정함)
     */
    @Override
    public void setUploadFile(int uniqueId, String path, String filename, String fieldName, String contentType) {
        // contentType이 NULL이거나 없는 경우 OS의 MIME을 찾아서 사용하고,
        if (contentType == null || "".equals(contentType)) {
            // The MIME type is looked up from the joined path, for example "/sdcard/a.png", and
            // falls back to application/octet-stream when nothing is found. An empty string counts
            // the same as null.
            contentType = FileUtils.getMimeType(path + File.separator + filename);
            // 그래도 NULL이면 기타 파일타입으로
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
        }
        // Entries are appended, so repeated calls queue several files until a multipart request
        // finishes and clears the lists. uniqueId is overwritten for the whole request.
        this.uniqueId = uniqueId;
        this.uploadPaths.add(path);
        this.uploadNames.add(filename);
        this.uploadFieldNames.add(fieldName);
        this.uploadContentTypes.add(contentType);
    }

    /**
     * 업로드 할 파일을 설정한다.
     * @param paths 경로
     * @param names 파일명
     * @param fieldNames 필드명
     * @param contentTypes 콘텐츠타입
     */
    @Override
    public void setUploadFiles(ArrayList<String> paths,
                               ArrayList<String> names,
                               ArrayList<String> fieldNames,
                               ArrayList<String> contentTypes) {
        setUploadFiles(uniqueId, paths, names, fieldNames, contentTypes);
    }

    /**
     * 업로드 할 파일을 설정한다.
     * @param uniqueId 요청에 대한 고유값
     * @param paths 경로 리스트
     * @param names 파일명 리스트
     * @param fieldNames 필드명 리스트
     * @param contentTypes 콘텐츠타입
     */
    @Override
    public void setUploadFiles(int uniqueId, 
                               ArrayList<String> paths,
                               ArrayList<String> names,
                               ArrayList<String> fieldNames,
                               ArrayList<String> contentTypes) {
        // Stores the caller's list objects directly. The clear() calls after a multipart request
        // therefore empty the caller's lists too. Content types are used exactly as given; no MIME
        // lookup is done here. A null list makes the size checks in doRequest throw.
        this.uniqueId = uniqueId;
        this.uploadPaths = paths;
        this.uploadNames = names;
        this.uploadFieldNames = fieldNames;
        this.uploadContentTypes = contentTypes;
    }

    /**
     * setUploadFile()로 파일에 추가적으로,
     * 업로드가 필요한 값이 있는 경우에는 setUploadValue를 사용하여 해당 값을 전달한다.
     * @param name 이름
     * @param value 값
     */
    @Override
    public void setUploadValue(String name, String value) {
        // Queuing even one value is enough to send the request as multipart, with or without
        // files.
        this.uploadValues.add(new UploadValue(name, value));
    }

    /**
     * 분리된 스레드의 요청을 중지한다.
     * 비동기 요청인 경우 callbackManager의 requestFailed에서 확인 가능하다.
     */
    @Override
    public void cancel() {
        // Only sets the flag. It takes effect at the next check in a read or write loop, and if
        // the task has not started yet it affects that task.
        cancelled = true;
    }

    /**
     * @return 빈 HashMap
     * @deprecated 해당 함수는 기능을 제공하지 않습니다.
     * 해당 함수 사용은 권장하지 않습니다.
     */
    @Override
    @Deprecated
    public HashMap<String, Object> requestSynchronous() {
        // Builds and returns a new empty map on every call; no request is made.
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        return responseMap;
    }

    /**
     * 비동기식 서버요청기능으로 즉시 리턴한다.
     * 결과는 전달받은 콜백으로 전달된다.
     * @param callbackManager 콜백매니저로 서버로 부터 리턴되었을 때 제어가 가능하다.
     */
    @Override
    public void sendRequest(HttpCallback callback) {
        // Android 3.0 이상 버전
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another, but
            // all tasks from one manager share its fields.
            new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
        } else {// Android 3.0 미만 버전
            new RequestTask().execute(callback);
        }
    }

    /**
     * 요청을 날리고, 응답을 반환하는 Task 클래스
     */
    public final class RequestTask extends AsyncTask<HttpCallback, Object, HashMap<String, Object>> {
        /**
         * Pre-seeded with callBackManager, so the map is never empty by the time onPostExecute
         * checks it. The decision therefore rests on RESPONSE_CODE_KEY alone.
         */
        private HashMap<String, Object> resultMap = new HashMap<String, Object>();
        private HttpCallback callback;

        public RequestTask() {
            super();
            resultMap.put("callBackManager", callBackManager);
        }

        @Override
        protected HashMap<String, Object> doInBackground(HttpCallback... arg) {
            // Runs on a worker thread. Everything that touches the callback waits until
            // onProgressUpdate or onPostExecute, which run on the UI thread.
            return doRequest(arg);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // The values come from publishProgress(callback, totalReadBytes, contentLength).
            // Indexes 1 and 2 are longs turned into text and parsed back. parseInt accepts only
            // values within int range, and an unknown length arrives as -1.
            callback.requestReceiveDataSize(resultMap, uniqueId, Integer.parseInt(values[1] +""), Integer.parseInt(values[2]+""));
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> resultMap) {
            super.onPostExecute(resultMap);
            // Any HTTP status, 404 or 500 included, counts as success here. Only a code set by
            // doRequest's catch blocks, or by a cancelled download, leads to requestFailed.
            resultMap.put(UNIQUE_ID_KEY, uniqueId);
            if (resultMap.size() > 0 && !resultMap.containsKey(RESPONSE_CODE_KEY)) {
                callback.requestSuccessed(resultMap);
            } else {
                callback.requestFailed(resultMap);
            }
        }

        /**
         * 애플리케이션과 서버 사이의 요청을 수행하는 메소드이며, 전달받은 콜백으로
         * 진행 상황을 알린다.
         *
         * @param args 첫번째 요소가 콜백인 배열
         * @return 응답 결과 맵
         */
        protected HashMap<String, Object> doRequest(HttpCallback... args) {
            // Kept in a field so that onProgressUpdate and onPostExecute can reach the same
            // callback later.
            callback = args[0];
            InputStream dataIs = null;
            OutputStream dataOs = null;

            ByteArrayOutputStream bao = null;
            HttpResponse response = null;

            // Multipart is used when all four file lists have entries, or when any form value is
            // queued. Every other request takes the HttpClient branch below.
            try {
                // Multipart body 를 사용할한 경우
                if ((uploadPaths.size() > 0 &&
                        uploadNames.size() > 0 &&
                        uploadFieldNames.size() > 0 &&
                        uploadContentTypes.size() > 0)
                        || uploadValues.size() > 0) {
                    // 요청 URL을 만들고,
                    URL url = null;
                    // 포트가 따로 없으면 포트 번호를 출력하지 않는다.
                    if (requestHost.getPort() == -1) {
                        url = new URL(requestHost.getSchemeName() + "://"
                                + requestHost.getHostName() + ((HttpRequestBase) request).getURI());
                    } else {
                        url = new URL(requestHost.getSchemeName() + "://"
                                + requestHost.getHostName() + ":" + requestHost.getPort()
                                + ((HttpRequestBase) request).getURI());
                    }

                    // 프로토콜을 파악하여 http 혹은 https 객체를 생성한다.
                    HttpURLConnection urlConn;
                    if (url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
                        try {
                            // When trustManagers is null, SSLContext.init uses the installed
                            // default trust managers. setDefaultSSLSocketFactory changes the
                            // factory for every HttpsURLConnection opened afterwards in the
                            // process, not just this one. If setup fails, the error is reported
                            // and the previous default stays.
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, trustManagers, new SecureRandom());
                            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                        } catch (Exception e) {
                            // 로그 수집
                            MXPReportHandler.getInstance().report(e);
                            LogUtil.log(LOG_TAG, e);
                        }
                        // The cast is valid because the protocol was just checked to be https.
                        urlConn = (HttpsURLConnection) url.openConnection();
                        // 호스트명 검증기 설정
                        ((HttpsURLConnection) urlConn).setHostnameVerifier(HOSTNAME_VERIFIER);
                    } else {
                        urlConn = (HttpURLConnection) url.openConnection();
                    }
                    // setDoOutput must be true, or getOutputStream below would fail and the body
                    // could not be written.
                    urlConn.setDoInput(true);
                    urlConn.setDoOutput(true);
                    urlConn.setUseCaches(false);


                    // 모든 헤더를 각 connection 의 RequestProperty 로 설정해 준다.
                    Header [] headers = request.getAllHeaders();
                    // Copies the headers collected on the HttpClient request object. Connection
                    // and Content-Type are skipped because they are set below to keep-alive and
                    // the multipart boundary.
                    for (Header header : headers) {
                        String name = header.getName();
                        // Connection, Content-Type은 별도로 설정해 주어야 한다.
                        if (!"Connection".equals(name) && !"Content-Type".equals(name)) {
                            urlConn.setRequestProperty(name,header.getValue());
                        }
                    }

                    // Cookies are looked up by the full request URL, including path and query.
                    String cookieValue = CookieHelper.getCookies(url.toString());
                    if (cookieValue != null) {
                        urlConn.setRequestProperty("Cookie", cookieValue);
                    }

                    // set method
                    urlConn.setRequestMethod(requestMethod);

                    // URL Connection Header Type
                    urlConn .setRequestProperty("Connection", "Keep-Alive");
                    // The boundary here must match the delimiters writeMultipartBody writes, since
                    // both use MULTI_PART_BOUNDARY.
                    urlConn .setRequestProperty("Content-Type", "multipart/form-data;boundary=" + MULTI_PART_BOUNDARY);

                    // Connection Time Out 설정
                    urlConn.setConnectTimeout(timeoutMillis);
                    // Data Read Time Out 설정
                    urlConn.setReadTimeout(timeoutMillis);

                    // Opening the output stream starts the connection. writeMultipartBody writes
                    // every part and then closes this stream.
                    DataOutputStream multipartOs = new DataOutputStream(urlConn.getOutputStream());
                    writeMultipartBody(resultMap, multipartOs, args[0]);

                    // Reading the header fields waits for the response. A header with several
                    // values keeps only the last one, and the status-line entry with a null key is
                    // skipped.
                    Map<String, List<String>> headerFields = urlConn.getHeaderFields();
                    HashMap<String, String> headerMaps = new HashMap<String, String>();

                    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                        for (String v : entry.getValue()) {
                            if (entry.getKey() != null && v != null) {
                                headerMaps.put(entry.getKey(), v);
                            }
                        }
                    }

                    resultMap.put("header", headerMaps);
                    resultMap.put("status", urlConn.getResponseCode());   // 응답 코드

                    try {
                        // For error statuses, HttpURLConnection throws here, FileNotFoundException
                        // for 404 among them. The exception is rethrown and mapped to a result
                        // code by the outer catch blocks.
                        dataIs = urlConn.getInputStream();
                        // Response 를 byte[] 형태로 저장한다.
                        int bufferSize = 8192;
                        bao = new ByteArrayOutputStream();
                        byte[] buffer = new byte[bufferSize];
                        int readLen = -1;
                        // Cancelling stops the copy between 8192-byte chunks. A cancelled or empty
                        // response leaves no "body" entry, and status and headers stay in the map.
                        while ((readLen = dataIs.read(buffer)) != -1 && !cancelled) {
                            bao.write(buffer, 0, readLen);
                            bao.flush();
                        }
                        // 메시지를 저장해 주도록 한다.
                        if (!cancelled && bao.size() > 0) {
                            String responseStr = null;

                            // Example: "text/html; charset=EUC-KR" yields "EUC-KR". Without a
                            // charset parameter the bytes are decoded as UTF-8.
                            String charset = extractCharset(urlConn.getContentType());
                            if (charset != null && !"".equals(charset)) {
                                responseStr = bao.toString(charset);
                            } else {
                                responseStr = bao.toString(UTF8_CHARSET);
                            }

                            resultMap.put("body", responseStr);
                        }
                    } catch (IOException e) {
                        // 로그 수집
                        MXPReportHandler.getInstance().report(e);
                        throw e;
                    } finally {
                        // InputStream 정리
                        if (dataIs != null) {
                            dataIs.close();
                        }
                        if (bao != null) {
                            bao.close();
                        }
                    }
                    // Upload state is cleared only when the request gets this far. After an
                    // exception the queued files and values stay for the next call.
                    urlConn.disconnect();

                    // 업로드를 위해 사용한 객체들의 정리
                    uploadPaths.clear();
                    uploadNames.clear();
                    uploadFieldNames.clear();
                    uploadContentTypes.clear();
                    uploadValues.clear();

                } else {
                    // A client left from an earlier request is reused; otherwise a new one is
                    // built with the current timeout.
                    if (httpClient == null) {
                        // HttpClient 가 없으면 생성한다.
                        httpClient = createHttpClient();
                    }

                    // 요청 URL을 만들고,
                    URL url = null;
                    // 포트가 따로 없으면 포트 번호를 출력하지 않는다.
                    if (requestHost.getPort() == -1) {
                        // Builds the same absolute URL as the multipart branch, here used only to
                        // look up cookies. HttpClient itself is given requestHost and the relative
                        // request.
                        url = new URL(requestHost.getSchemeName() + "://"
                                + requestHost.getHostName() + ((HttpRequestBase) request).getURI());
                    } else {
                        url = new URL(requestHost.getSchemeName() + "://"
                                + requestHost.getHostName() + ":" + requestHost.getPort()
                                + ((HttpRequestBase) request).getURI());
                    }

                    String cookieValue = CookieHelper.getCookies(url.toString());
                    if (cookieValue != null) {
                        // Replaces any Cookie header set earlier, so cookies set by the caller are
                        // overwritten when CookieHelper has cookies for this URL.
                        request.setHeader("Cookie", cookieValue);
                    }
                    // 요청한다.
                    response = httpClient.execute(requestHost, request);

                    // 헤더 값을 설정해 준다.
                    Header [] headers = response.getAllHeaders();
                    // When a header name repeats, only the value seen last is kept.
                    HashMap<String, String> headerMaps = new HashMap<String, String>();
                    for (Header header : headers) {
                        headerMaps.put(header.getName(), header.getValue());
                    }

                    resultMap.put("status", response.getStatusLine().getStatusCode()); // status code 설정
                    resultMap.put("header", headerMaps);  // Http response 헤더 저장

                    //쿠키 처리 추가
                    Header[] cookieHeader = response.getHeaders("Set-Cookie");
                    ArrayList<String> extractCookieList = new ArrayList<String>();
                    for(Header elementCookie : cookieHeader) {
                        extractCookieList.add(elementCookie.getValue());
                    }
                    CookieHelper.saveCookies(requestHost.toString(), extractCookieList);

                    try {
                        // A response without an entity throws a NullPointerException here, which
                        // the generic catch turns into CODE_ERROR.
                        dataIs = response.getEntity().getContent();
                        int read = 0;

                        // 버퍼 사이즈를 고려하여 최대한 읽을 수 있을 만큼 읽는다.
                        byte[] buffer = new byte[8192];

                        // 다운로드 받을 경우 처리
                        if (downloadDir != null && !downloadDir.trim().equals("") && downloadFileName != null) {
                            // 다운받을 파일 경로 설정
                            String fileName = "unknown";

                            // The server name is read from Content-Disposition. It is recorded as
                            // targetFileName even when the caller gave its own file name.
                            if (response.containsHeader("Content-Disposition")) {
                                String strContentDisposition =
                                        response.getFirstHeader("Content-Disposition").getValue();

                                // 다운받을 파일명 추출
                                String strFileNameFromHeader = extractFileName(strContentDisposition);
                                // extractFileName returns null when the header has no quoted
                                // attachment filename, so the name stays "unknown".
                                if (!"".equals(strFileNameFromHeader) && strFileNameFromHeader != null) {
                                    fileName = strFileNameFromHeader;
                                } else {
                                    LogUtil.log(LOG_TAG, "Does not exist value of 'filename'");
                                }
                            } else {
                                LogUtil.log(LOG_TAG, "Does not exist 'Content-Disposition' of header groups");
                            }
                            // 파일명이 서버에서 들어왔으면 해당 파일명으로 처리한다.
                            resultMap.put("targetFileName", fileName);
                            // Example: with downloadFileName "" and header attachment;
                            // filename="a.pdf", the file is saved as downloadDir + "/a.pdf".
                            if (downloadFileName.equals("")) {
                                downloadFileName = fileName;
                            }

                            String filePath = downloadDir + "/" + downloadFileName;

                            // KitKat 이상의 content 경로는 ContentResolver 를 이용해 파일 생성, 그 외에는 일반 파일로 생성
                            if (filePath.startsWith("content") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // For content URIs, the output is opened through ContentResolver,
                                // since a content path cannot be opened as a plain file.
                                Context context = MXPApplication.getContext();
                                // Parses the decoded text first. If a persisted permission's
                                // decoded URI text matches, that exact granted Uri is used
                                // instead.
                                Uri uri = Uri.parse(Uri.decode(filePath));
                                // 이미 허가받은 content 인지 확인
                                List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
                                for (UriPermission permission : persistedUriPermissions) {
                                    if (filePath.equals(Uri.decode(permission.getUri().toString()))) {
                                        Log.d("SK", "found granted permission on this uri!!! > " + Uri.decode(permission.getUri().toString()));
                                        uri = permission.getUri();
                                    }
                                }
                                dataOs = MXPApplication.getContext().getContentResolver().openOutputStream(uri);
                            } else {
                                // A plain path is opened with FileOutputStream, which creates or
                                // truncates the file.
                                dataOs = new FileOutputStream(filePath);
                            }

                            // getContentLength returns -1 when the server sends no length, and the
                            // progress callback receives that value unchanged.
                            long contentLength = response.getEntity().getContentLength();
                            long totalReadBytes = 0;
                            while ((read = dataIs.read(buffer)) != -1 && !cancelled) {
                                totalReadBytes += read;
                                dataOs.write(buffer, 0, read);
                                dataOs.flush();
                                // Reports progress after every chunk of up to 8192 bytes. The
                                // callback passed at index 0 is ignored by onProgressUpdate.
                                publishProgress(args[0], totalReadBytes, contentLength);
                            }

                            // 다운로드 완료 후 잠시 대기한다.
                            Thread.sleep(100);
                            // The body is the saved path, not the file contents, so the caller
                            // reads the file itself.
                            if (!cancelled) { // 사용자가 취소한 것이 아닌 경우 OK 리턴
                                resultMap.put("body", filePath);
                            } else {   // 사용자가 취소한 경우
                                // A cancelled download is reported as failed, and the partial file
                                // at filePath is deleted if File sees it.
                                resultMap.put(RESPONSE_CODE_KEY, CODE_FILE_DELETED);
                                File file = new File(filePath);
                                if (file.exists()) file.delete();
                            }

                            // Clearing the target stops the next request on this manager from
                            // being treated as a download unless the target is set again.
                            downloadDir = null;
                            downloadFileName = null;

                        } else {
                            // available() only gives a starting capacity, and the buffer grows as
                            // needed.
                            bao = new ByteArrayOutputStream(dataIs.available());

                            // Response 를 byte[] 형태로 저장한다.
                            while ((read = dataIs.read(buffer)) != -1 && !cancelled) {
                                bao.write(buffer, 0, read);
                                bao.flush();
                            }
                            // 메시지를 저장해 주도록 한다.
                            String charset = EntityUtils.getContentCharSet(response.getEntity());
                            if (charset != null && !"".equals(charset)) {
                                resultMap.put("body", bao.toString(charset));
                            } else {
                                resultMap.put("body", bao.toString(UTF8_CHARSET));
                            }
                        }
                    } catch (IOException e) {
                        // 로그 수집
                        MXPReportHandler.getInstance().report(e);
                        throw e;
                    } finally {
                        // InputStream 정리
                        if (dataIs != null) try {
                            dataIs.close();
                        } catch (IOException e) {
                            LogUtil.log(LOG_TAG, e);
                        }
                        // OutputStream 정리
                        if (dataOs != null) {
                            try {
                                dataOs.close();
                            } catch (IOException e) {
                                LogUtil.log(LOG_TAG, e);
                            }
                        }
                        // ByteArrayOutputStream 정리
                        if (bao != null) try {
                            bao.close();
                        } catch (IOException e) {
                            LogUtil.log(LOG_TAG, e);
                        }
                    }
                    // HttpEntity 정리
                    if (response.getEntity() != null) {
                        // Consuming what remains of the entity releases the connection before the
                        // manager shuts down.
                        response.getEntity().consumeContent();
                    }

                    if (httpClient != null) {
                        // Shutting down closes the single connection, and the null forces
                        // createHttpClient on the next plain request.
                        httpClient.getConnectionManager().shutdown();
                        httpClient = null;
                    }

                    // 응답 로그를 남긴다.
                    if (resultMap != null) {
                        try {
                            // The whole map is logged, including the response body or the download
                            // path.
                            LogUtil.log(LOG_TAG, "success response = " + resultMap.toString());
                        } catch (Exception e) {
                            LogUtil.log(LOG_TAG, e);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                // writeMultipartBody throws FileNotFoundException both for missing upload files
                // and for cancellation, and HttpURLConnection throws it for 404. The flag decides
                // between CODE_CANCELLED and CODE_FAILED.
                LogUtil.log(LOG_TAG, e);
                if (cancelled) {
                    resultMap.put(RESPONSE_CODE_KEY, CODE_CANCELLED);
                } else {
                    resultMap.put(RESPONSE_CODE_KEY, CODE_FAILED);
                }
                cancelled = false;
                return resultMap;
            } catch (SocketTimeoutException e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                // This catch comes before SocketException and Exception so that read timeouts are
                // reported as CODE_TIMEOUT instead of a broader code.
                LogUtil.log(LOG_TAG, e);
                cancelled = false;
                resultMap.put(RESPONSE_CODE_KEY, CODE_TIMEOUT);
                return resultMap;
            } catch (ConnectTimeoutException e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                // Connect timeouts from HttpClient get the same code as read timeouts.
                LogUtil.log(LOG_TAG, e);
                cancelled = false;
                resultMap.put(RESPONSE_CODE_KEY, CODE_TIMEOUT);
                return resultMap;
            } catch (SocketException e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                LogUtil.log(LOG_TAG, e);
                cancelled = false;
                // Other socket-level failures, such as a reset or refused connection, are reported
                // as CODE_SOCKET_ERROR.
                resultMap.put(RESPONSE_CODE_KEY, CODE_SOCKET_ERROR);
                return resultMap;
            } catch (Exception e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                // Everything else ends here, including the InterruptedException from Thread.sleep
                // and runtime exceptions such as a null request or host.
                LogUtil.log(LOG_TAG, e);
                cancelled = false;
                resultMap.put(RESPONSE_CODE_KEY, CODE_ERROR);
                return resultMap;
            }

            // A completed request resets the flag as well, so a cancel that comes after the loops
            // have finished does not carry over to the next request.
            cancelled = false;
            return resultMap;
        }

        private void notifyResult(HashMap<String, Object> resultMap) {
            // Uses the same success test as onPostExecute: the request failed only if
            // RESPONSE_CODE_KEY is present.
            super.onPostExecute(resultMap);

            resultMap.put(UNIQUE_ID_KEY, uniqueId);
            if (resultMap.size() > 0 && !resultMap.containsKey(RESPONSE_CODE_KEY)) {
                callback.requestSuccessed(resultMap);
            } else {
                callback.requestFailed(resultMap);
            }
        }
    }

    /**
     * null 이면 플랫폼 기본 신뢰 관리자를 사용한다.
     */
    TrustManager[] trustManagers = null;

    /**
     * 서버와 통신하기 위한 HttpClient 를 얻는다.
     *
     * @return HttpClient 객체
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public DefaultHttpClient createHttpClient() throws NoSuchAlgorithmException, KeyManagementException {
        // Both timeouts come from timeoutMillis at the moment the client is built, which is why a
        // new client is created for each request.
        BasicHttpParams params = new BasicHttpParams();

        // 서버와 Socket 을 Connection 맺기 위한 시간 설정 (timeoutMillis 로 설정한다.)
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        // 서버로부터 Data 를 읽어오기 위한 시간 설정 (timeoutMillis 로 설정한다.)
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);

        // http & https 프로토콜 설정
        SchemeRegistry registry = new SchemeRegistry();

        // https 용 SSL 소켓 팩토리를 설정한다.
        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        // The library's default SSL socket factory handles https, and 443 is the port used when a
        // host gives none.
        registry.register(new Scheme("https", sslFactory, 443));

        // Plain http uses port 80 as its default.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // SingleClientConnManager holds one connection at a time, which fits the pattern of one
        // request per client followed by shutdown.
        SingleClientConnManager connManager = new SingleClientConnManager(params, registry);

        return new DefaultHttpClient(connManager, params);
    }

    /**
     * Multipart 바운드리
     */
    private final static String MULTI_PART_BOUNDARY = "-----MxpFormBoundary";

    /**
     * Multipart 로 전송하기 위해 Http Body 를 만들어서 전송한다.
     *
     * @param resultMap 진행 상황 콜백에 전달할 결과 맵
     * @param dataOs 요청을 보내는 OutputStream
     * @param callback 데이터 송신 확인용 콜백
     */
    private DataOutputStream writeMultipartBody(HashMap<?, ?> resultMap, DataOutputStream dataOs, HttpCallback callback) throws IOException {
        InputStream finIs = null;
        int totalSize = 0;

        // Order of work: validate the files, add up the total size, write the value parts, write
        // the file parts, then write the closing delimiter.
        try {
            // 업로드하려는 파일이 정상적인지 체크
            if (!validateUploadFiles()) {
                // A missing or unreadable upload is raised as FileNotFoundException, which
                // doRequest reports as CODE_FAILED.
                throw new FileNotFoundException();
            }

            //1. 바운드리 생성 전처리
            for (UploadValue v : uploadValues) {
                // getBytes uses the platform default charset here, while the parts below are
                // written as UTF-8, so for non-ASCII values the counted size can differ from the
                // bytes sent.
                totalSize += v.getValue().getBytes().length;
            }

            int uploadSize = 0;
            //2. 바운드리 생성 전처리(파일종류만)
            for (int i=0; i<uploadNames.size(); i++) {
                String uploadName  = uploadNames.get(i);
                String uploadPath = uploadPaths.get(i);
                // Content URIs are measured through DocumentFile, and plain paths through
                // File.length, which returns 0 for a missing file.
                if (uploadPath != null && uploadPath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Context context = MXPApplication.getContext();
                    String uriStr = uploadPath + "/" + uploadName;
                    Uri uri = Uri.parse(Uri.decode(uriStr));
                    // 이미 허가받은 content 인지 확인
                    List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
                    for (UriPermission permission : persistedUriPermissions) {
                        if (uriStr.equals(Uri.decode(permission.getUri().toString()))) {
                            uri = permission.getUri();
                        }
                    }
                    DocumentFile fileUri = DocumentFile.fromSingleUri(context, uri);
                    // DocumentFile.length returns 0 when the provider does not report a size.
                    uploadSize += fileUri.length();
                } else {
                    File f = new File(uploadPath, uploadName);
                    uploadSize += f.length();
                }
            }
            // Example: one value "abc" and one 10000-byte file give totalSize 10003. Boundary and
            // part-header bytes are not counted, so the progress total is the payload size only.
            totalSize += uploadSize;
            LogUtil.log(LOG_TAG, "Total Upload File Size (byte) : " + totalSize + " of " + uploadNames.size() + " file(s).");

            int sentDataSize = 0; // To callback values to UI.
            // Counts 8192-byte steps for the value-part progress reports below.
            int lastUpdate = 1;

            // 전송할 body 값을 설정한다.
            byte bufferForUpload[] = null;

            //3. 바운리 생성 및 값 스트림에 추가
            for (UploadValue v : uploadValues) {
                if (!cancelled) {
                    String valStr = v.getValue();
                    StringBuilder requestEntity = new StringBuilder();
                    // Each part starts with "--" plus the boundary, followed by its headers, a
                    // blank line and the content.
                    String boundaryDelimiter = "--" + MULTI_PART_BOUNDARY;

                    requestEntity.append(boundaryDelimiter+"\r\nContent-Disposition: form-data; name=\"" + v.getName() + "\"");
                    requestEntity.append("\r\n\r\n");
                    requestEntity.append( valStr+"\r\n");

                    // The value part is written as UTF-8, including the field name inside the
                    // header.
                    dataOs.write(requestEntity.toString().getBytes(UTF8_CHARSET));

                    // Only the value's own bytes count toward progress, not the part header.
                    sentDataSize += valStr.getBytes().length;

                    if (callback != null) {
                        // Reports whenever the count lands on a multiple of 8192 or moves past the
                        // next 8192 step, and also when it reaches the total. Example: with total
                        // 10003, a 3-byte value gives 3, which is under 8192 and not the total, so
                        // nothing is reported until the file loop.
                        if (sentDataSize % 8192 == 0) {
                            callback.requestSendDataSize(resultMap, uniqueId, sentDataSize, totalSize);
                            lastUpdate++;
                        } else if (sentDataSize <= lastUpdate * 8192) {
                            if (sentDataSize == totalSize) {
                                callback.requestSendDataSize(resultMap, uniqueId, sentDataSize, totalSize);
                            }
                        } else {
                            callback.requestSendDataSize(resultMap, uniqueId, sentDataSize, totalSize);
                            lastUpdate++;
                        }
                    }
                }
            }

            //4. 바운리 생성 및 파일 값 스트림에 추가
            for (int i=0; i<uploadNames.size(); i++) {
                if (!cancelled) {
                    String uploadName  = uploadNames.get(i);
                    String uploadPath = uploadPaths.get(i);

                    String uploadFieldName = uploadFieldNames.get(i);
                    String uploadContentType = uploadContentTypes.get(i);

                    String boundaryDelimiter = "--" + MULTI_PART_BOUNDARY;

                    // The content-URI branch takes the filename and Content-Type from
                    // DocumentFile, not from uploadNames and uploadContentTypes.
                    if (uploadPath != null && uploadPath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Context context = MXPApplication.getContext();
                        String uriStr = uploadPath + "/" + uploadName;
                        Uri uri = Uri.parse(Uri.decode(uriStr));
                        // 이미 허가받은 content 인지 확인
                        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
                        for (UriPermission permission : persistedUriPermissions) {
                            if (uriStr.equals(Uri.decode(permission.getUri().toString()))) {
                                uri = permission.getUri();
                            }
                        }
                        DocumentFile fileUri = DocumentFile.fromSingleUri(context, uri);

                        StringBuilder requestEntity = new StringBuilder();
                        requestEntity.append(boundaryDelimiter+"\r\nContent-Disposition: form-data; name=\"" + uploadFieldName
                                + "\"; filename=\"" + fileUri.getName()
                                + "\"\r\nContent-Type: " + fileUri.getType()
                                + "\r\n\r\n");
                        dataOs.write(requestEntity.toString().getBytes("UTF-8"));

                        // Each file's stream is opened only after its part header has been
                        // written, and it is closed after its data has been copied.
                        finIs = context.getContentResolver().openInputStream(uri);
                    } else {
                        StringBuilder requestEntity = new StringBuilder();
                        // The plain-file branch uses the caller's name and content type, the
                        // latter possibly filled in by setUploadFile's MIME lookup.
                        requestEntity.append(boundaryDelimiter+"\r\nContent-Disposition: form-data; name=\"" + uploadFieldName
                                + "\"; filename=\"" + uploadName
                                + "\"\r\nContent-Type: " + uploadContentType
                                + "\r\n\r\n");
                        dataOs.write(requestEntity.toString().getBytes("UTF-8"));

                        File f = new File(uploadPath, uploadName);
                        finIs = new FileInputStream(f);
                    }

                    int bufferSize = 8192;
                    bufferForUpload = new byte[bufferSize];

                    // DataOutputStream 에 값을 쓴다.
                    int readLen = finIs.read(bufferForUpload, 0, bufferSize);

                    // The copy stops at end of stream or on cancel. Progress is reported after
                    // every chunk, and the total counts file bytes plus earlier value bytes.
                    while (readLen > 0 && !cancelled) {
                        sentDataSize += readLen;
                        //4.1 Copy Stream...
                        dataOs.write(bufferForUpload, 0, readLen);

                        readLen = finIs.read(bufferForUpload,0,bufferSize);

                        if (callback != null) {
                            callback.requestSendDataSize(resultMap, uniqueId, sentDataSize, totalSize);
                        }
                    }
                    // A failure to close one input stream is reported but does not stop the
                    // remaining parts from being written.
                    try {
                        finIs.close();
                    } catch(Exception e) {
                        // 로그 수집
                        MXPReportHandler.getInstance().report(e);
                        LogUtil.log(LOG_TAG, e);
                    }
                    // The CRLF ends the file's data, so the next delimiter starts on its own line.
                    dataOs.write("\r\n".getBytes("UTF-8"));
                }
            }

            // Turning a cancel into FileNotFoundException lets doRequest, which sees cancelled
            // still true, report CODE_CANCELLED.
            if (cancelled) {
                throw new FileNotFoundException();
            }

            //5. 바운리 생성 3부(공통)
            StringBuilder requestEntity = new StringBuilder();
            // The closing delimiter "--" + boundary + "--" marks the end of the multipart body.
            requestEntity.append("--").append(MULTI_PART_BOUNDARY).append("--\r\n");
            dataOs.write(requestEntity.toString().getBytes("UTF-8"));
            dataOs.flush();
            try {
                // Closing the stream finishes the request body before doRequest reads the response
                // headers.
                dataOs.close();
            } catch (Exception e) {
                // 로그 수집
                MXPReportHandler.getInstance().report(e);
                LogUtil.log(LOG_TAG, e);
            }

            // Returns the same stream, which is now closed.
            return dataOs;
        } catch (FileNotFoundException e) {
            // 로그 수집
            MXPReportHandler.getInstance().report(e);
            // Rethrown as a new exception with no message, so doRequest's FileNotFoundException
            // catch decides the result code.
            throw new FileNotFoundException();
        } catch (IOException e) {
            // 로그 수집
            MXPReportHandler.getInstance().report(e);
            LogUtil.log(LOG_TAG, e);
            // Other I/O errors, such as a broken pipe while writing, keep their original type so
            // doRequest can map them to timeout or socket codes.
            throw e;
        }
    }

    /**
     * Returns true for an empty list. Each entry must have a non-empty path and name. A content
     * URI must resolve to a non-empty MIME type through ContentResolver.getType, and a plain path
     * must name an existing regular file.
     */
    private boolean validateUploadFiles() {
        for (int i=0; i<uploadNames.size(); i++) {
            String uploadName  = uploadNames.get(i);
            String uploadPath = uploadPaths.get(i);
            if (uploadPath == null || "".equals(uploadPath) || uploadName == null || "".equals(uploadName)) {
                LogUtil.log(LOG_TAG, "Invalid upload file name (업로드할 파일이 없습니다)");
                return false;
            }
            // Uses the same permission-matching rule as the download and upload code, so
            // validation, sizing and reading all see the same Uri.
            if (uploadPath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Context context = MXPApplication.getContext();
                String uriStr = uploadPath + "/" + uploadName;
                Uri uri = Uri.parse(Uri.decode(uriStr));
                // 이미 허가받은 content 인지 확인
                List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
                for (UriPermission permission : persistedUriPermissions) {
                    if (uriStr.equals(Uri.decode(permission.getUri().toString()))) {
                        uri = permission.getUri();
                    }
                }

                String typeStr = MXPApplication.getContext().getContentResolver().getType(uri);
                if (typeStr == null || "".equals(typeStr)) {
                    LogUtil.log(LOG_TAG, "Invalid upload content name (업로드할 다큐먼트가 없습니다)");
                    return false;
                }
                LogUtil.log(LOG_TAG, "content exists : " + uri.toString());
            } else {
                // File(parent, child) joins path and name with the platform separator.
                File f = new File(uploadPath, uploadName);
                // 파일이 존재하는지 확인
                if (!f.exists() || !f.isFile()) {
                    LogUtil.log(LOG_TAG, "Invalid upload file name (업로드할 파일이 없습니다)");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * HttpURLConnection 연결의 호스트명을 기본 검증기로 검증한다.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(final String hostname, final SSLSession session) {
            // Delegates each check to the default hostname verifier that HttpsURLConnection had
            // when verify is called.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Example: attachment; filename="dir/report.pdf" yields "report.pdf", because File.getName
     * drops directory parts. An inline disposition or an unquoted filename does not match, so the
     * result is null.
     */
    private static String extractFileName(String content) {
        String fileName =  null;
        Pattern regex = null;
        try {
            regex = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
            Matcher regexMatcher = regex.matcher(content);
            if (regexMatcher.find()) {
                fileName = new File(regexMatcher.group(1)).getName();
            }
        } catch (IllegalStateException ex) {
            // 로그 수집
            MXPReportHandler.getInstance().report(ex);
            LogUtil.log(LOG_TAG, ex);
        }
        return fileName;
    }

    /**
     * Example: "text/plain; charset=UTF-8" yields "UTF-8". Everything after "charset=" is
     * returned. The parameter is only found when it does not start the string, because of the
     * indexOf > 0 test.
     */
    private static String extractCharset(String contentType) {
        String charset = null;
        if (contentType != null && contentType.indexOf("charset=") > 0) {
            charset = contentType.substring(contentType.indexOf("charset=") + "charset=".length());
        }
        return charset;
    }

    /**
     * HttpClient 종류
     */
    public enum ClientType {
        /**
         * Two constants for kinds of client. createHttpClient builds only a single-connection
         * client.
         */
        Single,
        ThreadSafe
    }
}
