package com.zenlelio.register.cashdrawer.openers

import com.custom.mdm.CustomAPI
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import kotlinx.coroutines.delay

/**
 * Uses the Kozen CustomAPI `openCashBox(int)` method to pulse the cash drawer
 * (high → [PULSE_DELAY_MS] → low).
 *
 * The outcome is classified as:
 *   - Pulse completed cleanly              → [CashDrawerResult.Success]
 *   - Either pulse half threw anything     → [CashDrawerResult.Failure]
 *
 * Pulse outcomes are driven by the try/catch around the `openCashBox` calls — NOT by
 * `CustomAPI.isConnected()`. The SDK's own connection-state read is captured and logged for
 * diagnostics only.
 */
class KozenCustomApiCashDrawerOpener(
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.KOZEN_CUSTOM_API_2_2_8

    override suspend fun open(): CashDrawerResult {
        // Diagnostics — useful on a real terminal to correlate "did not pulse" with SDK state.
        logger.warn(TAG, "Is dock connected " + runCatching { CustomAPI.isDockConnected() }.getOrNull())
        logger.warn(TAG, "Is charging " + runCatching { CustomAPI.isDeviceCharging() }.getOrNull())
        logger.warn(TAG, "is UsbCdc On " + runCatching { CustomAPI.isUsbCdcOn() }.getOrNull())
        // A throwing isConnected() counts as not connected, which only affects the warning below,
        // never the pulse.
        val sdkConnected = runCatching { CustomAPI.isConnected() }.getOrDefault(false)
        logger.info(TAG, "CustomAPI.isConnected=$sdkConnected")
        if (!sdkConnected) {
            // Advisory only — do NOT short-circuit the pulse (see KDoc).
            logger.warn(TAG, "CustomAPI 2.2.8 not connected — openCashBox may fail")
        }

        // Dump the cashbox state before pulsing so a failed pulse can be diagnosed.
        runCatching { CustomAPI.getCashBoxState() }
            .onSuccess { logger.info(TAG, "cashBoxState before pulse=$it") }
            .onFailure { logger.error(TAG, "getCashBoxState before pulse failed", it) }

        // Classify the pulse outcome from the try/catch around the actual calls. Any exception
        // (NoSuchMethodError, RuntimeException, anything else) fails the open.
        var pulseFailure: Throwable? = null
        // Catches Throwable, not Exception, so errors such as NoSuchMethodError from a mismatched
        // SDK also become a Failure.
        try {
            CustomAPI.openCashBox(1)
            logger.info(TAG, "openCashBox rising pulse completed without exception")
        } catch (t: Throwable) {
            // Keep the first failure so the result names the cause that broke the pulse; a later
            // falling-half error is only logged.
            pulseFailure = t
            logger.error(TAG, "openCashBox rising pulse failed", t)
        }
        // Runs even when the rising half threw, so the falling write is always attempted and the
        // line is not left high.
        delay(PULSE_DELAY_MS)
        try {
            CustomAPI.openCashBox(0)
            logger.info(TAG, "openCashBox falling pulse completed without exception")
        } catch (t: Throwable) {
            // Only fills in when the rising half succeeded; the earlier exception wins.
            pulseFailure = pulseFailure ?: t
            logger.error(TAG, "openCashBox falling pulse failed", t)
        }

        // A null message falls back to the fixed text, so the Failure always carries a non-null
        // reason with the original throwable attached.
        return when (val failure = pulseFailure) {
            null -> CashDrawerResult.Success
            else -> CashDrawerResult.Failure(
                failure.message ?: "CustomAPI 2.2.8 openCashBox failed",
                failure,
            )
        }
    }

    companion object {
        private const val TAG = "KozenCustomApi228"

        // Delay between the high and the low pulse.
        private const val PULSE_DELAY_MS = 100L
    }
}
