/*
 * Builds one HTTP request at a time from setter calls and runs it either on the calling thread or
 * in an AsyncTask. The result is a map with the status or an internal code under "responseCode"
 * and the body text or saved file path under "response". The setters have an order:
 * setRequestMethod creates the request object that the header, URI and body setters then write
 * into, and the host comes from setRequestHost or setRequestURL. When upload files or form values
 * are queued, the body is streamed as multipart through HttpURLConnection; otherwise an Apache
 * DefaultHttpClient sends the request and the response is buffered into a string or written to a
 * download target. Failures inside a request become the internal codes 1 to 6 in the map instead
 * of being thrown.
 */
package com.wellevel.mxp.module.comm.http;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import com.wellevel.mxp.module.comm.request.callback.HttpCallback;
import com.wellevel.mxp.module.comm.cookie.CookieHelper;
import com.wellevel.mxp.module.comm.bridge.CallBackManager;
import com.solvador.MXPApplication;
import com.solvador.command.file.FileUtils;
import com.solvador.log.LogUtil;
import com.solvador.report.MXPReportHandler;
import com.solvador.util.HttpUtil;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request state lives in instance fields that requestSynchronous and the HttpTask inner class both
 * read and reset, so one instance carries one request at a time. The four upload lists run in
 * parallel, and index i of each describes one file part. cancel() only raises the cancelled flag;
 * the body writer and the response readers check it between buffers, and both request methods set
 * it back to false before they return.
 */
public class MHttpManager implements HttpManager {

    /**
     * <p> https scheme </p>
     */
    private static final String SCHEME_HTTPS = "https";

    /**
     * <p> https prefix </p>
     */
    private static final String SCHEME_HTTPS_PREFIX = "https://";

    /**
     * <p> 요청 고유번호 키 </p>
     */
    private static String UNIQUE_ID = "uniqueId";

    /**
     * <p> 기본 엔코딩 </p>
     */
    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * <p> 예기치 못한 오류 코드 </p>
     */
    private static int CODE_UNKNOWN_ERROR = 1;

    /**
     * <p> timeout제한 코드 </p>
     */
    private static int CODE_TIMEOUT = 2;

    /**
     * <p> IO에러 코드 </p>
     */
    private static int CODE_IO_ERROR = 3;

    /**
     * <p> 연결오류 코드 </p>
     */
    private static int CODE_CONNECT_ERROR = 4;

    /**
     * <p> 요청취소 코드 </p>
     */
    private static int CODE_CANCELLED = 5;

    /**
     * <p> 파일 오류 코드 </p>
     */
    private static int CODE_FILE_ERROR = 6;

    /**
     * Http Request Response write buffer size
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * <p> http request response</p>
     */
    public static final String HTTP_RESPONSE = "response";

    /**
     * <p> http request responseCode</p>
     */
    public static final String HTTP_RESPONSE_CODE = "responseCode";

    /**
     * Download Filename
     */
    private String downloadFileName;

    /**
     * Download Filepath
     */
    private String downloadDir;

    /**
     * 다중의 파일업로드를 가능하도록하기 위한 경로 리스트
     */
    private List<String> uploadPaths = new ArrayList<String>();

    /**
     * 다중의 파일업로드를 가능하도록하기 위한 파일이름 리스트
     */
    private List<String> uploadFileNames = new ArrayList<String>();

    /**
     * 다중의 파일업로드를 가능하도록하기 위한 필드이름 리스트
     */
    private List<String> uploadFieldNames = new ArrayList<String>();

    /**
     * 다중의 파일업로드를 가능하도록하기 위한 컨텐츠타입 리스트
     */
    private List<String> uploadContentTypes = new ArrayList<String>();

    /**
     * <p>
     * JavaScript Callback Helper
     * </p>
     */
    private CallBackManager callBackManager = null;

    /**
     * <p>
     * Http Request Unique ID
     * </p>
     */
    private int requestId = -1;
    /**
     * HTTP Request Opbject
     */
    private HttpRequest request;

    /**
     * Request Method
     */
    private String method;

    /**
     * multipart 폼 값 변수
     */
    private List<FormValue> formValues = new ArrayList<FormValue>();

    /**
     * <p>
     * 취소여부 Flag
     * </p>
     */
    public boolean cancelled = false;

    /**
     * <p>
     * 기본 타임아웃 밀리세컨드 변수 - default 10000ms
     * </p>
     */
    private int timeoutMillis = 10000;

    /**
     * <p> server</p>
     */
    private HttpHost host;

    /**
     * <p>
     * defualt httpclient instance variable.
     * </p>
     */
    private DefaultHttpClient httpClient = null;

    /**
     * <p>
     * https connection in http client instance variable.
     * </p>
     */
    private TrustManager[] trustManagers = null;

    /**
     * 기본 생성자
     */
    public MHttpManager() {
    }

    /**
     * 생성시 콜백매니저를 넣기위한 생성자
     *
     * @param cbm 콜백매니저를 넣는다....
     */
    public MHttpManager(CallBackManager cbm) {
        // The manager is put into every result map under "callBackManager", so callbacks can reach
        // it from the map alone.
        callBackManager = cbm;
    }

    /**
     * <p> 요청의 호스트 정보 get </p>
     *
     * @return 요청호스트 정보리턴
     */
    private HttpHost getRequestHost() {
        return host;
    }

    /**
     * <p> 요청의 호스트정보 set </p>
     *
     * @param h 요청 호스스트 정보
     */
    private void setHost(HttpHost h) {
        host = h;
    }

    @Override
    public void setCallbackManager(CallBackManager cbm) {
        // requestSynchronous reads this at call time, while an HttpTask copies it into its map
        // when the task is constructed, so a later change does not reach a task already created.
        this.callBackManager = cbm;
    }

    @Override
    public void setRequestHost(String hostname, String port) {
        if (hostname.startsWith(SCHEME_HTTPS_PREFIX)) {
            host = new HttpHost(hostname.replace(
                    SCHEME_HTTPS_PREFIX, ""), Integer.parseInt(port),
                    SCHEME_HTTPS);
        } else {
            host = new HttpHost(hostname.replace("http://", ""), Integer.parseInt(port));
        }
    }

    @Override
    public void setRequestMethod(String method) {

        // method is recorded even when it matches none of the four names; in that case request
        // keeps whatever object it held before, possibly null. Call this before any header, URI or
        // body setter, because they all write into request.
        this.method = method;
        if (HttpGet.METHOD_NAME.equals(method)) {
            request = new HttpGet();
        } else if (HttpPost.METHOD_NAME.equals(method)) {
            request = new HttpPost();
        } else if (HttpPut.METHOD_NAME.equals(method)) {
            request = new HttpPut();
        } else if (HttpDelete.METHOD_NAME.equals(method)) {
            request = new HttpDelete();
        }

    }

    @Override
    public void setRequestHeader(String headerName, String headerValue) {
        // setHeader replaces an earlier header of the same name instead of adding a second one.
        request.setHeader(headerName, headerValue);
    }

    @Override
    public void setRequestHeaders(JSONObject headers) {
        // Each key becomes a header whose value is the toString() of the JSON value, so numbers
        // and booleans are sent as their text form. A JSONException on one key is reported and
        // logged, and the loop moves on to the next key.
        Iterator<?> iterator = headers.keys();
        while (iterator.hasNext()) {
            try {
                String key = (String) iterator.next();
                String value = headers.get(key).toString();
                request.setHeader(key, value);
            } catch (JSONException e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
            }
        }
    }

