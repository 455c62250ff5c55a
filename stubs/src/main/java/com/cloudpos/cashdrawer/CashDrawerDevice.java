/*
 * Stand-in for the WizarPOS cloudpos SDK's cash drawer device (the SDK is served by no registry): a
 * simulated drawer that runs no device or vendor code and counts its opens.
 */
package com.cloudpos.cashdrawer;

public class CashDrawerDevice {
    /** How often the drawer was opened. */
    public int openCount;

    public void open() {
        openCount++;
    }
}
