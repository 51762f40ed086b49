/*
 * Stand-in for the MagTek reader SDK's reader object (a device's library, not served): opens and
 * closes the reader at an address (device.CardReader), answers commands, and posts to the app's
 * Handler what the app handles: connection states (0), card data state (1) and data (2), command
 * responses (3), and for a chip card during a transaction its status (200), a display message
 * (201) and the ARQC (203); an acquirer response ends the transaction (204). A chip card that
 * offers two or more languages first asks the user for one (202: selection mode 1, the time-out
 * in seconds, then the title and the language codes, each ended by NUL) and waits for
 * setUserSelectionResult: a choice goes on to the ARQC with the language in its clear data (tag
 * 5F2D); a cancel (1) or time-out (2) ends the transaction with a status (01 00 then the reason)
 * and a display message, and no ARQC. Card data is encrypted under a key of the reader's serial
 * and key serial number (KSN).
 */
package com.magtek.mobile.android.mtlib;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import device.CardReader;

public class MTSCRA {

    private final Handler handler;
    private MTConnectionType connectionType;
    private String address;
    private CardReader reader;
    private MTConnectionState state = MTConnectionState.Disconnected;
    private boolean transactionPending;
    private byte[] amount;
    private String track1 = "", track2 = "", track3 = "", track1Masked = "", track2Masked = "";
    private String magnePrint = "", ksn = "", pan = "", expiry = "", cardName = "", serviceCode = "";
    private CardReader selectingAt;
    private CardReader.Card selectingFor;

    public MTSCRA(Context context, Handler handler) {
        this.handler = handler;
    }

