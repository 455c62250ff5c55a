package com.zenlelio.register.cashdrawer.openers

import com.citizen.sdk.ESCPOSPrinter
import com.epson.epos2.printer.Printer
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.EscPosByteWriter

/**
 * Creates the openers that are `internal` to this module, so an app outside it can use them.
 */
object CashDrawerOpenerFactory {

    /** ESC/POS drawer kick through [writer]. */
    fun escPosKick(
        writer: EscPosByteWriter,
        logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    ): CashDrawerOpener = EscPosKickCashDrawerOpener(writer, logger)

    /** Kozen battery sysfs pulse on [path]. */
    fun kozenBatterySysfs(
        logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
        path: String = KozenBatterySysfsCashDrawerOpener.PATH,
    ): CashDrawerOpener = KozenBatterySysfsCashDrawerOpener(logger, path)

    /** Epson ePOS pulse through [printer]. */
    fun epson(
        printer: Printer,
        logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    ): CashDrawerOpener = EpsonCashDrawerOpener(printer, logger)

    /** Citizen `openDrawer` through [printer]. */
    fun citizen(
        printer: ESCPOSPrinter,
        logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    ): CashDrawerOpener = CitizenCashDrawerOpener(printer, logger)
}
