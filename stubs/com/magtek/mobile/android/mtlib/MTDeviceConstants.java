/* Stand-in for the MagTek reader SDK: the commands of the stand-in reader (see MTSCRA). */
package com.magtek.mobile.android.mtlib;

public final class MTDeviceConstants {

    public static final String SCRA_DEVICE_COMMAND_STRING_SET_LED_ON = "5801";
    public static final String SCRA_DEVICE_COMMAND_STRING_SET_LED_OFF = "5800";

    private MTDeviceConstants() {
    }
}