    @Override
    public void setRequestURL(String url) {

        try {
            // Splits a full URL: scheme, host and port go into host, and path plus query go into
            // the request URI. A fragment is not carried over.
            URL uri = new URL(url);
            int port = uri.getPort() == -1 ? uri.getDefaultPort() : uri.getPort();
            host = new HttpHost(uri.getHost(), port, uri.getProtocol());
            String path = uri.getPath();
            if (uri.getQuery() != null) {
                path += "?" + uri.getQuery();
            }
            setRequestURI(path);
        } catch (Exception e) {
            // Any failure, such as a malformed URL, is only reported and logged, so the caller is
            // not told when host or URI was left unchanged.
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
        }
    }

    @Override
    public void setRequestURI(String url) {
        // request must already exist from setRequestMethod. The URI is relative to host; both
        // request paths later put it after the scheme, host and port.
        try {
            ((HttpRequestBase) request).setURI(new URI(url));
        } catch (URISyntaxException e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
        }
    }

    @Override
    public final void setRequestBody(String content) {
        StringEntity entity;
        try {
            // The body text is always encoded as UTF-8. Only POST and PUT take the entity; for GET
            // and DELETE it is built and dropped. method must be set first, because equals() is
            // called on it.
            entity = new StringEntity(content, CHARSET_UTF8);
            if (method.equals(HttpPost.METHOD_NAME)) {
                ((HttpPost) request).setEntity(entity);
            } else if (method.equals(HttpPut.METHOD_NAME)) {
                ((HttpPut) request).setEntity(entity);
            }
        } catch (UnsupportedEncodingException e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
        }
    }

    public void setPostData(HttpEntity entity) {
        // Same POST/PUT rule as setRequestBody, but with a ready-made entity. Both body setters
        // affect only the client path, because the multipart path writes its own body through
        // writeMultipartBody and ignores the entity.
        if (method.equals(HttpPost.METHOD_NAME)) {
            ((HttpPost) request).setEntity(entity);
        } else if (method.equals(HttpPut.METHOD_NAME)) {
            ((HttpPut) request).setEntity(entity);
        }
    }

    @Override
    public void setDefaultTimeOutSeconds(int seconds) {
        // Stored in milliseconds, so 30 seconds becomes 30000. Multipart connections read it on
        // every request, but createHttpClient reads it only when a client is built. The
        // synchronous path keeps its client once built, so a change reaches that path only when a
        // new client is created; the async path discards its client after each request.
        timeoutMillis = seconds * 1000;
    }

    @Override
    public final void setDownloadTarget(String downloadDir, String downloadFileName) {
        // Keeps the current requestId, so a target can be set without changing the id reported to
        // callbacks.
        setDownloadTarget(this.requestId, downloadDir, downloadFileName);
    }

    @Override
    public final void setDownloadTarget(int requestId, String downloadDir,
                                        String downloadFileName) {
        // An empty but non-null downloadFileName means the name is taken from the
        // Content-Disposition header when the file is saved. A null or blank downloadDir, or a
        // null name, means the body is returned as a string instead of saved.
        this.requestId = requestId;
        this.downloadDir = downloadDir;
        this.downloadFileName = downloadFileName;
    }

    @Override
    public void setUploadFile(String filePath, String fileName, String fieldName) {
        setUploadFile(this.requestId, filePath, fileName, fieldName, null);
    }

    @Override
    public void setUploadFile(String filePath, String fileName, String fieldName,
                              String contentType) {
        setUploadFile(this.requestId, filePath, fileName, fieldName, contentType);
    }

    @Override
    public void setUploadFile(int requestId, String filePath, String fileName, String fieldName,
                              String contentType) {

        // 타입이 있으면 업로드에 그 타입을 사용하고 없으면 파일 경로로 타입을 찾는다.
        String realType = contentType;
        // An explicit content type wins. A null or empty one falls back to whatever
        // FileUtils.getMimeType returns for path, separator and name joined, and then to
        // application/octet-stream when that is null. Example: ("/sdcard", "a.png", "file", null)
        // looks up "/sdcard/a.png".
        if (realType == null || "".equals(realType)) {
            realType = FileUtils.getMimeType(filePath
                    + File.separator + fileName);
            if (realType == null) {
                realType = "application/octet-stream";
            }
        }

        this.requestId = requestId;
        // Appends to the four parallel lists, so repeated calls queue several file parts at the
        // same index in each list. Each call also overwrites requestId.
        this.uploadPaths.add(filePath);
        this.uploadFileNames.add(fileName);
        this.uploadFieldNames.add(fieldName);
        this.uploadContentTypes.add(realType);
    }

    @Override
    public void setUploadFiles(ArrayList<String> filePaths, ArrayList<String> fileNames,
                               ArrayList<String> fieldNames, ArrayList<String> contentTypes) {
        setUploadFiles(this.requestId, filePaths, fileNames, fieldNames, contentTypes);
    }

    @Override
    public void setUploadFiles(int requestId, ArrayList<String> filePaths,
                               ArrayList<String> fileNames, ArrayList<String> fieldNames, ArrayList<String> contentTypes) {
        this.requestId = requestId;
        // Replaces the queued lists with the caller's own list objects instead of appending, so
        // files queued earlier are dropped. After a completed multipart request these same objects
        // are cleared, which empties the caller's lists too. The lists must be at least as long as
        // fileNames, because the body writer indexes all four by the file-name count.
        this.uploadPaths = filePaths;
        this.uploadFileNames = fileNames;
        this.uploadFieldNames = fieldNames;
        this.uploadContentTypes = contentTypes;
    }

    @Override
    public void setUploadValue(String fieldName, String fieldValue) {
        // Form values force the multipart path even when no file is queued, and they are written
        // before any file part.
        formValues.add(new FormValue(fieldName, fieldValue));
    }

    @Override
    public final void cancel() {
        // Nothing is interrupted. Running loops see the flag at their next buffer check, and the
        // request methods clear it before returning.
        this.cancelled = true;
    }

