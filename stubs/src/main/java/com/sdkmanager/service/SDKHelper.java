/*
 * Stand-in for the Kozen D5 SDK's helper (the SDK is served by no registry): a simulated terminal
 * that runs no device or vendor code and counts the cash box opens.
 */
package com.sdkmanager.service;

public class SDKHelper {
    private static final SDKHelper INSTANCE = new SDKHelper();

    /** How often the cash box was opened. */
    public int cashBoxOpenCount;

    public static SDKHelper getInstance() {
        return INSTANCE;
    }

    public void openCashBox() {
        cashBoxOpenCount++;
    }
}
