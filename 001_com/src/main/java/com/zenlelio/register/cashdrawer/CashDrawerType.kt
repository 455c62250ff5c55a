package com.zenlelio.register.cashdrawer

/**
 * Identifies which hardware/vendor wiring implements [CashDrawerOpener].
 */
enum class CashDrawerType {
    /**
     * Kicks the drawer over raw ESC/POS bytes written through an [EscPosByteWriter].
     */
    ESC_POS_KICK,

    /**
     * Toggles the Kozen battery drawer signal by writing `/sys/devices/platform/battery/cash_box_open`.
     */
    KOZEN_BATTERY_SYSFS,

    /**
     * Toggles the Kozen dock drawer signal via sysfs.
     */
    KOZEN_DOCK_SYSFS,

    /**
     * Toggles the Kozen D1 drawer signal via sysfs.
     */
    KOZEN_D1_SYSFS,

    /**
     * Sends Epson ePOS printer pulse via `addPulse` / `sendData` on [com.epson.epos2.printer.Printer].
     */
    EPSON_EPOS,

    /**
     * Opens Citizen-connected drawers via [com.citizen.sdk.ESCPOSPrinter.openDrawer].
     */
    CITIZEN_SDK,

    /**
     * Opens a drawer attached to a Star Micronics device.
     */
    STAR_MICRONICS,

    /**
     * Opens the drawer on WizarPOS devices.
     */
    WIZARPOS,

    /**
     * Opens the drawer using the Kozen custom API, version 2.2.8.
     */
    KOZEN_CUSTOM_API_2_2_8,

    /**
     * Opens the drawer using the Kozen custom API, version 1.9.2.
     */
    KOZEN_CUSTOM_API_1_9_2,

    /**
     * Opens the drawer using the Kozen D5 SDK.
     */
    KOZEN_D5_SDK,

    /**
     * Opens the drawer through a print server.
     */
    PRINT_SERVER,
}