    @Override
    public HashMap<String, Object> requestSynchronous() {
        // Every map carries the callback manager. A normal return also holds HTTP_RESPONSE and
        // usually HTTP_RESPONSE_CODE; a failure holds an internal code from 1 to 6 under
        // HTTP_RESPONSE_CODE.
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("callBackManager", callBackManager);
        try {
            HttpResponse httpResponse;
            // requests a HTTP Post with multipart entities - file upload, post value
            if ((uploadPaths.size() > 0 && uploadFileNames.size() > 0
                    && uploadFieldNames.size() > 0 && uploadContentTypes.size() > 0) || formValues
                    .size() > 0) {

                // Multipart path, taken when all four upload lists have entries or any form value
                // is queued.
                URL url;
                if (this.host.getPort() == -1) {
                    url = new URL(this.host.getSchemeName() + "://" + this.host.getHostName()
                            + ((HttpRequestBase) this.request).getURI());
                } else {
                    url = new URL(this.host.getSchemeName() + "://" + this.host.getHostName()
                            + ":" + this.host.getPort() + ((HttpRequestBase) this.request).getURI());
                }

                HttpURLConnection conn;

                if (url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
                    // For https the process-wide default SSL socket factory is replaced before
                    // opening, which affects every HttpsURLConnection opened afterwards. The host
                    // name is then checked by HOSTNAME_VERIFIER.
                    installTrustManager();
                    conn = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // Header설정
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream() is called below. Caches are off,
                // so each upload reaches the server.
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Headers collected on the Apache request object are copied across, except
                // Connection and Content-Type, which get fixed values below: keep-alive and the
                // multipart boundary.
                for (Header hd : this.request.getAllHeaders()) {
                    String name = hd.getName();
                    if (!HTTP.CONN_DIRECTIVE.equals(name)
                            && !HTTP.CONTENT_TYPE.equals(name)) {
                        conn.setRequestProperty(name, hd.getValue());
                    }
                }

                // Stored cookies for the full URL are sent. This path does not save Set-Cookie
                // values from the response.
                String cookie = CookieHelper.getCookies(url.toString());
                if (cookie != null) {
                    conn.setRequestProperty("Cookie", cookie);
                }

                conn.setRequestMethod(this.method);
                conn.setRequestProperty(HTTP.CONN_DIRECTIVE, HTTP.CONN_KEEP_ALIVE);
                // The boundary declared here is "-----MxpFormBoundary". writeMultipartBody writes
                // each delimiter as "--" plus this value, so the strings in both places must
                // change together.
                conn.setRequestProperty(HTTP.CONTENT_TYPE,
                        "multipart/form-data;boundary=" + "-----MxpFormBoundary");
                conn.setConnectTimeout(timeoutMillis);
                conn.setReadTimeout(timeoutMillis);

                // Getting the output stream starts the request. The whole body is written and the
                // stream closed before the response code is read, and the null callback turns off
                // progress notices.
                DataOutputStream multipartStream = new DataOutputStream(conn.getOutputStream());
                writeMultipartBody(resultMap, multipartStream, null);

                // 리퀘스트 response code체크
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Only 200 counts as success on this path. Any other status, including other
                    // 2xx codes, is stored without reading a body.
                    resultMap.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                } else {
                    InputStream is = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        is = conn.getInputStream();
                        baos = new ByteArrayOutputStream();

                        byte[] buffer = new byte[BUFFER_SIZE];

                        int n = 0;
                        // Reads the whole response into memory in 8192-byte chunks. A cancel stops
                        // reading and leaves both keys unset, so only the empty response added at
                        // the end of the method reaches the caller.
                        while ((n = is.read(buffer)) != -1) {

                            if (this.cancelled) {
                                break;
                            }
                            baos.write(buffer, 0, n);
                            baos.flush();
                        }
                        if (!this.cancelled) {
                            // 응답 헤더의 엔코딩 형태로 지정합니다.
                            String charset = extractCharset(conn.getContentType());
                            if (charset != null && !"".equals(charset)) {
                                resultMap.put(HTTP_RESPONSE, baos.toString(charset));
                            } else {
                                resultMap.put(HTTP_RESPONSE, baos.toString(CHARSET_UTF8));
                            }

                            resultMap.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                        }
                    } catch (IOException e) {
                        MXPReportHandler.getInstance().report(e);
                        // The exception is rethrown after reporting so the outer catches turn it
                        // into an internal code; the finally block still closes both streams.
                        throw e;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    }
                }
                // Queued files and form values are cleared only on this normal path. If an
                // exception escapes above, they stay queued for the next call.
                conn.disconnect();
                uploadPaths.clear();
                uploadFileNames.clear();
                uploadFieldNames.clear();
                uploadContentTypes.clear();
                formValues.clear();
            } else {
                if (httpClient == null) {
                    // Client path. The DefaultHttpClient is built once and then kept for later
                    // synchronous calls.
                    this.httpClient = createHttpClient();
                }

                URL url;
                if (this.host.getPort() == -1) {
                    url = new URL(this.host.getSchemeName() + "://" + this.host.getHostName()
                            + ((HttpRequestBase) this.request).getURI());
                } else {
                    url = new URL(this.host.getSchemeName() + "://" + this.host.getHostName() + ":"
                            + this.host.getPort() + ((HttpRequestBase) this.request).getURI());
                }

                String cookie = CookieHelper.getCookies(url.toString());
                if (cookie != null) {
                    // The cookie is set on the Apache request object itself, so it stays on
                    // request until a later call replaces it.
                    request.setHeader("Cookie", cookie);
                }

                // execute() sends to host, and the request's relative URI is resolved against it.
                httpResponse = httpClient.execute(host, request);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                Header[] headers = httpResponse
                        .getHeaders("Set-Cookie");
                ArrayList<String> cookies = new ArrayList<String>();
                for (Header h : headers) {
                    cookies.add(h.getValue());
                }
                // Every Set-Cookie value from the response is collected and stored through
                // CookieHelper under host.toString().
                CookieHelper.saveCookies(host.toString(), cookies);
                // The HTTP status is stored before the body is read. If reading then fails, the
                // outer catch overwrites it with an internal code.
                resultMap.put(HTTP_RESPONSE_CODE, responseCode);

                if (!HttpUtil.isSuccessHttpCode(responseCode)) {
                    // For a non-success status only the reason phrase is logged and no body is
                    // read, so HTTP_RESPONSE ends up as the empty default.
                    LogUtil.log("MHttpManager", httpResponse.getStatusLine().getReasonPhrase());
                } else {
                    InputStream is = null;
                    ByteArrayOutputStream baos = null;
                    OutputStream fos = null;
                    try {
                        is = httpResponse.getEntity().getContent();

                        // Download mode needs a non-blank downloadDir and a non-null
                        // downloadFileName; otherwise the body is decoded and returned as text.
                        byte[] buffer = new byte[BUFFER_SIZE];
                        // 파일 보관경로와 파일명이 없으면 그냥.. String 리턴되도록 처리
                        if (this.downloadDir != null && !this.downloadDir.trim().equals("")
                                && this.downloadFileName != null) {
                            // 파일명이 비어 있으면 헤더에서 파일명을 가져온다.
                            if (this.downloadFileName.equals("")) {
                                // An empty downloadFileName is replaced by the name from
                                // Content-Disposition, or by "unknown" when the header or its
                                // quoted filename is missing. Example: attachment;
                                // filename="r.pdf" gives r.pdf.
                                if (httpResponse.containsHeader("Content-Disposition")) {
                                    String extractName = extractFileName(httpResponse
                                            .getFirstHeader("Content-Disposition").getValue());
                                    if ("".equals(extractName) || extractName == null) {
                                        this.downloadFileName = "unknown";
                                        LogUtil.log("MHttpManager", "Does not exist value of 'filename'");
                                    } else {
                                        this.downloadFileName = extractName;
                                    }
                                } else {
                                    this.downloadFileName = "unknown";
                                    LogUtil.log("MHttpManager",
                                            "Does not exist 'Content-Disposition' of header groups");
                                }
                            }
                            // The saved path is always directory, "/" and name, and this same
                            // string is returned under HTTP_RESPONSE.
                            final String targetPath = this.downloadDir + "/" + this.downloadFileName;
                            // 외장경로 content uri 처리
                            if (targetPath.startsWith("content")
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // For a content URI target on KitKat and later, the decoded path
                                // is compared with each persisted URI grant. When one matches,
                                // that grant's own Uri is used; otherwise the parsed decoded
                                // string is used. The output stream then comes from the content
                                // resolver instead of the file system.
                                Context context = MXPApplication.getContext();
                                Uri treeUri = Uri.parse(Uri.decode(targetPath));
                                List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                                for (UriPermission permission : list) {
                                    if (targetPath.equals(Uri.decode(permission.getUri().toString()))) {
                                        treeUri = permission.getUri();
                                    }
                                }

                                fos = MXPApplication.getContext().getContentResolver().openOutputStream(treeUri);
                            } else {
                                // A plain path is opened with FileOutputStream, which creates the
                                // file or truncates an existing one.
                                fos = new FileOutputStream(targetPath);
                            }

                            int n = 0;
                            // This synchronous copy reads the whole body without checking
                            // cancelled and without progress notices.
                            while (-1 != (n = is.read(buffer))) {
                                fos.write(buffer, 0, n);
                            }
                            fos.flush();
                            // 파일객체를 닫는다.
                            // 파일을 닫은 후 응답시킨다.
                            try {
                                // The stream is closed here so the file is complete before its
                                // path is recorded; the finally block calls close on it again.
                                fos.close();
                            } catch (Exception e) {
                                MXPReportHandler.getInstance().report(e);
                                LogUtil.log("MHttpManager", e);
                            }
                            resultMap.put(HTTP_RESPONSE, targetPath);
                            // The download target is cleared after use, so each download needs a
                            // new setDownloadTarget call.
                            this.downloadDir = null;
                            this.downloadFileName = null;
                        } else {
                            // available() only sizes the first buffer. ByteArrayOutputStream grows
                            // as needed, so an estimate of 0 still works.
                            int available = is.available();
                            baos = new ByteArrayOutputStream(available);
                            int n = 0;
                            while ((n = is.read(buffer)) != -1) {
                                baos.write(buffer, 0, n);
                                baos.flush();
                            }
                            // 응답의 엔코딩 형태로 지정합니다.
                            String charset = EntityUtils.getContentCharSet(httpResponse.getEntity());
                            if (charset != null && !"".equals(charset)) {
                                resultMap.put(HTTP_RESPONSE, baos.toString(charset));
                            } else {
                                resultMap.put(HTTP_RESPONSE, baos.toString(CHARSET_UTF8));
                            }
                        }
                    } catch (IOException e) {
                        MXPReportHandler.getInstance().report(e);
                        throw e;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Missing or invalid upload files and a cancelled upload both arrive here as
            // FileNotFoundException and map to CODE_UNKNOWN_ERROR. Unlike the async path, this
            // path never reports CODE_CANCELLED.
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            this.cancelled = false;
            resultMap.put(HTTP_RESPONSE_CODE, CODE_UNKNOWN_ERROR);
            return resultMap;
        } catch (SocketTimeoutException e) {
            // Both read timeouts and the client's connect timeout become CODE_TIMEOUT. These
            // catches must stay ahead of the general Exception catch.
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            this.cancelled = false;
            resultMap.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
            return resultMap;
        } catch (ConnectTimeoutException e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            this.cancelled = false;
            resultMap.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
            return resultMap;
        } catch (SocketException e) {
            // A SocketException, including a refused or reset connection, becomes
            // CODE_CONNECT_ERROR.
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            this.cancelled = false;
            resultMap.put(HTTP_RESPONSE_CODE, CODE_CONNECT_ERROR);
            return resultMap;
        } catch (Exception e) {
            // Everything else becomes CODE_IO_ERROR, for example a malformed URL, a null host or a
            // failing stream. Error returns skip the empty-response default below.
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            this.cancelled = false;
            resultMap.put(HTTP_RESPONSE_CODE, CODE_IO_ERROR);
            return resultMap;
        }
        // Makes HTTP_RESPONSE present on every normal return, for instance after a non-success
        // status where no body was read.
        if (!resultMap.containsKey(HTTP_RESPONSE) || resultMap.get(HTTP_RESPONSE) == null) {
            resultMap.put(HTTP_RESPONSE, "");
        }
        // The flag is cleared so a cancel during this call does not abort the next one.
        this.cancelled = false;
        return resultMap;
    }

    @Override
    public final void requestAsync(HttpCallback callback) {
        // On Honeycomb and later, plain execute() runs AsyncTasks one after another, so the thread
        // pool lets several tasks run at once; older versions use plain execute(). Each task still
        // reads and resets this instance's fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new HttpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
        } else {
            new HttpTask().execute(callback);
        }
    }

    /**
     * 파일전송 이전에 텍스트필드를 먼저 적고, 이어서 파일을 적는 multipart 요청 본문 작성 루틴
     *
     * @param resultMap             객체를 유지하는 맵
     * @param multipartOutputStream multipart를 위한 출력스트림
     * @param callback http.RequestCallback
     * @return 출력스트림 객체
     * @throws FileNotFoundException 업로드할 파일이 없을경우
     */
    private DataOutputStream writeMultipartBody(HashMap<?, ?> resultMap, DataOutputStream multipartOutputStream, HttpCallback callback) throws IOException {
        // Validates the queued files, totals the bytes to send for progress, writes each form
        // value as a text part, then each file as a part with its own headers, and finally the
        // closing boundary, after which it flushes and closes the stream. Invalid files and a
        // cancel both raise FileNotFoundException. The returned stream is already closed.
        InputStream in = null;
        try {
            // 파일 업로드가 가능하지 않다면 바로 종료한다.
            if (!validateUploadFiles()) {
                throw new FileNotFoundException();
            }
            // The progress total is the getBytes() length of every form value plus the length of
            // each queued file.
            int totalFlushBytes = 0;
            // real upload file size
            for (FormValue value : formValues) {
                totalFlushBytes += value.getValue().getBytes().length;
            }
            int fileIndex = 0;
            for (String fileName : uploadFileNames) {
                String filePath = uploadPaths.get(fileIndex);
                fileIndex++;
                long length;
                // For a content URI on KitKat and later, the length comes from DocumentFile after
                // the same persisted-grant lookup used for downloads; a plain path uses
                // File.length().
                if (filePath != null && filePath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String targetPath = filePath + "/" + fileName;
                    Context context = MXPApplication.getContext();
                    Uri treeUri = Uri.parse(Uri.decode(targetPath));
                    List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                    for (UriPermission permission : list) {
                        if (targetPath.equals(Uri.decode(permission.getUri().toString()))) {
                            treeUri = permission.getUri();
                        }
                    }
                    DocumentFile df = DocumentFile.fromSingleUri(context, treeUri);
                    length = df.length();
                } else {
                    File file = new File(filePath, fileName);
                    length = file.length();
                }
                totalFlushBytes = (int) (totalFlushBytes + length);
            }
            LogUtil.log("MHttpManager", "Total Upload File Size (byte) : " + totalFlushBytes
                    + " of " + uploadFileNames.size() + " file(s).");

            // taskFlushBase counts how many 8192-byte steps of form-value progress have been
            // reported so far.
            int taskFlushBase = 1;
            int currentFlushBytes = 0;
            for (FormValue value : formValues) {
                // 사용자가 취소하면 업로드가 종료되도록 처리
                if (this.cancelled) {
                    break;
                }
                String fieldName = value.getName();
                String fieldValue = value.getValue();
                // 인코딩 형태를 UTF-8 로 적어준다.
                multipartOutputStream.write((("-------" + "MxpFormBoundary") + "\r\n")
                        .getBytes(CHARSET_UTF8));
                multipartOutputStream.write(("Content-Disposition: form-data; name=\""
                        + fieldName + "\"" + "\r\n" + "\r\n").getBytes(CHARSET_UTF8));

                byte[] contentBytes = fieldValue.getBytes();
                multipartOutputStream.write((fieldValue + "\r\n").getBytes(CHARSET_UTF8));
                currentFlushBytes += contentBytes.length;

                // 동기 요청에서는 callback이 null이므로 null체크를 함.
                // notify every time BUFFER_SIZE chunk.
                if (callback != null) {
                    // Form-value progress is reported when the running count hits a multiple of
                    // 8192, passes the next 8192 step, or reaches the total. Example: values of
                    // 5000 and 4000 bytes with no files give 5000 first, with no notice because
                    // the total is 9000, then 9000, which is above 8192 and notifies once.
                    if (currentFlushBytes % BUFFER_SIZE == 0) {
                        callback.requestSendDataSize(resultMap, this.requestId,
                                currentFlushBytes, totalFlushBytes);
                        taskFlushBase++;
                    } else if (currentFlushBytes > taskFlushBase * BUFFER_SIZE) {
                        callback.requestSendDataSize(resultMap, this.requestId,
                                currentFlushBytes, totalFlushBytes);
                        taskFlushBase++;
                    } else if (currentFlushBytes == totalFlushBytes) {
                        callback.requestSendDataSize(resultMap, this.requestId,
                                currentFlushBytes, totalFlushBytes);
                    }
                }
            }

            // Files are written in list order, and a cancel stops the loop before the next file
            // starts.
            for (int i = 0; i < uploadFileNames.size(); i++) {
                // 사용자가 취소하면 업로드가 종료되도록 처리
                if (this.cancelled) {
                    break;
                }
                String filePath = uploadPaths.get(i);
                String fileName = uploadFileNames.get(i);
                String fieldName = uploadFieldNames.get(i);
                String contentType = uploadContentTypes.get(i);
                // For a content URI on KitKat and later, the part's filename and Content-Type come
                // from the DocumentFile, not from the queued fileName and contentType.
                if(filePath != null && filePath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    String targetPath = filePath + "/" +fileName;
                    Context context = MXPApplication.getContext();
                    Uri treeUri = Uri.parse(Uri.decode(targetPath));
                    List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                    for(UriPermission permission : list ){
                        if(targetPath.equals(Uri.decode(permission.getUri().toString()))) {
                            treeUri = permission.getUri();
                        }
                    }
                    DocumentFile df = DocumentFile.fromSingleUri(context,treeUri);
                    multipartOutputStream.write((("-------" + "MxpFormBoundary") + "\r\n")
                            .getBytes(CHARSET_UTF8));
                    multipartOutputStream
                            .write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                                    + df.getName() + "\"" + "\r\n" + "Content-Type: "
                                    + df.getType() + "\r\n" + "\r\n").getBytes(CHARSET_UTF8));

                    in = context.getContentResolver().openInputStream(treeUri);
                } else {
                    // For a plain path, the queued name and content type go into the part headers
                    // and the file is opened from path and name.
                    multipartOutputStream.write((("-------" + "MxpFormBoundary") + "\r\n")
                            .getBytes(CHARSET_UTF8));
                    multipartOutputStream
                            .write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                                    + fileName + "\"" + "\r\n" + "Content-Type: "
                                    + contentType + "\r\n" + "\r\n").getBytes(CHARSET_UTF8));

                    File file = new File(filePath, fileName);
                    in = new FileInputStream(file);
                }

