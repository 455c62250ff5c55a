/*
 * Opens a Citizen-connected drawer through the SDK printer and turns both the numeric return code
 * and any thrown exception into a CashDrawerResult, so open never throws to its caller.
 */
package com.zenlelio.register.cashdrawer.openers

import com.citizen.sdk.ESCPOSPrinter
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType

/**
 * [openDrawer][com.citizen.sdk.ESCPOSPrinter.openDrawer] on Citizen models with integrated drawer ports.
 */
internal class CitizenCashDrawerOpener(
    private val printer: ESCPOSPrinter,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.CITIZEN_SDK

    /**
     * Delegates to `openDrawer(1, 1)` and treats only `RESULT_SUCCESS (0)` as success.
     */
    override suspend fun open(): CashDrawerResult = try {
        val res = printer.openDrawer(1, 1)
        logger.debug(TAG, "Open Cash Drawer 1 completed with $res")
        // Any nonzero return becomes a Failure with that value in code, which tells status
        // failures apart from thrown ones, whose code stays null.
        if (res == RESULT_SUCCESS) CashDrawerResult.Success else {
            CashDrawerResult.Failure("Citizen openDrawer returned $res", code = res)
        }
    } catch (e: Exception) {
        // The message falls back to fixed text when the exception has none, and the throwable is
        // kept as cause.
        logger.error(TAG, e.message ?: "Citizen open failed", e)
        CashDrawerResult.Failure(e.message ?: "Citizen open failed", e)
    }

    companion object {
        private const val TAG = "CitizenCashDrawer"

        /** Success return code of `openDrawer`. */
        private const val RESULT_SUCCESS = 0
    }
}
