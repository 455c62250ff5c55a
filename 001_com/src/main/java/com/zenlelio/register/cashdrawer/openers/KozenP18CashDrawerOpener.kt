package com.zenlelio.register.cashdrawer.openers

import android.content.Context
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import kotlinx.coroutines.delay

/**
 * Kozen P18 opener that runs the 1.9.2 path first and then the 2.x path.
 *
 * Either sub-path can succeed; the result is `Success` if at least one of them
 * reported success. Otherwise the old path's `Failure` is returned, or the new
 * path's result if the old one was not a `Failure`.
 */
class KozenP18CashDrawerOpener(
    context: Context,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    private val delayBetweenApisMs: Long = DELAY_BETWEEN_APIS_MS,
) : CashDrawerOpener {

    private val oldApi = KozenOldCustomApiCashDrawerOpener(context, logger)
    private val newApi = KozenCustomApiCashDrawerOpener(logger)

    override val type: CashDrawerType = CashDrawerType.KOZEN_CUSTOM_API_1_9_2

    override suspend fun open(): CashDrawerResult {
        logger.info(TAG, "try to open the cash drawer (old API 1.9.2, then new API 2.2.8)")
        // The old path runs first, and because each opener catches its own errors, the new path
        // still runs when the old one fails.
        val oldResult = oldApi.open()
        // Spaces the two API calls apart by delayBetweenApisMs, 200 ms by default.
        delay(delayBetweenApisMs)
        val newResult = newApi.open()

        val anySucceeded = oldResult is CashDrawerResult.Success || newResult is CashDrawerResult.Success
        if (anySucceeded) return CashDrawerResult.Success

        // With both failing, the old path's Failure wins; if the old result is neither Success nor
        // Failure, the new result is returned as is.
        return (oldResult as? CashDrawerResult.Failure) ?: newResult
    }

    companion object {
        private const val TAG = "KozenP18CashDrawer"
        private const val DELAY_BETWEEN_APIS_MS = 200L
    }
}
