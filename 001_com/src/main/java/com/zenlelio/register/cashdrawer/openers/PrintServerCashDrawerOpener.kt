package com.zenlelio.register.cashdrawer.openers

import com.zenlelio.register.cashdrawer.CashDrawerLogger
import com.zenlelio.register.cashdrawer.CashDrawerOpener
import com.zenlelio.register.cashdrawer.CashDrawerResult
import com.zenlelio.register.cashdrawer.CashDrawerType
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Sends a cash-drawer open request to a print server over HTTP.
 *
 * Wire format:
 *
 * ```json
 * {
 *   "guid": "UUID",
 *   "printerID": "drawerID",
 *   "initiatorID": "terminalID"
 * }
 * ```
 *
 * The result is `Success` only on an HTTP 2xx response. Transport, timeout, rejected
 * connection, and non-2xx responses are all returned as explicit [CashDrawerResult.Failure].
 *
 * @param host print server hostname or IP address.
 * @param port print server HTTP port.
 * @param printerId configured cash-drawer ID (`printerID` in the payload).
 * @param initiatorId configured terminal ID (`initiatorID` in the payload).
 */
class PrintServerCashDrawerOpener(
    private val host: String,
    private val port: Int,
    private val printerId: String,
    private val initiatorId: String,
    private val logger: CashDrawerLogger = CashDrawerLogger.NO_OP,
    private val connectTimeoutMs: Int = REQUEST_TIMEOUT_MS,
    private val readTimeoutMs: Int = REQUEST_TIMEOUT_MS,
) : CashDrawerOpener {

    override val type: CashDrawerType = CashDrawerType.PRINT_SERVER

    override suspend fun open(): CashDrawerResult {
        val guid = UUID.randomUUID().toString()
        // A fresh guid is made on every call, so each request has its own ID. Only the configured
        // IDs are escaped; the guid holds no quotes or backslashes.
        val body = """{"guid":"$guid","printerID":"${jsonEscape(printerId)}","initiatorID":"${jsonEscape(initiatorId)}"}"""

        var connection: HttpURLConnection? = null
        return try {
            // Host and port go straight into the URL over plain HTTP; a malformed host makes URL
            // or openConnection throw, and that becomes a Failure in the catch below.
            connection = (URL("http://$host:$port/v1/cash_drawer").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = connectTimeoutMs
                readTimeout = readTimeoutMs
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }

            // The writer is closed before responseCode is read, so the body is fully sent before
            // the response is awaited.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body) }

            val statusCode = connection.responseCode
            // The body is read for both success and error codes, but it is only used in the
            // Failure message for non-2xx responses.
            val responseBody = readBody(connection)
            // Any 2xx counts as success; a 3xx that is not followed also ends up as a Failure.
            if (statusCode in 200..299) {
                CashDrawerResult.Success
            } else {
                CashDrawerResult.Failure(
                    message = "Print server returned HTTP $statusCode: $responseBody",
                    code = statusCode,
                )
            }
        } catch (e: Exception) {
            val msg = e.message ?: "Print server open failed"
            logger.error(TAG, msg, e)
            CashDrawerResult.Failure(message = msg, cause = e)
        } finally {
            // Runs on every path, including exceptions; connection stays null if URL creation
            // failed.
            connection?.disconnect()
        }
    }

    // Escapes backslashes and quotes so configured IDs cannot break out of the JSON string.
    private fun jsonEscape(value: String): String =
        value.replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * HttpURLConnection throws from inputStream on error statuses, so the error stream is used
     * instead. If that is null too, an empty string is returned.
     */
    private fun readBody(connection: HttpURLConnection): String {
        val stream = try {
            connection.inputStream
        } catch (e: Exception) {
            connection.errorStream
        } ?: return ""

        return BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
    }

    companion object {
        private const val TAG = "PrintServerCashDrawer"
        private const val REQUEST_TIMEOUT_MS = 10_000
    }
}
