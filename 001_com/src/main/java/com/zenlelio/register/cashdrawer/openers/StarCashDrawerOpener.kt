/*
 * Opens a cash drawer attached to a Star printer by writing peripheral-pulse commands to the
 * printer port, reading the printer status before and after the write. open acquires the port,
 * checks status inside a checked block, and writes the bytes from createCashDrawerData. It then
 * maps the end status, or any exception, to a CashDrawerResult, and releases the port on every
 * path.
 */
package com.zenlelio.register.cashdrawer.openers

import android.content.Context
import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.ICommandBuilder
import com.starmicronics.starioextension.StarIoExt

class StarCashDrawerOpener(
    private val context: Context,
    private val portName: String,
    private val portSettings: String,
    private val emulation: StarIoExt.Emulation,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.STAR_MICRONICS

    override suspend fun open(): CashDrawerResult {
        var port: StarIOPort? = null
        try {
            port = StarIOPort.getPort(portName, portSettings, TIMEOUT_MS, context)
            val commands = createCashDrawerData()

            // Reading the status before writing lets an offline printer fail fast with code -1
            // without sending anything. The finally block still releases the port.
            val starPrinterStatus = port.beginCheckedBlock()
            if (starPrinterStatus.offline) {
                return CashDrawerResult.Failure(
                    message = "Star printer offline",
                    code = RESULT_DISCONNECTED,
                )
            }

            port.writePort(commands, 0, commands.size)

            // endCheckedBlock waits up to 30 seconds for the printer to finish and returns the
            // resulting status.
            port.setEndCheckedBlockTimeoutMillis(END_BLOCK_TIMEOUT_MS)
            val endStatus = port.endCheckedBlock()
            // Conditions are tested in order and the first true one wins, so a status with both
            // the cover open and the paper empty reports -2.
            return when {
                endStatus.coverOpen -> CashDrawerResult.Failure(
                    message = "Star cover open",
                    code = RESULT_COVER_OPEN,
                )

                endStatus.receiptPaperEmpty -> CashDrawerResult.Failure(
                    message = "Star paper empty",
                    code = RESULT_PAPER_EMPTY,
                )

                endStatus.offline -> CashDrawerResult.Failure(
                    message = "Star printer offline",
                    code = RESULT_DISCONNECTED,
                )

                else -> {
                    logger.debug(TAG, "Open cash drawer completed")
                    CashDrawerResult.Success
                }
            }
        } catch (e: StarIOPortException) {
            // Port-level errors are treated as a lost connection and get code -1. Other
            // exceptions, caught below, return a failure without a code.
            val message = e.message ?: "Star open failed"
            logger.error(TAG, message, e)
            return CashDrawerResult.Failure(
                message = message,
                cause = e,
                code = RESULT_DISCONNECTED,
            )
        } catch (e: Exception) {
            val message = e.message ?: "Star open failed"
            logger.error(TAG, message, e)
            return CashDrawerResult.Failure(
                message = message,
                cause = e,
            )
        } finally {
            // Errors while releasing are swallowed so they cannot replace the result already
            // returned.
            try {
                port?.let { StarIOPort.releasePort(it) }
            } catch (_: Exception) {
            }
        }
    }

    private fun createCashDrawerData(): ByteArray {
        val builder = StarIoExt.createCommandBuilder(emulation)
        builder.beginDocument()
        // Both peripheral channels are pulsed, so a drawer wired to either connector opens.
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No1)
        builder.appendPeripheral(ICommandBuilder.PeripheralChannel.No2)
        builder.endDocument()
        return builder.getCommands()
    }

    companion object {
        private const val TAG = "StarCashDrawer"
        private const val TIMEOUT_MS = 10_000
        private const val END_BLOCK_TIMEOUT_MS = 30_000
        private const val RESULT_DISCONNECTED = -1
        private const val RESULT_COVER_OPEN = -2
        private const val RESULT_PAPER_EMPTY = -3
    }
}
