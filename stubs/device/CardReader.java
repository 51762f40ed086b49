/*
 * Stand-in for the physical card reader and the card held to it (a device): readers in Bluetooth
 * range by address, and a card that is swiped through or inserted into the connected reader,
 * which hands it to the MTSCRA stand-in connected to it.
 */
package device;

import com.magtek.mobile.android.mtlib.MTSCRA;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CardReader {

    /**
     * A card: number, holder name, expiry (YYMM), service code and the languages its chip offers
     * (two-letter codes, for example "ko", "en").
     */
    public static final class Card {
        public final String pan, name, expiry, serviceCode;
        public final String[] languages;

        public Card(String pan, String name, String expiry, String serviceCode, String... languages) {
            this.pan = pan;
            this.name = name;
            this.expiry = expiry;
            this.serviceCode = serviceCode;
            this.languages = languages;
        }
    }

    private static final Map<String, CardReader> IN_RANGE = new ConcurrentHashMap<>();

    public final String address, name, serial;
    private MTSCRA connected;
    private int transactions;

    private CardReader(String address, String name, String serial) {
        this.address = address;
        this.name = name;
        this.serial = serial;
    }

    /** Puts a reader in Bluetooth range. */
    public static CardReader inRange(String address, String name, String serial) {
        CardReader reader = new CardReader(address, name, serial);
        IN_RANGE.put(address, reader);
        return reader;
    }

    /** The reader in range at the address, connected to the SDK, or null when there is none. */
    public static CardReader connect(String address, MTSCRA sdk) {
        CardReader reader = address == null ? null : IN_RANGE.get(address);
        if (reader != null) reader.connected = sdk;
        return reader;
    }

    public void disconnect() {
        connected = null;
    }

    /** The next key serial number (hex): an id of the reader and its transaction counter. */
    public String nextKsn() {
        return String.format("%012X%08X", serial.hashCode() & 0xFFFFFFFFFFL, ++transactions);
    }

    /** The card is swiped through this reader. */
    public void swipe(Card card) {
        if (connected != null) connected.cardSwiped(this, card);
    }

    /** The chip card is inserted into this reader. */
    public void insert(Card card) {
        if (connected != null) connected.chipInserted(this, card);
    }
}
