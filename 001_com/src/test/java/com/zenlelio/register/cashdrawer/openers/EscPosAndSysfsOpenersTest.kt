/*
 * Checks the ESC/POS kick opener and the three sysfs-node openers against in-memory writers and
 * temporary files. The ESC/POS tests record each byte array handed to the writer. The sysfs tests
 * point an opener at a file under a TemporaryFolder, then read back two things: the values the
 * opener logged and what the file finally holds. The logger below pulls the written value out of
 * each debug line, so the order of a pulse is checked through logging, while the file shows only
 * the last value.
 */
package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class EscPosAndSysfsOpenersTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** Keeps the values each sysfs opener logs as it writes them. */
    private val writtenValues = mutableListOf<String>()
    private val logger = object : CashDrawerLogger {
        override fun debug(tag: String, msg: String) {
            // Takes the text after "value = " up to the next space. A debug line without "value =
            // " adds its whole text up to its first space, so any extra debug line from an opener
            // would break the exact list checks.
            writtenValues += msg.substringAfter("value = ").substringBefore(" ")
        }
        override fun info(tag: String, msg: String) = Unit
        override fun warn(tag: String, msg: String) = Unit
        override fun error(tag: String, msg: String, throwable: Throwable?) = Unit
    }

    @Test
    fun escPosKickWritesEachFiveByteBurstTwice(): Unit = runBlocking {
        val sent = mutableListOf<List<Byte>>()

        // The lambda is the EscPosByteWriter; toList copies each array, so a buffer the opener
        // reuses cannot change what was recorded.
        val result = CashDrawerOpenerFactory.escPosKick({ sent += it.toList() }).open()

        // ESC p m t1 t2: without its two timing bytes a printer reads the next burst's first bytes as t1, t2.
        val p0 = listOf<Byte>(27, 112, 0, 25, 250.toByte())
        val p1 = listOf<Byte>(27, 112, 1, 25, 250.toByte())
        assertEquals(CashDrawerResult.Success, result)
        // Each burst, m = 0 and then m = 1, is expected twice in a row: four writes in all.
        assertEquals(listOf(p0, p0, p1, p1), sent)
    }

    @Test
    fun escPosKickStopsAtAWriterThatThrows(): Unit = runBlocking {
        var writes = 0
        val error = IOException("printer gone")

        // The writer counts and then throws, so writes = 1 shows the opener gives up after the
        // first failed write instead of sending the other three. The Failure carries the
        // exception's message and the exception itself.
        val result = CashDrawerOpenerFactory.escPosKick({ writes++; throw error }).open()

        assertEquals(CashDrawerResult.Failure("printer gone", error), result)
        assertEquals(1, writes)
    }

    /** Opens through the opener that [create] makes for a sysfs node, and checks its `1`, `0` pulse. */
    private fun assertPulsesOneThenZero(create: (path: String) -> CashDrawerOpener): Unit = runBlocking {
        // newFile creates an empty file, so the node exists and can be written.
        val node = folder.newFile("cash_box_node")

        assertEquals(CashDrawerResult.Success, create(node.path).open())
        // JUnit builds a new test instance for each test, so writtenValues starts empty here and
        // must hold exactly the 1 and then the 0.
        assertEquals(listOf("1", "0"), writtenValues)
        assertEquals("0", node.readText())
    }

    @Test
    fun kozenBatterySysfsPulsesOneThenZero() =
        assertPulsesOneThenZero { CashDrawerOpenerFactory.kozenBatterySysfs(logger, it) }

    @Test
    fun kozenDockSysfsPulsesOneThenZero() =
        assertPulsesOneThenZero { KozenDockSysfsCashDrawerOpener(logger, it) }

    @Test
    fun kozenD1SysfsWritesOne(): Unit = runBlocking {
        // The D1 opener gets no test logger, so only the file is checked: it writes "1" and does
        // not lower the line again.
        val node = folder.newFile("xc_cashbox_open")

        assertEquals(CashDrawerResult.Success, KozenD1SysfsCashDrawerOpener(path = node.path).open())
        assertEquals("1", node.readText())
    }

    @Test
    fun sysfsOpenersFailOnAPathThatCannotBeWritten(): Unit = runBlocking {
        // The directory "absent" is never created, so opening the node for writing fails with
        // FileNotFoundException.
        val path = File(folder.root, "absent/cash_box_open").path
        val openers = listOf(
            CashDrawerOpenerFactory.kozenBatterySysfs(path = path),
            KozenDockSysfsCashDrawerOpener(path = path),
            KozenD1SysfsCashDrawerOpener(path = path),
        )

        for (opener in openers) {
            val result = opener.open()
            // The cast throws if an opener returned Success, which fails the test; the message
            // names the opener's type.
            assertTrue("${opener.type}: $result", (result as CashDrawerResult.Failure).cause is FileNotFoundException)
        }
    }
}
