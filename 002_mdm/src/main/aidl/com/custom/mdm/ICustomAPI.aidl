package com.custom.mdm;

interface ICustomAPI {
    boolean isDockConnected();
    boolean isDeviceCharging();
    boolean isUsbCdcOn();
    int getCashBoxState();
    void openCashBox(int value);
}