                int bufferLength = BUFFER_SIZE;

                byte[] bytes = new byte[BUFFER_SIZE];
                // Copies the file in 8192-byte reads, and a read of 0 or -1 ends the loop. The
                // running total goes to the callback after every written chunk, so file progress
                // is reported per chunk, not per 8192-byte step.
                int read = in.read(bytes, 0, bufferLength);
                // 읽어들일 파일이 없으면 -1 이 나옴
                while (read > 0) {
                    // 사용자가 취소하면 업로드가 종료되도록 처리
                    if (this.cancelled) {
                        // A cancel leaves this part unfinished, and the check after the file loop
                        // then throws.
                        break;
                    }

                    currentFlushBytes += read;
                    multipartOutputStream.write(bytes, 0, read);

                    // notify a chunk.
                    read = in.read(bytes, 0, bufferLength);
                    if (callback != null) {
                        callback.requestSendDataSize(resultMap, this.requestId, currentFlushBytes,
                                totalFlushBytes);
                    }
                }
                // 버퍼를 닫는다.
                try {
                    // Each input is closed right after its file, so only one is open at a time;
                    // the finally block covers an exception in the middle of a file.
                    in.close();
                } catch (Exception e) {
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("MHttpManager", e);
                }
                // 파일 업로드의 마지막에 개행코드를 추가함
                multipartOutputStream.write("\r\n".getBytes(CHARSET_UTF8));
            }

            // A cancel anywhere above becomes FileNotFoundException, so the closing boundary is
            // never written.
            if (this.cancelled) {
                throw new FileNotFoundException();
            }

            // The closing delimiter is "--", the boundary value and "--", which ends the multipart
            // body.
            multipartOutputStream.write((("--" + "-----MxpFormBoundary" + "--")
                    + "\r\n").getBytes(CHARSET_UTF8));
            multipartOutputStream.flush();
            try {
                // Closing the DataOutputStream also closes the connection's output stream, which
                // ends the request body before the caller reads the response code.
                multipartOutputStream.close();
            } catch (Exception e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
            }
            return multipartOutputStream;
        } catch (FileNotFoundException e) {
            MXPReportHandler.getInstance().report(e);
            // A new FileNotFoundException without the original message is thrown, so callers see
            // only the type.
            throw new FileNotFoundException();
        } catch (IOException e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
            throw e;
        } finally {
            // Closes the last opened input when an exception left it open; after a normal run this
            // is a second close of that stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("MHttpManager", e);
                }
            }
        }
    }

    /**
     * <pre>
     * 파일업로드를 위한 리스트들의 오류체크
     * </pre>
     *
     * @return 비교후 리턴 boolean
     */
    private boolean validateUploadFiles() {
        // Checks each queued file in order and stops at the first bad one. A null or empty path or
        // name fails. A content URI on KitKat and later passes when the resolver reports a
        // non-empty MIME type, and a plain path passes when it names an existing regular file.
        // With no files queued it returns true, which lets requests with only form values through.
        boolean validationUploadFile = true;
        for (int i = 0; i < uploadFileNames.size(); i++) {
            String fileName = uploadFileNames.get(i);
            String filePath = uploadPaths.get(i);
            if (filePath != null && !"".equals(filePath) && fileName != null
                    && !"".equals(fileName)) {
                if(filePath.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    String targetPath = filePath + "/" +fileName;
                    Context context = MXPApplication.getContext();
                    Uri treeUri = Uri.parse(Uri.decode(targetPath));
                    List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                    for(UriPermission permission : list ){
                        if(targetPath.equals(Uri.decode(permission.getUri().toString()))) {
                            treeUri = permission.getUri();
                        }
                    }
                    // getType() serves as the existence check for a content URI; null or empty
                    // means the document is treated as missing.
                    String msg = MXPApplication.getContext().getContentResolver().getType(treeUri);
                    if(msg == null || "".equals(msg)){
                        LogUtil.log("MHttpManager", "Invalid upload content name (\uc5c5\ub85c\ub4dc\ud560 \ub2e4\ud050\uba3c\ud2b8\uac00 \uc5c6\uc2b5\ub2c8\ub2e4)");
                        validationUploadFile = false;
                        break;
                    } else {
                        LogUtil.log("MHttpManager", "content exists : " + treeUri.toString());
                    }
                } else {
                    File file = new File(filePath, fileName);
                    // The empty branch means an existing regular file passes, while a directory or
                    // a missing file fails.
                    if (file.exists() && file.isFile()) {
                    } else {
                        LogUtil.log("MHttpManager", "Invalid upload file name (\uc5c5\ub85c\ub4dc\ud560 \ud30c\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4)");
                        validationUploadFile = false;
                        break;
                    }
                }
            } else {
                LogUtil.log("MHttpManager", "Invalid upload file name (\uc5c5\ub85c\ub4dc\ud560 \ud30c\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4)");
                validationUploadFile = false;
                break;
            }
        }

        return validationUploadFile;
    }

    /**
     * <pre>
     * https 프로토콜을 위한 TrustManager적용 하는 함수입니다.
     * </pre>
     */
    private void installTrustManager() {
        // trustManagers is never assigned in this class, so init receives null and falls back to
        // the default trust managers of the installed providers. The resulting factory becomes the
        // process-wide default for HttpsURLConnection, and it is rebuilt on every https multipart
        // request. A failure is only reported and logged, and the previous default stays in place.
        try {
            SSLContext sc;
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
        }
    }

    /**
     * <p>
     * http client 객체 생성, 그리고 https 프로토콜 SSLContext 설정 </p>
     *
     * @return httpClient 의 defaultclient instance
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws KeyManagementException   the key management exception
     */
    public final DefaultHttpClient createHttpClient()
            throws NoSuchAlgorithmException, KeyManagementException {

        // Connect and read timeouts both take timeoutMillis as it is at build time.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);

        SchemeRegistry registry = new SchemeRegistry();

        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();

        // https uses the library's default SSL socket factory and http the plain factory; 443 and
        // 80 are the ports used when a host gives none. SingleClientConnManager holds a single
        // connection, so one client runs one request at a time.
        registry.register(new Scheme("https", sslFactory, 443));
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SingleClientConnManager scm = new SingleClientConnManager(params, registry);

        return new DefaultHttpClient(scm, params);
    }

    /**
     * Header 에서 파일이름 값을 추출 파일을 다운로드할 때 필요한 내용입니다.
     *
     * @param header 헤더 전문
     * @return 추출된 파일이름 값
     */
    private static String extractFileName(String header) {
        // filename 을 가져오는 부분
        String GET_FIELD_NAME_FROM_HEADER = "attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"";
        // The pattern is case-sensitive and only matches "attachment;" followed by a quoted
        // filename, so an inline disposition or an unquoted name gives null. new
        // File(...).getName() keeps only the last path segment, so filename="a/b/r.pdf" yields
        // "r.pdf".
        try {
            Pattern p = Pattern.compile(GET_FIELD_NAME_FROM_HEADER);
            Matcher m = p.matcher(header);

            if (m.find()) {
                return new File(m.group(1)).getName();
            }
        } catch (IllegalStateException e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("MHttpManager", e);
        }

        return null;
    }

    /**
     * 응답 전문의 엔코딩 파싱 Pareses String-character set of response http
     *
     * @param contentType response 헤더의 content type(ex. text/html;
     *                    charset=UTF-8")
     * @return Response 전문의 엔코딩 예, UTF-8, EUCKR 등등
     */
    private static String extractCharset(String contentType) {
        // Takes everything after "charset=" to the end of the string, so "text/html;
        // charset=UTF-8" gives "UTF-8". A null Content-Type returns null, and so does one where
        // "charset=" is missing or starts the string, because of the > 0 test.
        if (contentType != null && contentType.indexOf("charset=") > 0) {
            String charset = contentType.substring(contentType.indexOf("charset=") + "charset=".length());
            return charset;
        }

        return null;
    }

    /**
     * The Class HttpTask.
     */
    public final class HttpTask extends AsyncTask<HttpCallback, Object, HashMap<String, Object>> {

        /**
         * http.RequestCallback
         */
        private HttpCallback callback;

        /**
         * 결과 전달하는 맵
         */
        private HashMap<String, Object> resultMap;

        /**
         * Instantiates a new http task.
         */
        public HttpTask() {
            // The map is created when the task is built, on the caller's thread, and holds the
            // callback manager as it is at that moment.
            super();
            resultMap = new HashMap<String, Object>();
            resultMap.put("callBackManager", MHttpManager.this.callBackManager);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @SuppressWarnings("resource")
        @Override
        protected HashMap<String, Object> doInBackground(HttpCallback... params) {
            // Runs the same two paths as requestSynchronous on a worker thread, with these
            // differences: upload progress goes to callback through writeMultipartBody, download
            // progress goes through publishProgress, cancel is also checked while reading client
            // responses, and the client is shut down after each request. Only params[0] is used.
            this.callback = params[0];
            // requests a HTTP Post with multipart entities - file upload, post value
            try {
                // Files count only when all four lists are non-empty, but form values alone are
                // enough for the multipart path.
                boolean hasUploadFiles = (uploadPaths.size() > 0 && uploadFileNames.size() > 0
                        && uploadFieldNames.size() > 0 && uploadContentTypes.size() > 0);
                if (hasUploadFiles || formValues.size() > 0) {

                    URL url;
                    if (host.getPort() == -1) {
                        url = new URL(host.getSchemeName() + "://" + host.getHostName()
                                + ((HttpRequestBase) request).getURI());
                    } else {
                        url = new URL(host.getSchemeName() + "://" + host.getHostName() + ":"
                                + host.getPort() + ((HttpRequestBase) request).getURI());
                    }
                    HttpURLConnection conn;
                    if (url.getProtocol().equalsIgnoreCase(SCHEME_HTTPS)) {
                        // Same process-wide trust setup and hostname verifier as the synchronous
                        // multipart path.
                        installTrustManager();
                        conn = (HttpsURLConnection) url.openConnection();
                        ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);
                    } else {
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    for (Header hd : request.getAllHeaders()) {
                        String name = hd.getName();
                        if (!HTTP.CONN_DIRECTIVE.equals(name)
                                && !HTTP.CONTENT_TYPE.equals(name)) {
                            conn.setRequestProperty(name, hd.getValue());
                        }
                    }

                    String cookie = CookieHelper.getCookies(url.toString());
                    if (cookie != null) {
                        conn.setRequestProperty("Cookie", cookie);
                    }

                    conn.setRequestMethod(method);
                    conn.setRequestProperty(HTTP.CONN_DIRECTIVE, HTTP.CONN_KEEP_ALIVE);
                    conn.setRequestProperty(HTTP.CONTENT_TYPE,
                            "multipart/form-data;boundary=" + "-----MxpFormBoundary");
                    conn.setConnectTimeout(timeoutMillis);
                    conn.setReadTimeout(timeoutMillis);

                    DataOutputStream multipartStream = new DataOutputStream(conn.getOutputStream());
                    // Upload progress is reported from inside the body writer on this background
                    // thread, not through publishProgress.
                    writeMultipartBody(resultMap, multipartStream, callback);

                    // 리퀘스트 response code체크
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Only 200 is read as success; other codes are stored without a body.
                        resultMap.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                    } else {
                        InputStream is = null;
                        ByteArrayOutputStream baos = null;
                        try {
                            is = conn.getInputStream();
                            baos = new ByteArrayOutputStream();

                            byte[] buffer = new byte[BUFFER_SIZE];

                            int n = 0;
                            while ((n = is.read(buffer)) != -1) {

                                // A cancel stops reading and stores neither key, so onPostExecute
                                // then calls no callback.
                                if (cancelled) {
                                    break;
                                }
                                baos.write(buffer, 0, n);
                                baos.flush();
                            }
                            if (!cancelled) {
                                // 응답 헤더의 엔코딩 형태로 지정합니다.
                                String charset = extractCharset(conn.getContentType());
                                if (charset != null && !"".equals(charset)) {
                                    resultMap.put(HTTP_RESPONSE, baos.toString(charset));
                                } else {
                                    resultMap.put(HTTP_RESPONSE, baos.toString(CHARSET_UTF8));
                                }

                                resultMap.put(HTTP_RESPONSE_CODE, conn.getResponseCode());
                            }
                        } catch (IOException e) {
                            MXPReportHandler.getInstance().report(e);
                            throw e;
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (baos != null) {
                                baos.close();
                            }
                        }
                    }
                    // Queued uploads are cleared only when no exception escaped above.
                    conn.disconnect();
                    uploadPaths.clear();
                    uploadFileNames.clear();
                    uploadFieldNames.clear();
                    uploadContentTypes.clear();
                    formValues.clear();
                } else {
                    if (httpClient == null) {
                        // A new client is built when none exists. It is shut down and nulled at
                        // the end of this branch, so each async client request uses a fresh client
                        // with the current timeout.
                        httpClient = createHttpClient();
                    }

                    URL url;
                    if (host.getPort() == -1) {
                        url = new URL(host.getSchemeName() + "://" + host.getHostName()
                                + ((HttpRequestBase) request).getURI());
                    } else {
                        url = new URL(host.getSchemeName() + "://" + host.getHostName() + ":"
                                + host.getPort() + ((HttpRequestBase) request).getURI());
                    }
                    // The cookie lookup and the Set-Cookie storage below work as on the
                    // synchronous client path.
                    String cookie = CookieHelper.getCookies(url.toString());
                    if (cookie != null) {
                        request.setHeader("Cookie", cookie);
                    }

                    HttpResponse httpResponse = httpClient.execute(host, request);
                    int responseCode = httpResponse.getStatusLine().getStatusCode();
                    Header[] headers = httpResponse.getHeaders("Set-Cookie");
                    ArrayList<String> cookies = new ArrayList<String>();
                    for (Header h : headers) {
                        cookies.add(h.getValue());
                    }
                    CookieHelper.saveCookies(host.toString(), cookies);
                    resultMap.put(HTTP_RESPONSE_CODE, responseCode);

                    if (!HttpUtil.isSuccessHttpCode(responseCode)) {
                        // For a non-success status the error body is read only to log it.
                        // HTTP_RESPONSE stays unset, and onPostExecute reports a failure.
                        HttpEntity he = httpResponse.getEntity();
                        if (he != null) {
                            String response = EntityUtils.toString(he);
                            if (response != null) {
                                try {
                                    LogUtil.log("MHttpManager", "httpCode not 2XX response code = "
                                            + responseCode);
                                    LogUtil.log("MHttpManager",
                                            "httpCode not 2XX response = " + response);
                                } catch (Exception e) {
                                    LogUtil.log("MHttpManager", e);
                                }
                            }
                        }
                    } else {
                        InputStream is = null;
                        ByteArrayOutputStream baos = null;
                        OutputStream fos = null;
                        try {
                            is = httpResponse.getEntity().getContent();

                            final int WRITE_BUFFER_SIZE = BUFFER_SIZE;
                            byte[] buffer = new byte[WRITE_BUFFER_SIZE];
                            // 파일 보관경로와 파일명이 없으면 그냥.. String 리턴되도록 처리
                            if (downloadDir != null
                                    && !downloadDir.trim().equals("")
                                    && downloadFileName != null) {
                                // Unlike the synchronous path, the header name is always looked up
                                // and stored as targetFileName, or "unknown" when missing, even
                                // when the caller gave a file name.
                                String targetFileName = "unknown";
                                if (httpResponse.containsHeader("Content-Disposition")) {
                                    String extractName = extractFileName(httpResponse
                                            .getFirstHeader("Content-Disposition").getValue());
                                    if ("".equals(extractName) || extractName == null) {
                                        LogUtil.log("MHttpManager",
                                                "Does not exist value of 'filename'");
                                    } else {
                                        targetFileName = extractName;
                                    }
                                } else {
                                    LogUtil.log("MHttpManager",
                                            "Does not exist 'Content-Disposition' of header groups");
                                }
                                resultMap.put("targetFileName", targetFileName);

                                // 파일명이 비어 있으면 헤더에서 가져온 파일명을 사용한다.
                                if (MHttpManager.this.downloadFileName.equals("")) {
                                    MHttpManager.this.downloadFileName = targetFileName;
                                }
                                final String targetPath = MHttpManager.this.downloadDir + "/" + MHttpManager.this.downloadFileName;
                                // 외장경로 content uri 처리
                                if (targetPath.startsWith("content")
                                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // Content URI targets use the same persisted-grant lookup as
                                    // the synchronous download.
                                    Context context = MXPApplication.getContext();
                                    Uri treeUri = Uri.parse(Uri.decode(targetPath));
                                    List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                                    for (UriPermission permission : list) {
                                        if (targetPath.equals(Uri.decode(permission.getUri().toString()))) {
                                            treeUri = permission.getUri();
                                        }
                                    }

                                    fos = MXPApplication.getContext().getContentResolver().openOutputStream(treeUri);
                                } else {
                                    fos = new FileOutputStream(targetPath);
                                }

                                // getContentLength() returns -1 when the server sends no length,
                                // and that -1 is passed on as the total.
                                long filesize = httpResponse.getEntity().getContentLength();
                                long received = 0;

                                int n = 0;
                                // Each chunk is written, flushed and reported. A cancel stops the
                                // copy and leaves a partial file for the cleanup below.
                                while ((n = is.read(buffer)) != -1) {

                                    if (cancelled) {
                                        break;
                                    }
                                    received += n;
                                    fos.write(buffer, 0, n);
                                    fos.flush();
                                    // publishProgress hands callback, bytes received and total to
                                    // onProgressUpdate on the main thread, where values[1] and
                                    // values[2] arrive as Long.
                                    publishProgress(callback, received, filesize);
                                }
                                // 파일객체를 닫는다.
                                // 파일을 닫은 후 응답시킨다.
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    MXPReportHandler.getInstance().report(e);
                                    LogUtil.log("MHttpManager", e);
                                }
                                // Pauses 100 ms after closing the file. An InterruptedException
                                // here reaches the general catch and becomes CODE_IO_ERROR.
                                Thread.sleep(100);
                                // On success the saved path becomes HTTP_RESPONSE and the HTTP
                                // status stays, so onPostExecute reports success.
                                if (!cancelled) {
                                    // 리졸브에 타깃파일명
                                    resultMap.put(HTTP_RESPONSE, targetPath);
                                } else {
                                    // 오류난 결과로 강제로 파일을 날린다.
                                    resultMap.put(HTTP_RESPONSE_CODE, CODE_FILE_ERROR);
                                    // On cancel the status is replaced by CODE_FILE_ERROR, and the
                                    // partial file is deleted when it exists at targetPath as a
                                    // file-system path.
                                    File targetFile = new File(targetPath);
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }
                                }
                                // The download target is cleared in both cases, so the next
                                // download needs a new setDownloadTarget call.
                                MHttpManager.this.downloadDir = null;
                                MHttpManager.this.downloadFileName = null;
                            } else {
                                // Text responses are buffered whole. A cancel stops reading, but
                                // the partial text is still decoded and stored.
                                int available = is.available();
                                baos = new ByteArrayOutputStream(available);
                                int n = 0;
                                while ((n = is.read(buffer)) != -1) {

                                    if (cancelled) {
                                        break;
                                    }
                                    baos.write(buffer, 0, n);
                                    baos.flush();
                                }
                                // 응답의 엔코딩 형태로 지정합니다.
                                String charset = EntityUtils.getContentCharSet(httpResponse
                                        .getEntity());
                                if (charset != null && !"".equals(charset)) {
                                    resultMap.put(HTTP_RESPONSE, baos.toString(charset));
                                } else {
                                    resultMap.put(HTTP_RESPONSE, baos.toString(CHARSET_UTF8));
                                }
                            }
                        } catch (IOException e) {
                            MXPReportHandler.getInstance().report(e);
                            throw e;
                        } finally {
                            if (is != null) {
                                // Each close has its own catch, so one failing close does not stop
                                // the others.
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    MXPReportHandler.getInstance().report(e);
                                    LogUtil.log("MHttpManager", e);
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    MXPReportHandler.getInstance().report(e);
                                    LogUtil.log("MHttpManager", e);
                                }
                            }
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    MXPReportHandler.getInstance().report(e);
                                    LogUtil.log("MHttpManager", e);

                                }
                            }
                        }
                    }
                    if (httpResponse.getEntity() != null) {
                        // Remaining entity content is consumed before the connection manager is
                        // shut down.
                        httpResponse.getEntity().consumeContent();
                    }
                    if (httpClient != null) {
                        // Shutting down and nulling the client means the next async request builds
                        // a new one.
                        httpClient.getConnectionManager().shutdown();
                        httpClient = null;
                    }
                }
                if (resultMap != null) {
                    try {
                        LogUtil.log("MHttpManager", "success response code = "
                                + resultMap.get(HTTP_RESPONSE_CODE));
                        LogUtil.log("MHttpManager",
                                "success response = " + resultMap.get(HTTP_RESPONSE));
                    } catch (Exception e) {
                        LogUtil.log("MHttpManager", e);
                    }
                }

                cancelled = false;
                return resultMap;
            } catch (FileNotFoundException e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
                // 파일이 없거나 업로드가 취소되었습니다.
                resultMap.put(HTTP_RESPONSE_CODE, cancelled ? CODE_CANCELLED : CODE_UNKNOWN_ERROR);
                cancelled = false;
                return resultMap;
            } catch (SocketTimeoutException e) {
                // The remaining catches match requestSynchronous: timeouts give CODE_TIMEOUT,
                // socket errors CODE_CONNECT_ERROR and anything else CODE_IO_ERROR, and each
                // clears cancelled before returning.
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
                // 타임아웃 발생
                resultMap.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
                cancelled = false;
                return resultMap;
            } catch (ConnectTimeoutException e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
                // 연결 타임아웃 발생
                resultMap.put(HTTP_RESPONSE_CODE, CODE_TIMEOUT);
                cancelled = false;
                return resultMap;
            } catch (SocketException e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
                // 연결오류
                resultMap.put(HTTP_RESPONSE_CODE, CODE_CONNECT_ERROR);
                cancelled = false;
                return resultMap;
            } catch (Exception e) {
                MXPReportHandler.getInstance().report(e);
                LogUtil.log("MHttpManager", e);
                // 일반오류
                resultMap.put(HTTP_RESPONSE_CODE, CODE_IO_ERROR);
                cancelled = false;
                return resultMap;
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // The Long progress values are turned into int through strings, so a count above the
            // int range makes parseInt throw. The total is -1 when the response carries no length.
            callback.requestReceiveDataSize(resultMap, requestId, Integer.parseInt(""
                            + (Long) values[1]),
                    Integer.parseInt("" + (Long) values[2]));
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(HashMap<String, Object> _resultMap) {
            super.onPostExecute(_resultMap);
            // uniqueId is added on the main thread, using the requestId current when the task
            // finishes.
            _resultMap.put(UNIQUE_ID, requestId);
            // When no code was stored, as after a cancelled multipart response read, neither
            // callback runs.
            if (_resultMap.containsKey(HTTP_RESPONSE_CODE)) {
                // A code that HttpUtil.isSuccessHttpCode accepts goes to requestSuccessed. Every
                // other code, whether internal 1 to 6 or an HTTP status, goes to requestFailed,
                // since both switch branches make the same call.
                int responseCode = Integer.parseInt(_resultMap.get(HTTP_RESPONSE_CODE).toString());
                if (HttpUtil.isSuccessHttpCode(responseCode)) {
                    callback.requestSuccessed(_resultMap);
                } else {
                    // 1 ~ 6: 내부 오류 코드
                    switch (responseCode) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            callback.requestFailed(_resultMap);
                            break;
                        default:
                            callback.requestFailed(_resultMap);
                            break;
                    }
                }
            }

        }
    }

    /**
     * <p> https 설정을 위한 Host인증을 플랫폼 기본 검증기로 처리함 </p>
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        // Each check is passed to the platform default HostnameVerifier, looked up at call time,
        // so names are checked as for any other HttpsURLConnection.
        @Override
        public final boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * The Class FormValue.
     */
    final class FormValue {
        /**
         * 폼 데이터 이름
         */
        private String name;
        /**
         * 폼 데이터 값
         */
        private String value;

        /**
         * 생성자
         *
         * @param fieldName  폼 데이터 이름
         * @param fieldValue 폼 데이터 값
         */
        public FormValue(String fieldName, String fieldValue) {
            // A name and value pair that is never changed after construction. setUploadValue
            // queues it, and writeMultipartBody writes it as a text part in insertion order.
            this.name = fieldName;
            this.value = fieldValue;
        }

        /**
         * 폼 데이터 이름 리턴
         *
         * @return 폼 데이터 이름
         */
        public final String getName() {
            return name;
        }

        /**
         * 폼 데이터 값 리턴
         *
         * @return 폼 데이터 값
         */
        public final String getValue() {
            return value;
        }
    }

    /**
     * The Enum ClientType.
     */
    public enum ClientType {

        Single,

        ThreadSafe
    }
}
