package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerResult
import java.net.ConnectException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.printserver.PrintServerStandIn

class PrintServerCashDrawerOpenerTest {
    private val server = PrintServerStandIn(0, "drawer-1")

    @After
    fun stopServer() = server.close()

    @Test
    fun opensAKnownDrawer(): Unit = runBlocking {
        val result = PrintServerCashDrawerOpener("127.0.0.1", server.port, "drawer-1", "till \"7\"").open()

        assertEquals(CashDrawerResult.Success, result)
        val request = server.requests.single()
        assertEquals("drawer-1", request["printerID"])
        assertEquals("till \"7\"", request["initiatorID"])
        // fromString throws on a malformed value, so this line asserts that the guid field is a
        // UUID.
        UUID.fromString(request["guid"])
    }

    @Test
    fun unknownDrawerFailsWithTheHttpStatusAsCode(): Unit = runBlocking {
        val result = PrintServerCashDrawerOpener("127.0.0.1", server.port, "drawer-9", "till-7").open()

        assertEquals(404, (result as CashDrawerResult.Failure).code)
    }

    @Test
    fun refusedConnectionFails(): Unit = runBlocking {
        // use closes the server on return, so nothing listens on the port it had.
        val closedPort = PrintServerStandIn(0).use { it.port }

        val result = PrintServerCashDrawerOpener("127.0.0.1", closedPort, "drawer-1", "till-7").open()

        assertTrue((result as CashDrawerResult.Failure).cause is ConnectException)
        assertNull(result.code)
    }
}
