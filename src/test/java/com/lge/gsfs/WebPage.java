package com.lge.gsfs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's part: starts the launcher activity as Android does, then talks to the
 * plug-ins through Cordova's own bridge (the _cordovaNative interface and the gap_init prompt),
 * as the page's cordova.exec does, and reads back what reaches the page.
 */
public class WebPage {

    /** One message from the native side to the page: a plug-in reply or a script. */
    public static class Reply {
        public String callbackId;
        public boolean success;
        public boolean keepCallback;
        public int status;
        public String payload;
        public String script;

        @Override
        public String toString() {
            return script != null ? "script " + script
                    : callbackId + " status=" + status + (success ? " success " : " error ") + payload;
        }
    }

    public final __Template__ activity;
    private final ExposedJsApi bridge;
    private final int secret;
    private int nextId = 1;

    public WebPage() {
        this(Robolectric.buildActivity(__Template__.class).setup().get());
    }

    public WebPage(__Template__ activity) {
        this.activity = activity;
        WebView webView = activity.findViewById(100);
        ShadowWebView shadow = shadowOf(webView);
        // the page loads: it starts, sets up cordova.exec's bridge, and finishes
        String url = "https://localhost/index.html";
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadow.getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadow.getJavascriptInterface("_cordovaNative");
        shadow.getWebViewClient().onPageFinished(webView, url);
    }

    /** Calls service.action(args) and returns the messages that came back at once. */
    public List<Reply> exec(String service, String action, JSONArray args) {
        try {
            String callbackId = service + nextId++;
            return decode(bridge.exec(secret, service, action, callbackId, args.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first reply of a call: the one the page's callback gets. */
    public Reply call(String service, String action, Object... args) {
        List<Reply> replies = exec(service, action, new JSONArray(java.util.Arrays.asList(args)));
        return replies.isEmpty() ? null : replies.get(0);
    }

    /** A screen the page's activity opened for a result has closed: Android hands its result back. */
    public void handBack(android.app.Activity screen) {
        if (!screen.isFinishing()) throw new AssertionError(screen.getClass().getSimpleName() + " has not closed");
        org.robolectric.shadows.ShadowActivity closed = shadowOf(screen);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, closed.getResultCode(), closed.getResultIntent());
    }

    /** Messages that reached the page later (after results sent from other threads or screens). */
    public List<Reply> later() {
        ShadowLooper.idleMainLooper();
        try {
            return decode(bridge.retrieveJsMessages(secret, false));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Reply> decode(String encoded) {
        List<Reply> replies = new ArrayList<>();
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            at = space + 1 + length;
            Reply reply = new Reply();
            if (message.charAt(0) == 'J') {
                reply.script = message.substring(1);
            } else {
                reply.success = message.charAt(0) == 'S';
                reply.keepCallback = message.charAt(1) == '1';
                int first = message.indexOf(' ');
                int second = message.indexOf(' ', first + 1);
                reply.status = Integer.parseInt(message.substring(2, first));
                reply.callbackId = message.substring(first + 1, second);
                reply.payload = message.substring(second + 1);
            }
            replies.add(reply);
        }
        return replies;
    }
}
