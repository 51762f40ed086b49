/* Stand-in for the MagTek reader SDK (a device's library, not served): the state of the card data a reader read. */
package com.magtek.mobile.android.mtlib;

public enum MTCardDataState {
    DataNotReady, DataReady, DataError
}
