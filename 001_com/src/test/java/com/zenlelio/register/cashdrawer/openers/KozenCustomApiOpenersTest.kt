package com.zenlelio.register.cashdrawer.openers

import android.os.RemoteException
import com.custom.mdm.CustomAPI
import com.zenlelio.register.cashdrawer.CashDrawerResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.mdm.MdmServiceHost
import stubs.robolectric.ShadowBaseDexClassLoader

/**
 * The Kozen CustomAPI paths against the MDM service stand-in: 2.2.8 through the app's own
 * [CustomAPI], 1.9.2 through the copy in the bundled jar asset.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBaseDexClassLoader::class])
class KozenCustomApiOpenersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val mdmService = MdmServiceHost.CUSTOM_API

    @Before
    fun setUp() {
        MdmServiceHost.install(app)
        mdmService.cashBoxLineFails = false
        mdmService.cashBoxLineHistory.clear()
        // As in a new process: the app's own CustomAPI is not bound until the test calls init.
        CustomAPI::class.java.getDeclaredField("iCustomAPI").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun customApi228PulsesTheLine(): Unit = runBlocking {
        CustomAPI.init(app)

        assertEquals(CashDrawerResult.Success, KozenCustomApiCashDrawerOpener().open())
        // The line is raised and then lowered, and the final 0 shows it is left low.
        assertEquals(listOf(1, 0), mdmService.cashBoxLineHistory)
        assertEquals(0, mdmService.cashBoxLine)
    }

    @Test
    fun customApi228WithoutABoundServiceFails(): Unit = runBlocking {
        val result = KozenCustomApiCashDrawerOpener().open()

        // With iCustomAPI cleared, CustomAPI.service() throws IllegalStateException. The empty
        // history shows no line value reached the service.
        assertTrue((result as CashDrawerResult.Failure).cause is IllegalStateException)
        assertEquals(emptyList<Int>(), mdmService.cashBoxLineHistory)
    }

    @Test
    fun customApi192PulsesThroughTheBundledCopy(): Unit = runBlocking {
        assertEquals(CashDrawerResult.Success, KozenOldCustomApiCashDrawerOpener(app).open())
        assertEquals(listOf(1, 0), mdmService.cashBoxLineHistory)
        // The 1.9.2 path pulses without binding the app's CustomAPI, whose static iCustomAPI stays
        // null, as isConnected reports.
        assertFalse("the app's own CustomAPI was bound", CustomAPI.isConnected())
    }

    @Test
    fun customApi192FailureCarriesTheServicesOwnException(): Unit = runBlocking {
        mdmService.cashBoxLineFails = true

        val result = KozenOldCustomApiCashDrawerOpener(app).open() as CashDrawerResult.Failure

        assertTrue(result.cause is RemoteException)
        assertEquals("Cash box line failed", result.message)
    }

    @Test
    fun p18PulsesThroughBothPaths(): Unit = runBlocking {
        CustomAPI.init(app)

        assertEquals(CashDrawerResult.Success, KozenP18CashDrawerOpener(app).open())
        // When both paths succeed, both pulse: two full 1, 0 pulses.
        assertEquals(listOf(1, 0, 1, 0), mdmService.cashBoxLineHistory)
    }

    @Test
    fun p18ReturnsThe192FailureWhenBothPathsFail(): Unit = runBlocking {
        // The 1.9.2 path fails on the line; the 2.2.8 path on its unbound CustomAPI.
        mdmService.cashBoxLineFails = true

        val result = KozenP18CashDrawerOpener(app).open() as CashDrawerResult.Failure

        // Of the two failures, the RemoteException from the 1.9.2 path is the one returned, not
        // the 2.2.8 path's IllegalStateException.
        assertTrue(result.cause is RemoteException)
    }
}
