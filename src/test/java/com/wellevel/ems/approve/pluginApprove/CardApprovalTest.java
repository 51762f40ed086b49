/*
 * Runs card approval through PluginApprove against a simulated Bluetooth card reader. An approval
 * request opens DeviceScanActivity, a fake BLE scan result lists the reader, and choosing it hands
 * the result back so the plugin connects and starts a transaction. A swipe or a chip insertion
 * then produces the reply the page receives. Chip replies carry TLV-encoded EMV data, which the
 * tests parse with TLVParser and, in the two-language case, decrypt to read the chosen language.
 * Bluetooth being off, a cancelled scan and a cancelled insert dialog each answer their own result
 * code.
 */
package com.wellevel.ems.approve.pluginApprove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ListView;

import com.lge.gsfs.WebPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import device.CardReader;

@RunWith(RobolectricTestRunner.class)
public class CardApprovalTest {

    /**
     * The reader's Bluetooth address, used both for the fake remote device and for its label in
     * the scan list.
     */
    private static final String READER = "00:11:22:33:44:55";
    private static final CardReader.Card CARD = new CardReader.Card("4111111111111111", "KIM/MINSU", "2812", "201");

    private WebPage page;
    private BluetoothAdapter bluetooth;
    private CardReader reader;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // Puts a simulated reader in range with a name and the serial B1234567, which the replies
        // echo.
        reader = CardReader.inRange(READER, "eDynamo-7", "B1234567");
        page = new WebPage();
    }

    private int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Asks for an approval, then on the scan screen the reader is found and chosen. */
    private void connect(String action, String amount) {
        // A null result means no immediate reply; the answer comes after the scan screen and the
        // card reading.
        assertNull(page.call("PluginApprove", action, amount));
        Intent scan = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        DeviceScanActivity screen = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get();
        BluetoothDevice device = bluetooth.getRemoteDevice(READER);
        shadowOf(device).setName("eDynamo-7");
        // Feeds the reader to every registered LE scan callback, whichever of them belongs to the
        // scan screen.
        for (ScanCallback callback : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettingsAllMatches(), new ScanResult(device, null, -40, 0L));
        }
        ListView list = screen.findViewById(id(screen, "device_list"));
        // Each list row reads as the device name, a newline and the address.
        assertEquals("eDynamo-7\n" + READER, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        page.handBack(screen);
        // Runs two seconds of looper time so the connection completes and the transaction starts
        // before a card is presented.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // connected, transaction started
    }

    private static int ScanSettingsAllMatches() {
        return android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }

    /**
     * Returns the payload of the page's last reply, after checking that its success flag matches.
     */
    private JSONObject outcome(boolean success) throws Exception {
        List<WebPage.Reply> replies = page.later();
        WebPage.Reply reply = replies.get(replies.size() - 1);
        assertEquals(reply.toString(), success, reply.success);
        return new JSONObject(reply.payload);
    }

    @Test
    public void aSwipeAnswersTheCardData() throws Exception {
        connect("cardApproveProcess", "12.50");
        reader.swipe(CARD);
        ShadowLooper.idleMainLooper();
        JSONObject card = outcome(true);
        assertEquals("200", card.getString("resultCode"));
        // The PAN comes back masked: the first six and last four digits are kept and the middle
        // six are zeroed.
        assertEquals("4111110000001111", card.getString("PAN"));
        assertEquals("2812", card.getString("Exp"));
        assertEquals("B1234567", card.getString("Serial"));
    }

    @Test
    public void aChipCardAnswersTheArqc() throws Exception {
        connect("cardApproveProcessEmv", "50.00");
        reader.insert(CARD);
        ShadowLooper.idleMainLooper();
        JSONObject arqc = outcome(true);
        assertEquals("200", arqc.getString("resultCode"));
        assertEquals("82", arqc.getString("ETS"));
        // EMVDATA is hex; after parsing, tag DFDF58 must match the NOPB field and tag DFDF25 must
        // hold the reader serial as text.
        byte[] emv = TLVParser.getByteArrayFromHexString(arqc.getString("EMVDATA"));
        List<java.util.HashMap<String, String>> tags = TLVParser.parseEMVData(emv, true, "");
        assertEquals(arqc.getString("NOPB"), TLVParser.getTagValue(tags, "DFDF58"));
        assertEquals("B1234567", TLVParser.getTextString(TLVParser.getByteArrayFromHexString(TLVParser.getTagValue(tags, "DFDF25")), 2));
    }

    @Test
    public void aChipCardOfferingTwoLanguagesLetsTheUserPickOne() throws Exception {
        connect("cardApproveProcessEmv", "50.00");
        reader.insert(new CardReader.Card("4111111111111111", "KIM/MINSU", "2812", "201", "ko", "en"));
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog languages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A card offering two languages makes the plugin ask the user through a list dialog;
        // picking item 1 selects English.
        assertArrayEquals(new CharSequence[] {"Korean", "English"}, languages.getItems());
        languages.clickOnItem(1);
        ShadowLooper.idleMainLooper();
        JSONObject arqc = outcome(true);
        // as the acquirer reads it: the clear data under the key of the reader's serial and the KSN
        List<java.util.HashMap<String, String>> tags = TLVParser.parseEMVData(TLVParser.getByteArrayFromHexString(arqc.getString("EMVDATA")), true, "");
        // The key is the first 16 bytes of SHA-256 over the serial followed by the KSN, used as
        // AES-128 in CBC mode. Decrypting tag DFDF59 succeeds only if the reply was encrypted the
        // same way.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(("B1234567" + arqc.getString("KSN")).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
        byte[] clear = cipher.doFinal(TLVParser.getByteArrayFromHexString(TLVParser.getTagValue(tags, "DFDF59")));
        // Tag 5F2D in the decrypted TLV holds the chosen language as ASCII.
        assertEquals("en", new String(TLVParser.getByteArrayFromHexString(
                TLVParser.getTagValue(TLVParser.parseEMVData(clear, false, ""), "5F2D")), StandardCharsets.US_ASCII));
    }

    @Test
    public void bluetoothOffAnswers0x03() throws Exception {
        shadowOf(bluetooth).setEnabled(false);
        // With Bluetooth off, the call fails at once with 0x03 and no scan screen opens.
        WebPage.Reply reply = page.call("PluginApprove", "cardApproveProcess", "10");
        assertFalse(reply.success);
        assertEquals("0x03", new JSONObject(reply.payload).getString("resultCode"));
    }

    @Test
    public void cancellingTheConnectionOrTheApprovalAnswersItsCode() throws Exception {
        assertNull(page.call("PluginApprove", "cardApproveProcess", "10"));
        Intent scan = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        DeviceScanActivity screen = Robolectric.buildActivity(DeviceScanActivity.class, scan).setup().get();
        // Cancelling the scan screen answers 0x04; cancelling the insert-card dialog after a
        // connection answers 0x05.
        screen.findViewById(id(screen, "device_scan_cancel")).performClick();
        page.handBack(screen);
        assertEquals("0x04", outcome(false).getString("resultCode"));

        connect("cardApproveProcess", "10");
        AlertDialog insertCard = ShadowAlertDialog.getLatestAlertDialog();
        insertCard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("0x05", outcome(false).getString("resultCode"));
    }

    @Test
    public void currentProcessAnswers200WhileTheAppRuns() throws Exception {
        // currentProcess answers synchronously with result code 200.
        WebPage.Reply reply = page.call("PluginApprove", "currentProcess");
        assertTrue(reply.success);
        assertEquals("200", new JSONObject(reply.payload).getString("resultCode"));
    }
}
