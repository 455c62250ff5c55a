/*
 * Exercises each vendor-SDK opener against in-memory SDK classes. These record pulses, drawer
 * opens, written bytes or open counts instead of driving hardware. Success cases read those
 * records back. Failure cases switch the simulated state to disconnected, offline, cover open,
 * paper empty or no device, and check the code and cause that the Failure carries. The Robolectric
 * runner supplies the application Context that the Star and Wizarpos openers take.
 */
package com.zenlelio.register.cashdrawer.openers

import android.content.Context
import com.citizen.sdk.ESCPOSPrinter
import com.cloudpos.POSTerminal
import com.cloudpos.cashdrawer.CashDrawerDevice
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.sdkmanager.service.SDKHelper
import com.starmicronics.stario.StarIOPort
import com.starmicronics.stario.StarIOPortException
import com.starmicronics.starioextension.StarIoExt
import com.zenlelio.register.cashdrawer.CashDrawerResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VendorSdkOpenersTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun epsonSendsTheDefaultAndTheDrawerOnePulse(): Unit = runBlocking {
        val printer = Printer()

        assertEquals(CashDrawerResult.Success, CashDrawerOpenerFactory.epson(printer).open())
        val default = Printer.PARAM_DEFAULT
        // sentPulses holds what sendData delivered. Two pulses are expected: all defaults first,
        // then drawer 1 with the default time. With PARAM_DEFAULT at -2, the second reads [1, -2].
        assertEquals(listOf(listOf(default, default), listOf(1, default)), printer.sentPulses.map { it.toList() })
    }

    @Test
    fun epsonSendFailureCarriesItsStatusAsCode(): Unit = runBlocking {
        val printer = Printer().apply { connected = false }

        // With connected false, sendData throws Epos2Exception(ERR_CONNECT), and that status, 2
        // here, becomes the code.
        val result = CashDrawerOpenerFactory.epson(printer).open() as CashDrawerResult.Failure

        assertEquals(Epos2Exception.ERR_CONNECT, result.code)
        assertTrue(result.cause is Epos2Exception)
    }

    @Test
    fun citizenOpensDrawerOne(): Unit = runBlocking {
        val printer = ESCPOSPrinter()

        assertEquals(CashDrawerResult.Success, CashDrawerOpenerFactory.citizen(printer).open())
        // One openDrawer call, with drawer 1 and pulse length 1.
        assertEquals(listOf(listOf(1, 1)), printer.drawerOpens.map { it.toList() })
    }

    @Test
    fun citizenNonZeroReturnIsTheCode(): Unit = runBlocking {
        val printer = ESCPOSPrinter().apply { connected = false }

        val result = CashDrawerOpenerFactory.citizen(printer).open() as CashDrawerResult.Failure

        // openDrawer returns ERR_NOT_CONNECTED, 1002, instead of 0, and that return value is the
        // code.
        assertEquals(ESCPOSPrinter.ERR_NOT_CONNECTED, result.code)
    }

    /** Opens through the Star printer [port] at [STAR_PORT], or with no printer there when null. */
    private suspend fun openStar(port: StarIOPort?): CashDrawerResult {
        // PRINTERS is static and keeps entries across calls, so the port name is cleared first.
        // With a null port, getPort then throws StarIOPortException.
        StarIOPort.PRINTERS.remove(STAR_PORT)
        port?.let { StarIOPort.PRINTERS[STAR_PORT] = it }
        return StarCashDrawerOpener(context, STAR_PORT, "", StarIoExt.Emulation.StarPRNT).open()
    }

    @Test
    fun starPulsesBothPeripheralChannelsAndReleasesThePort(): Unit = runBlocking {
        val port = StarIOPort()

        assertEquals(CashDrawerResult.Success, openStar(port))
        // The written bytes are matched exactly, and inUse false shows releasePort ran after the
        // write.
        assertArrayEquals(byteArrayOf(7, 1, 7, 2), port.written.toByteArray())
        assertFalse(port.inUse)
    }

    @Test
    fun starStatusAndPortFailuresCarryTheirCodes(): Unit = runBlocking {
        val offline = StarIOPort().apply { offline = true }
        // Offline gives -1 with nothing written, so the status from beginCheckedBlock stops the
        // opener before any write. The port is still released.
        assertEquals(-1, (openStar(offline) as CashDrawerResult.Failure).code)
        assertEquals(0, offline.written.size())
        assertFalse(offline.inUse)

        // Cover open together with empty paper yields -2, not -3, so the cover is checked before
        // the paper.
        val coverOpen = StarIOPort().apply { coverOpen = true; receiptPaperEmpty = true }
        assertEquals(-2, (openStar(coverOpen) as CashDrawerResult.Failure).code)

        val paperEmpty = StarIOPort().apply { receiptPaperEmpty = true }
        assertEquals(-3, (openStar(paperEmpty) as CashDrawerResult.Failure).code)

        // With no printer at the port, getPort throws. That exception is the cause, with the same
        // -1 code as offline.
        val noPrinter = openStar(null) as CashDrawerResult.Failure
        assertEquals(-1, noPrinter.code)
        assertTrue(noPrinter.cause is StarIOPortException)
    }

    @Test
    fun wizarposOpensTheTerminalsDrawer(): Unit = runBlocking {
        val drawer = POSTerminal.getInstance(context).cashDrawer
        val opensBefore = drawer.openCount

        assertEquals(CashDrawerResult.Success, WizarposCashDrawerOpener(context).open())
        // getInstance hands back one shared POSTerminal, so the count is compared with its value
        // before the call rather than with a fixed number.
        assertEquals(opensBefore + 1, drawer.openCount)
    }

    @Test
    fun wizarposWithoutADeviceFails(): Unit = runBlocking {
        // The cast selects the constructor that takes a device instead of a Context.
        val result = WizarposCashDrawerOpener(null as CashDrawerDevice?).open()

        assertEquals(CashDrawerResult.Failure("Wizarpos cash drawer device is null"), result)
    }

    @Test
    fun kozenD5OpensTheCashBox(): Unit = runBlocking {
        // SDKHelper's single instance keeps its count across tests, so the check is relative.
        val opensBefore = SDKHelper.getInstance().cashBoxOpenCount

        assertEquals(CashDrawerResult.Success, KozenD5SdkCashDrawerOpener().open())
        assertEquals(opensBefore + 1, SDKHelper.getInstance().cashBoxOpenCount)
    }

    private companion object {
        const val STAR_PORT = "USB:star-drawer"
    }
}
