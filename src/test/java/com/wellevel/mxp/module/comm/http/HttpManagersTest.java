/*
 * Tests MHttpManager, through requestSynchronous and requestAsync, and MHttpManagerNew, through
 * sendRequest, against a JDK HttpServer that start opens on a free loopback port. Each handler
 * answers in a form the tests can check with one string: an echo of method, header and body, a
 * cookie setter and reader, a 40,000-byte download, a download whose file name contains "../", and
 * a multipart checker. Calls implements both callback interfaces, so one recorder serves both
 * managers. Its await polls until a success or failure map arrives. Every test gets a new server,
 * and stop closes it after the test.
 */
package com.wellevel.mxp.module.comm.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Plays the framework's bridge, the caller of the HTTP managers, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagersTest {

    private HttpServer server;
    private String base;
    /**
     * 40,000 bytes is large enough that the download test expects more than one progress report.
     */
    private final byte[] report = new byte[40_000];

    @Before
    public void start() throws IOException {
        // Fills the buffer with the alphabet repeating: byte i is 'a' + i % 26, so byte 27 is 'b'.
        for (int i = 0; i < report.length; i++) report[i] = (byte) ('a' + i % 26);
        // Port 0 lets the system pick a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is "METHOD header body". getFirst gives null for a missing X-Job, which
            // concatenation prints as "null", hence expected replies such as "PUT null done".
            answer(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Job") + " " + body);
        });
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=tech01; Path=/");
            answer(exchange, 200, "ok");
        });
        // String.valueOf turns a missing Cookie header into "null"; a raw null would make answer
        // throw on getBytes.
        server.createContext("/whoami", exchange -> answer(exchange, 200, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"))));
        server.createContext("/report", exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            // The length is sent in advance, so the body is sent at a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(200, report.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(report);
            }
        });
        server.createContext("/escape", exchange -> {
            // The name tries to climb out of the download folder; the tests expect the file to
            // land inside it as escape.txt.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"../escape.txt\"");
            answer(exchange, 200, "kept");
        });
        server.createContext("/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Answers five booleans: multipart content type, a file part named photo with file
            // name site.jpg, the file bytes, a receiptNo field, and its value. A request without
            // Content-Type makes startsWith throw before any answer is sent.
            answer(exchange, 200, exchange.getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data")
                    + " " + body.contains("name=\"photo\"; filename=\"site.jpg\"") + " " + body.contains("photo-bytes")
                    + " " + body.contains("name=\"receiptNo\"") + " " + body.contains("RNO1001"));
        });
        // The server routes by the longest matching path prefix, so any path not registered above,
        // such as /missing, falls through to this 404.
        server.createContext("/", exchange -> answer(exchange, 404, "no such page"));
        server.start();
        // Reads back the port actually bound, since 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * The content length is the UTF-8 byte count, not the character count, and closing the body
     * stream ends the exchange.
     */
    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Records what a manager reports, for both callback types. */
    static class Calls implements com.wellevel.mxp.module.comm.request.callback.HttpCallback,
            com.wellevel.mxp.module.comm.api.callback.HttpCallback {
        HashMap<String, Object> success;
        HashMap<String, Object> failure;
        final List<Integer> sent = new ArrayList<>();
        final List<Integer> received = new ArrayList<>();

        /**
         * The download test expects more than one entry here, with the last one equal to the file
         * length.
         */
        public void requestSendDataSize(HashMap<?, ?> map, int id, int size, int total) {
            sent.add(size);
        }

        public void requestReceiveDataSize(HashMap<?, ?> map, int id, int size, int total) {
            received.add(size);
        }

        public void requestSuccessed(HashMap<String, Object> map) {
            success = map;
        }

        public void requestFailed(HashMap<String, Object> map) {
            failure = map;
        }

        /**
         * Polls every 20 ms for up to 10 seconds and idles the main looper each round, so
         * callbacks posted to the main thread get to run. It fails with "no answer" if neither map
         * arrives, and it returns this so calls can be chained.
         */
        Calls await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (success == null && failure == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no answer", success != null || failure != null);
            return this;
        }
    }

    private static MHttpManager manager(String method, String url) {
        MHttpManager http = new MHttpManager(null);
        http.setRequestMethod(method);
        http.setRequestURL(url);
        return http;
    }

    private static MHttpManagerNew managerNew(String method, String url) {
        MHttpManagerNew http = new MHttpManagerNew();
        http.setRequestMethod(method);
        http.setRequestURL(url);
        return http;
    }

    @Test
    public void requestSynchronousSendsMethodHeadersAndBody() {
        MHttpManager get = manager("GET", base + "/echo");
        get.setRequestHeader("X-Job", "list");
        get.setDefaultTimeOutSeconds(5);
        HashMap<String, Object> answer = get.requestSynchronous();
        assertEquals(200, answer.get(MHttpManager.HTTP_RESPONSE_CODE));
        // The trailing space comes from the empty GET body.
        assertEquals("GET list ", answer.get(MHttpManager.HTTP_RESPONSE));

        MHttpManager post = manager("POST", base + "/echo");
        post.setRequestHeader("X-Job", "save");
        post.setRequestBody("{\"no\":\"RNO1001\"}");
        assertEquals("POST save {\"no\":\"RNO1001\"}", post.requestSynchronous().get(MHttpManager.HTTP_RESPONSE));
    }

    @Test
    public void requestAsyncSendsPutAndDelete() throws Exception {
        MHttpManager put = manager("PUT", base + "/echo");
        put.setRequestBody("done");
        Calls calls = new Calls();
        put.requestAsync(calls);
        assertEquals("PUT null done", calls.await().success.get(MHttpManager.HTTP_RESPONSE));

        calls = new Calls();
        manager("DELETE", base + "/echo").requestAsync(calls);
        assertEquals("DELETE null ", calls.await().success.get(MHttpManager.HTTP_RESPONSE));
    }

    @Test
    public void sendRequestAnswersGetAndPost() throws Exception {
        Calls calls = new Calls();
        MHttpManagerNew get = managerNew("GET", base + "/echo");
        get.setRequestHeader("X-Job", "list");
        get.sendRequest(calls);
        // MHttpManagerNew's success map uses the keys "body" and "status" instead of
        // MHttpManager's constants.
        assertEquals("GET list ", calls.await().success.get("body"));
        assertEquals(200, calls.success.get("status"));

        calls = new Calls();
        MHttpManagerNew post = managerNew("POST", base + "/echo");
        post.setRequestBody("a=1");
        post.sendRequest(calls);
        assertEquals("POST null a=1", calls.await().success.get("body"));
    }

    @Test
    public void downloadsUseTheServersFileNameAndReportProgress() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        Calls calls = new Calls();
        MHttpManager http = manager("GET", base + "/report");
        // An empty file name is expected to make the manager use the name the server sends in
        // Content-Disposition, and the response is the saved file's path.
        http.setDownloadTarget(7, folder.getPath(), "");
        http.requestAsync(calls);
        calls.await();
        File file = new File(folder, "report.txt");
        assertEquals(file.getPath(), calls.success.get(MHttpManager.HTTP_RESPONSE));
        assertTrue(java.util.Arrays.equals(report, Files.readAllBytes(file.toPath())));
        assertTrue(calls.received.toString(), calls.received.size() > 1);
        assertEquals(report.length, (int) calls.received.get(calls.received.size() - 1));

        calls = new Calls();
        MHttpManagerNew named = managerNew("GET", base + "/report");
        named.setDownloadTarget(folder.getPath(), "copy.txt");
        named.sendRequest(calls);
        calls.await();
        // The file is saved under the caller's name copy.txt, while targetFileName is still
        // expected to report the server's name.
        assertEquals("report.txt", calls.success.get("targetFileName"));
        assertTrue(java.util.Arrays.equals(report, Files.readAllBytes(new File(folder, "copy.txt").toPath())));
    }

    @Test
    public void aServersFileNameStaysInTheDownloadFolder() throws Exception {
        File parent = RuntimeEnvironment.getApplication().getFilesDir();
        File folder = new File(parent, "downloads");
        folder.mkdirs();
        File kept = new File(folder, "escape.txt");

        MHttpManager sync = manager("GET", base + "/escape");
        sync.setDownloadTarget(folder.getPath(), "");
        assertEquals(kept.getPath(), sync.requestSynchronous().get(MHttpManager.HTTP_RESPONSE));
        // Deleted between runs, so each of the three request paths has to create the file itself.
        kept.delete();

        Calls calls = new Calls();
        MHttpManager async = manager("GET", base + "/escape");
        async.setDownloadTarget(7, folder.getPath(), "");
        async.requestAsync(calls);
        assertEquals(kept.getPath(), calls.await().success.get(MHttpManager.HTTP_RESPONSE));
        kept.delete();

        calls = new Calls();
        MHttpManagerNew named = managerNew("GET", base + "/escape");
        named.setDownloadTarget(folder.getPath(), "");
        named.sendRequest(calls);
        assertEquals(kept.getPath(), calls.await().success.get("body"));
        assertTrue(kept.exists());
        // Nothing may be written to the parent folder that "../" points at.
        assertFalse(new File(parent, "escape.txt").exists());
    }

    @Test
    public void aManagerAnswersItsSecondRequestToo() throws Exception {
        MHttpManager http = manager("GET", base + "/echo");
        // The same instance is used twice, so the second request must not depend on anything left
        // over from the first.
        for (int i = 0; i < 2; i++) {
            Calls calls = new Calls();
            http.requestAsync(calls);
            assertEquals("GET null ", calls.await().success.get(MHttpManager.HTTP_RESPONSE));
        }
        MHttpManagerNew httpNew = managerNew("GET", base + "/echo");
        for (int i = 0; i < 2; i++) {
            Calls calls = new Calls();
            httpNew.sendRequest(calls);
            assertEquals("GET null ", calls.await().success.get("body"));
        }
    }

    @Test
    public void aDocumentWhoseStreamReportsNothingAvailableIsUploadedWhole() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.jpg");
        Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        // The folder is a content URI rather than a file path, and the shadowed resolver answers
        // for site.jpg under it.
        String folder = "content://com.lge.gsfs.fileprovider/files";
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(folder + "/site.jpg"), () -> new ByteArrayInputStream("photo-bytes".getBytes(StandardCharsets.UTF_8)) {
                    @Override
                    public synchronized int available() {
                        // A reader that sized the upload by available() would send an empty part;
                        // the test expects the bytes anyway.
                        return 0;
                    }
                });

        Calls calls = new Calls();
        MHttpManager http = manager("POST", base + "/upload");
        http.setUploadFile(folder, "site.jpg", "photo");
        http.requestAsync(calls);
        // The last two values are false because this test sets no receiptNo value.
        assertEquals("true true true false false", calls.await().success.get(MHttpManager.HTTP_RESPONSE));

        calls = new Calls();
        MHttpManagerNew upload = managerNew("POST", base + "/upload");
        upload.setUploadFile(folder, "site.jpg", "photo", "image/jpeg");
        upload.sendRequest(calls);
        assertEquals("true true true false false", calls.await().success.get("body"));
    }

    @Test
    public void multipartUploadsSendFilesAndValuesWithProgress() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site.jpg");
        Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));

        Calls calls = new Calls();
        MHttpManager http = manager("POST", base + "/upload");
        http.setUploadFile(photo.getParent(), "site.jpg", "photo");
        http.setUploadValue("receiptNo", "RNO1001");
        http.requestAsync(calls);
        assertEquals("true true true true true", calls.await().success.get(MHttpManager.HTTP_RESPONSE));
        // Sending progress has to be reported at least once for a multipart body.
        assertTrue(calls.sent.size() > 0);

        calls = new Calls();
        MHttpManagerNew upload = managerNew("POST", base + "/upload");
        upload.setUploadFile(photo.getParent(), "site.jpg", "photo", "image/jpeg");
        upload.setUploadValue("receiptNo", "RNO1001");
        upload.sendRequest(calls);
        assertEquals("true true true true true", calls.await().success.get("body"));
        assertTrue(calls.sent.size() > 0);
    }

    @Test
    public void notFoundReachesEachClasssPath() throws Exception {
        Calls calls = new Calls();
        manager("GET", base + "/missing").requestAsync(calls);
        // The two classes differ on a 404: MHttpManager reports it as a failure, MHttpManagerNew
        // as a success with status 404.
        assertEquals(404, calls.await().failure.get(MHttpManager.HTTP_RESPONSE_CODE));

        calls = new Calls();
        managerNew("GET", base + "/missing").sendRequest(calls);
        assertEquals(404, calls.await().success.get("status"));
    }

    @Test
    public void cookiesAServerSetsAreSentBackToIt() throws Exception {
        manager("GET", base + "/login").requestSynchronous();
        // The cookie from /login has to reach /whoami through a different manager instance and
        // through MHttpManagerNew, with its Path attribute dropped.
        assertEquals("session=tech01", manager("GET", base + "/whoami").requestSynchronous().get(MHttpManager.HTTP_RESPONSE));
        Calls calls = new Calls();
        managerNew("GET", base + "/whoami").sendRequest(calls);
        assertEquals("session=tech01", calls.await().success.get("body"));
    }
}
