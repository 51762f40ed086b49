/*
 * Runs the signature pad end to end. The page asks BSignaturePlugin to show the pad, the test
 * builds the SignatureManager activity from the intent it started, draws with synthetic touch
 * events, presses the pad's buttons and hands the result back to read the page's reply. Options
 * are validated before any pad opens, and each bad option answers its own error code.
 */
package com.solvador.command.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lge.gsfs.WebPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * Native graphics mode gives the saved image real pixels, so the file can be decoded and its
 * stroke sampled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePadTest {

    private WebPage page;

    @Before
    public void start() {
        page = new WebPage();
    }

    /** Opens the pad as the page asks; returns the pad screen and the request that opened it. */
    private SignatureManager open(JSONObject options) {
        // The request produces no immediate reply, because the answer only comes after the pad
        // closes.
        assertTrue(page.exec("BSignaturePlugin", "showSignaturePad", new org.json.JSONArray().put(options)).isEmpty());
        Intent request = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        // Building the pad from the started intent means it reads its options from the extras the
        // plugin put there.
        SignatureManager pad = Robolectric.buildActivity(SignatureManager.class, request).setup().get();
        ShadowLooper.idleMainLooper();
        return pad;
    }

    /**
     * Draws a horizontal line at height y from x = 20 to 200 in 10-pixel steps, 18 moves in all,
     * with 20 ms between moves. Every event carries the same down time t.
     */
    private static void stroke(MSignatureView view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= 200; x += 10) {
            SystemClock.sleep(20);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /**
     * Looks up a view id by its resource name in the pad's package.
     */
    private int button(SignatureManager pad, String name) {
        return pad.getResources().getIdentifier(name, "id", pad.getPackageName());
    }

    /** Hands the pad's result back to the page's activity, as Android does when the pad closes. */
    private List<WebPage.Reply> finish(SignatureManager pad) {
        page.handBack(pad);
        return page.later();
    }

    /**
     * Draws one stroke at y = 100, saves, and checks that the returned path, with the payload's
     * first character dropped, names a file of the expected type. The decoded image must be as
     * wide as the view, dark at (100, 100) on the stroke and near-white at (100, 10) above it.
     */
    private void signAndSave(String options, String extension) throws Exception {
        SignatureManager pad = open(new JSONObject(options));
        MSignatureView view = pad.findViewById(button(pad, "mxp_signature_view"));
        stroke(view, 100);
        pad.findViewById(button(pad, "mxp_signature_save")).performClick();
        List<WebPage.Reply> replies = finish(pad);
        assertTrue(replies.toString(), replies.get(0).success);
        File file = new File(replies.get(0).payload.substring(1));
        assertTrue(file.getName(), file.getName().endsWith(extension));
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(view.getWidth(), image.getWidth());
        int stroke = image.getPixel(100, 100);
        // The largest possible sum is 765, so a sum below 600 means at least one channel is well
        // below white; this holds for both the blue pen and the red pen.
        assertTrue("the stroke is in the image", Color.red(stroke) + Color.green(stroke) + Color.blue(stroke) < 600);
        assertTrue("white outside the stroke", Color.green(image.getPixel(100, 10)) > 240);
    }

    @Test
    public void twoSignaturesComeBackAsImageFilesWithTheirStrokes() throws Exception {
        // Format "1" must produce a .png file and format "0" a .jpg file.
        signAndSave("{\"penColor\":\"" + Color.BLUE + "\",\"penSize\":\"12\",\"title\":\"Customer\",\"format\":\"1\"}", ".png");
        signAndSave("{\"penColor\":\"" + Color.RED + "\",\"penSize\":\"6\",\"quality\":\"90\",\"format\":\"0\"}", ".jpg");
    }

    @Test
    public void thePadShowsTheTitleAndClearStartsOver() throws Exception {
        SignatureManager pad = open(new JSONObject("{\"title\":\"Customer sign\"}"));
        assertEquals("Customer sign", ((TextView) pad.findViewById(button(pad, "mxp_signature_title_view"))).getText().toString());
        MSignatureView view = pad.findViewById(button(pad, "mxp_signature_view"));
        stroke(view, 100);
        // isStarted becomes true once a stroke is drawn, and the clear button resets it.
        assertTrue(view.isStarted);
        pad.findViewById(button(pad, "mxp_signature_clear")).performClick();
        assertFalse(view.isStarted);
        pad.findViewById(button(pad, "mxp_signature_save")).performClick();
        // Saving an empty pad leaves it open instead of finishing with a result.
        assertFalse("nothing drawn, nothing saved", pad.isFinishing());
    }

    @Test
    public void cancelAnswersUserCancel() throws Exception {
        SignatureManager pad = open(new JSONObject());
        pad.findViewById(button(pad, "mxp_signature_cancel")).performClick();
        // Cancel finishes the pad with RESULT_CANCELED, which the plugin reports to the page as
        // code 5.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        WebPage.Reply reply = finish(pad).get(0);
        assertFalse(reply.success);
        assertEquals(5, new JSONObject(reply.payload).getInt("code"));
    }

    @Test
    public void badOptionsAnswerTheirCodes() throws Exception {
        // Each row gives an option, a bad value and the code expected for it: 1 for penColor, 2
        // for penSize, 3 for quality, 4 for format.
        String[][] cases = {{"penColor", "#000000", "1"}, {"penSize", "thick", "2"}, {"quality", "0", "3"}, {"format", "2", "4"}};
        for (String[] bad : cases) {
            WebPage.Reply reply = page.call("BSignaturePlugin", "showSignaturePad", new JSONObject().put(bad[0], bad[1]));
            assertFalse(reply.success);
            assertEquals(bad[0], Integer.parseInt(bad[2]), new JSONObject(reply.payload).getInt("code"));
        }
        // None of the rejected requests started the pad.
        assertEquals(null, shadowOf(page.activity).getNextStartedActivityForResult());
    }
}
