/* Stand-in for the MagTek reader SDK (a device's library, not served): how the app talks to the reader. */
package com.magtek.mobile.android.mtlib;

public enum MTConnectionType {
    USB, BLEEMV
}
