/*
 * Stand-in for the WizarPOS cloudpos SDK's terminal (the SDK is served by no registry): a simulated
 * terminal that runs no device or vendor code and holds one cash drawer.
 */
package com.cloudpos;

import android.content.Context;

import com.cloudpos.cashdrawer.CashDrawerDevice;

public class POSTerminal {
    private static final String CASH_DRAWER = "com.cloudpos.device.cashdrawer";

    private static final POSTerminal INSTANCE = new POSTerminal();

    /** The terminal's cash drawer. */
    public final CashDrawerDevice cashDrawer = new CashDrawerDevice();

    public static POSTerminal getInstance(Context context) {
        return INSTANCE;
    }

    /** The device with that name, or null when the terminal has none. */
    public Object getDevice(String name) {
        return CASH_DRAWER.equals(name) ? cashDrawer : null;
    }
}
