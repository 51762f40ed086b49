/* Stand-in for the MagTek reader SDK (a device's library, not served): the reader connection's state. */
package com.magtek.mobile.android.mtlib;

public enum MTConnectionState {
    Disconnected, Connecting, Error, Connected, Disconnecting
}