    public void setConnectionType(MTConnectionType type) {
        connectionType = type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnectionRetry(boolean retry) {
    }

    private void post(int what, Object data) {
        handler.obtainMessage(what, data).sendToTarget();
    }

    private void setState(MTConnectionState state) {
        this.state = state;
        post(0, state);
    }

    public void openDevice() {
        setState(MTConnectionState.Connecting);
        reader = CardReader.connect(address, this);
        setState(reader != null ? MTConnectionState.Connected : MTConnectionState.Disconnected);
    }

    public void closeDevice() {
        if (state == MTConnectionState.Disconnected) return;
        setState(MTConnectionState.Disconnecting);
        if (reader != null) reader.disconnect();
        reader = null;
        transactionPending = false;
        setState(MTConnectionState.Disconnected);
    }

    public boolean isDeviceEMV() {
        return connectionType == MTConnectionType.BLEEMV;
    }

    /** Answers a hex command: 000168 (EMV message format) with format 0, others with status 0000. */
    public int sendCommandToDevice(String command) {
        if (state != MTConnectionState.Connected) return 9;
        post(3, "000168".equalsIgnoreCase(command) ? "000100" : "0000");
        return 0;
    }

    public int startTransaction(byte timeLimit, byte cardType, byte option, byte[] amount, byte transactionType,
                                byte[] cashBack, byte[] currencyCode, byte reportingOption) {
        if (state != MTConnectionState.Connected) return 9;
        this.amount = amount;
        transactionPending = true;
        return 0;
    }

    public void setUserSelectionResult(byte status, byte selection) {
        if (selectingFor == null) return;
        CardReader from = selectingAt;
        CardReader.Card card = selectingFor;
        selectingAt = null;
        selectingFor = null;
        if (status == 0) {
            arqc(from, card, card.languages[selection & 0xFF]);
            return;
        }
        transactionPending = false;
        post(200, new byte[] {0x01, 0x00, status});
        post(201, ((status == 1 ? "CANCELLED" : "TIME OUT") + "\0").getBytes(StandardCharsets.US_ASCII));
    }

    public void setAcquirerResponse(byte[] response) {
        if (!transactionPending) return;
        transactionPending = false;
        post(204, new byte[] {0, 0, 0});
    }

    /** Called by the reader when a card is swiped: the tracks are read and encrypted. */
    public void cardSwiped(CardReader from, CardReader.Card card) {
        read(from, card);
        track1 = encrypt(from, "%B" + card.pan + "^" + card.name + "^" + card.expiry + card.serviceCode + "?");
        track2 = encrypt(from, ";" + card.pan + "=" + card.expiry + card.serviceCode + "?");
        track3 = "";
        track1Masked = "%B" + masked() + "^" + card.name + "^" + card.expiry + "?";
        track2Masked = ";" + masked() + "=" + card.expiry + "?";
        magnePrint = hex(digest(card.pan + card.expiry + from.serial));
        post(1, MTCardDataState.DataReady);
        post(2, new IMTCardData() { });
    }

    /**
     * Called by the reader when a chip card is inserted: during a transaction, the ARQC, after the
     * user's choice of language when the card offers several.
     */
    public void chipInserted(CardReader from, CardReader.Card card) {
        read(from, card);
        if (!transactionPending) return;
        if (card.languages.length < 2) {
            arqc(from, card, null);
            return;
        }
        selectingAt = from;
        selectingFor = card;
        StringBuilder request = new StringBuilder("\u0001\u001eLanguage\0"); // mode 1, 30 seconds, title
        for (String language : card.languages) request.append(language).append('\0');
        post(202, request.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private void arqc(CardReader from, CardReader.Card card, String language) {
        post(200, new byte[] {0x02, 0x00, 0x00});
        post(201, "PROCESSING\0".getBytes(StandardCharsets.US_ASCII));
        byte[] clear = tlv(tlv(new byte[0], "5A", bcd(card.pan)), "5F24", bcd(card.expiry + "31"));
        clear = tlv(clear, "9F02", amount != null ? amount : new byte[6]);
        if (language != null) clear = tlv(clear, "5F2D", language.getBytes(StandardCharsets.US_ASCII));
        int padding = 16 - clear.length % 16;
        byte[] encrypted = encryptBytes(from, clear);
        byte[] container = tlv(new byte[0], "DFDF54", masked().getBytes(StandardCharsets.US_ASCII));
        container = tlv(container, "DFDF55", new byte[] {(byte) 0x82});
        container = tlv(container, "DFDF25", ("\0\0" + from.serial).getBytes(StandardCharsets.US_ASCII));
        container = tlv(container, "DFDF56", unhex(ksn));
        container = tlv(container, "DFDF58", new byte[] {(byte) padding});
        container = tlv(container, "DFDF59", encrypted);
        byte[] arqc = tlv(new byte[0], "F9", container);
        byte[] withSize = new byte[arqc.length + 2];
        withSize[0] = (byte) (arqc.length >> 8);
        withSize[1] = (byte) arqc.length;
        System.arraycopy(arqc, 0, withSize, 2, arqc.length);
        post(203, withSize);
    }

    private void read(CardReader from, CardReader.Card card) {
        ksn = from.nextKsn();
        pan = card.pan;
        expiry = card.expiry;
        cardName = card.name;
        serviceCode = card.serviceCode;
    }

    private String masked() {
        return pan.length() < 10 ? pan : pan.substring(0, 6) + "0".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    private String encrypt(CardReader from, String text) {
        return hex(encryptBytes(from, text.getBytes(StandardCharsets.US_ASCII)));
    }

    private byte[] encryptBytes(CardReader from, byte[] clear) {
        try {
            byte[] key = digest(from.serial + ksn);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(clear);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] tlv(byte[] before, String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(before, 0, before.length);
        byte[] tagBytes = unhex(tag);
        out.write(tagBytes, 0, tagBytes.length);
        if (value.length > 127) {
            out.write(0x82);
            out.write(value.length >> 8);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] bcd(String digits) {
        return unhex(digits.length() % 2 == 0 ? digits : digits + "F");
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public String getTrack1() { return track1; }
    public String getTrack2() { return track2; }
    public String getTrack3() { return track3; }
    public String getTrack1Masked() { return track1Masked; }
    public String getTrack2Masked() { return track2Masked; }
    public String getTrack3Masked() { return ""; }
    public String getMaskedTracks() { return track1Masked + track2Masked; }
    public String getMagnePrint() { return magnePrint; }
    public String getMagnePrintStatus() { return magnePrint.isEmpty() ? "" : "00000000"; }
    public String getDeviceSerial() { return reader != null ? reader.serial : ""; }
    public String getMagTekDeviceSerial() { return getDeviceSerial(); }
    public String getSessionID() { return ""; }
    public String getKSN() { return ksn; }
    public String getCapMagnePrint() { return "1"; }
    public String getCapMagnePrintEncryption() { return "1"; }
    public String getCapMagneSafe20Encryption() { return "1"; }
    public String getCapMagStripeEncryption() { return "1"; }
    public String getCapMSR() { return "1"; }
    public String getCapTracks() { return "95"; }
    public long getCardDataCRC() { return track2.hashCode() & 0xFFFF; }
    public String getCardExpDate() { return expiry; }
    public String getCardIIN() { return pan.length() >= 6 ? pan.substring(0, 6) : pan; }
    public String getCardLast4() { return pan.length() >= 4 ? pan.substring(pan.length() - 4) : pan; }
    public String getCardName() { return cardName; }
    public String getCardPAN() { return masked(); }
    public int getCardPANLength() { return pan.length(); }
    public String getCardServiceCode() { return serviceCode; }
    public String getCardStatus() { return pan.isEmpty() ? "" : "00"; }
    public String getHashCode() { return ""; }
    public int getDataFieldCount() { return 0; }
    public String getEncryptionStatus() { return pan.isEmpty() ? "" : "0000"; }
    public String getResponseType() { return ""; }
    public String getTLVVersion() { return ""; }
    public String getTrackDecodeStatus() { return track1.isEmpty() ? "" : "000000"; }
    public String getSDKVersion() { return "stand-in"; }
    public long getBatteryLevel() { return 100; }
}
