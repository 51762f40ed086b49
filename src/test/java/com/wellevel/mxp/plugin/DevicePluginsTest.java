/*
 * Calls actions of MxpDevicePlugin and AppFilePath through WebPage and checks either the intent
 * the action started, read from the application's shadow, or the reply's success, status and
 * payload. A new page is made for each test.
 */
package com.wellevel.mxp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lge.gsfs.WebPage;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    private WebPage page;
    private Application app;

    @Before
    public void start() {
        page = new WebPage();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent started() {
        // Removes the intent from the shadow's queue and gives null when none was started, which
        // the empty-message test relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sendSmsOpensTheComposerWithTheBody() {
        assertTrue(page.call("MxpDevicePlugin", "SENDSMS", "01012345678", "on my way").success);
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:01012345678", intent.getDataString());
        assertEquals("on my way", intent.getStringExtra("sms_body"));
    }

    @Test
    public void sendSmsWithoutAMessageIsAnInvalidAction() {
        WebPage.Reply reply = page.call("MxpDevicePlugin", "SENDSMS", "01012345678", "");
        // Reply status is an int, so it is compared with the ordinal of the PluginResult status.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), reply.status);
        assertEquals(null, started());
    }

    @Test
    public void openMapAndOpenHttpViewTheirTarget() {
        assertTrue(page.call("MxpDevicePlugin", "OPENMAP", "Seoul Station").success);
        // The place name is expected in the geo URI as given, without encoding.
        assertEquals("geo:0,0?q=Seoul Station", started().getDataString());
        assertTrue(page.call("MxpDevicePlugin", "OPENHTTP", "https://example.com/a").success);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void fileLinkViewsTheFileThroughTheFileProvider() throws Exception {
        File pdf = new File(app.getFilesDir(), "manual.pdf");
        Files.write(pdf.toPath(), new byte[] {1});
        assertTrue(page.call("MxpDevicePlugin", "FILELINK", pdf.getPath()).success);
        Intent intent = started();
        assertEquals("application/pdf", intent.getType());
        // The file is expected as a file-provider content URI under the files folder, with its
        // type taken from the .pdf extension.
        assertEquals("content://com.lge.gsfs.fileprovider/files/manual.pdf", intent.getDataString());

        WebPage.Reply missing = page.call("MxpDevicePlugin", "FILELINK", new File(app.getFilesDir(), "gone.pdf").getPath());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), missing.status);
    }

    @Test
    public void databaseFolderExistsAndDelete() throws Exception {
        File db = app.getDatabasePath("work.db");
        // Payloads are expected to start with "s" before the folder path, and with "n" before 0 or
        // 1 for the file checks.
        assertEquals("s" + db.getParent(), page.call("AppFilePath", "DATABASE", "work.db").payload);
        assertEquals("n0", page.call("AppFilePath", "FILEEXISTS", "work.db").payload);
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[] {1});
        assertEquals("n1", page.call("AppFilePath", "FILEEXISTS", "work.db").payload);
        assertEquals("n1", page.call("AppFilePath", "DELDATABASE", "work.db").payload);
        assertFalse(db.exists());
        // Deleting a database that is no longer there answers n0 rather than an error.
        assertEquals("n0", page.call("AppFilePath", "DELDATABASE", "work.db").payload);
    }

    @Test
    public void extractUnzipsIntoTheDatabasesFolderOnly() throws Exception {
        File gz = new File(app.getExternalCacheDir(), "work.db.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("rows".getBytes(StandardCharsets.UTF_8));
        }
        // The databases folder is created first, so the extracted file has a folder to go into.
        app.getDatabasePath("x").getParentFile().mkdirs();
        assertEquals("n1", page.call("AppFilePath", "EXTRACT", "work.db.gz", "work.db").payload);
        assertEquals("rows", new String(Files.readAllBytes(app.getDatabasePath("work.db").toPath()), StandardCharsets.UTF_8));

        WebPage.Reply escape = page.call("AppFilePath", "EXTRACT", "work.db.gz", "../shared_prefs/x.xml");
        // A target name containing "../" is expected to fail instead of writing outside the
        // databases folder.
        assertFalse(escape.success);
    }

    @Test
    public void anEmptyArgumentAnswersAnError() {
        WebPage.Reply reply = page.call("AppFilePath", "DATABASE", "");
        assertFalse(reply.success);
        assertEquals(PluginResult.Status.ERROR.ordinal(), reply.status);
    }
}
