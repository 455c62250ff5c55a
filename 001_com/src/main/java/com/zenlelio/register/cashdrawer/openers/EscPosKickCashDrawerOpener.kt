package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import com.zenlelio.register.cashdrawer.EscPosByteWriter

/**
 * ESC/POS “drawer kick” opener: several `ESC p` bursts.
 *
 * The opener itself does not own socket/USB lifecycle; that belongs to the [EscPosByteWriter] implementation.
 */
internal class EscPosKickCashDrawerOpener(
    private val writer: EscPosByteWriter,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.ESC_POS_KICK

    /**
     * Sends [CD_KICK_2] twice, then [CD_KICK_5] twice.
     */
    override suspend fun open(): CashDrawerResult = try {
        // Each command is sent twice, first the p0 burst then the p1 burst; the first write that
        // throws stops the sequence, and later bursts are not sent.
        writer.write(CD_KICK_2)
        writer.write(CD_KICK_2)
        writer.write(CD_KICK_5)
        writer.write(CD_KICK_5)
        // Success only means the writer accepted every byte without throwing, not that the drawer
        // moved.
        CashDrawerResult.Success
    } catch (e: Exception) {
        logger.error(TAG, e.message ?: "ESC/POS kick failed", e)
        CashDrawerResult.Failure(e.message ?: "ESC/POS kick failed", e)
    }

    companion object {
        private const val TAG = "EscPosKickCashDrawer"

        /** ESC/POS p0 pulse: `ESC p 0 t1 t2`, 50 ms on (t1 × 2 ms) and 500 ms off (t2 × 2 ms). */
        val CD_KICK_2 = byteArrayOf(27, 112, 0, 25, 250.toByte())

        /** ESC/POS p1 pulse: `ESC p 1 t1 t2`, with the same timing as [CD_KICK_2]. */
        val CD_KICK_5 = byteArrayOf(27, 112, 1, 25, 250.toByte())
    }
}
