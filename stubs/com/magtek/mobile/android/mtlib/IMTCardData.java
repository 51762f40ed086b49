/* Stand-in for the MagTek reader SDK: the card data a reader hands over (see MTSCRA). */
package com.magtek.mobile.android.mtlib;

public interface IMTCardData {
}
