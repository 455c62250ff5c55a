/*
 * Opens a Wizarpos terminal's built-in cash drawer through the cloudpos device API. A missing
 * device or a thrown exception becomes a Failure result instead of propagating.
 */
package com.zenlelio.register.cashdrawer.openers

import android.content.Context
import com.cloudpos.POSTerminal
import com.cloudpos.cashdrawer.CashDrawerDevice
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType

class WizarposCashDrawerOpener(
    private val cashDrawer: CashDrawerDevice?,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    /**
     * Looks the device up by its identifier. If the terminal returns null or an object that is not
     * a cash drawer, the safe cast yields null and open later reports failure.
     */
    constructor(
        context: Context,
        logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    ) : this(
        cashDrawer = POSTerminal.getInstance(context)
            .getDevice("com.cloudpos.device.cashdrawer") as? CashDrawerDevice,
        logger = logger,
    )

    override val type: CashDrawerType = CashDrawerType.WIZARPOS

    override suspend fun open(): CashDrawerResult {
        val drawer = cashDrawer
        // A missing device gives a Failure with neither a cause nor a code.
        if (drawer == null) {
            val message = "Wizarpos cash drawer device is null"
            logger.error(TAG, message)
            return CashDrawerResult.Failure(message = message)
        }

        return try {
            drawer.open()
            CashDrawerResult.Success
        } catch (e: Exception) {
            val message = e.message ?: "Wizarpos open failed"
            logger.error(TAG, message, e)
            CashDrawerResult.Failure(message = message, cause = e)
        }
    }

    companion object {
        private const val TAG = "WizarposCashDrawer"
    }
}
