/*
 * Opens an Epson drawer by queueing pulse commands in the ePOS printer's command buffer and
 * sending them, and maps SDK exceptions to Failure results instead of rethrowing.
 */
package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer

/**
 * Epson drawer trigger using [Printer.addPulse].
 */
internal class EpsonCashDrawerOpener(
    private val printer: Printer,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.EPSON_EPOS

    /**
     * [Printer.clearCommandBuffer], [Printer.addPulse] twice, then [Printer.sendData] with `PARAM_DEFAULT`.
     */
    override suspend fun open(): CashDrawerResult = try {
        // Clearing first means only the two pulses below are sent, not commands left in the buffer
        // by earlier use of the same printer.
        printer.clearCommandBuffer()
        printer.addPulse(Printer.PARAM_DEFAULT, Printer.PARAM_DEFAULT)
        // addPulse only queues, so nothing reaches the printer until sendData, and a failure there
        // skips the Success line.
        printer.addPulse(1, Printer.PARAM_DEFAULT)
        printer.sendData(Printer.PARAM_DEFAULT)
        logger.debug(TAG, "Open pulse sent to cash drawer")
        CashDrawerResult.Success
    } catch (e: Epos2Exception) {
        val message = "Opening cash drawer failed status=${e.errorStatus}"
        logger.error(TAG, message, e)
        CashDrawerResult.Failure(message, e, e.errorStatus)
    } catch (e: Exception) {
        logger.error(TAG, e.message ?: "Epson open failed", e)
        CashDrawerResult.Failure(e.message ?: "Epson open failed", e)
    }

    companion object {
        private const val TAG = "EpsonCashDrawer"
    }
}
