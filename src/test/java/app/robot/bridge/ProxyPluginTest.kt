/*
 * Checks ProxyPlugin through HostExample by asserting on the reply strings that send returns.
 * JUnit builds a new instance for each test, so every test gets a new host with the plugin
 * attached by the field initializer. The tests cover channel registration and removal, the values
 * the vpn methods reply with, failures returned as errors with code "exception", and Logger output
 * as seen by ShadowLog.
 */
package app.robot.bridge

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProxyPluginTest {
    private val host = HostExample().also { ProxyPlugin.onAttachedToEngine(it.binding) }

    @Test
    fun attachRegistersBothChannelsAndDetachClearsThem() {
        assertEquals(setOf("com.blackfin.robot/app", "com.blackfin.robot/vpn"), host.handlers.keys)
        val next = HostExample()
        ProxyPlugin.onAttachedToEngine(next.binding)
        // Attaching to a second host is expected to empty the first host's map, so only one
        // messenger holds the handlers.
        assertTrue(host.handlers.isEmpty())
        ProxyPlugin.onDetachedFromEngine(next.binding)
        assertTrue(next.handlers.isEmpty())
    }

    @Test
    fun vpnMethodsReachTheCoreAndReply() {
        assertEquals("success null", host.send("vpn", "setMode", 2))
        assertEquals("success 2", host.send("vpn", "getMode"))
        // "3" is sent as a String, not an Int, and the mode is then expected to read back as 0.
        assertEquals("success null", host.send("vpn", "setMode", "3"))
        assertEquals("success 0", host.send("vpn", "getMode"))
        assertEquals("success true", host.send("vpn", "setConfig", "{}"))
        // With no argument, setServer is expected to reply false.
        assertEquals("success false", host.send("vpn", "setServer"))
        // A second start succeeds only when the stop before it reached the core.
        repeat(2) {
            for (proxy in listOf("Http", "Socks")) {
                // The reply is the config re-serialized: "{ \"port\": 1 }" comes back as
                // {"port":1}.
                assertEquals("success {\"port\":1}", host.send("vpn", "start$proxy", "{ \"port\": 1 }"))
                assertEquals("success null", host.send("vpn", "stop$proxy"))
            }
        }
    }

    @Test
    fun failuresComeBackAsExceptionErrors() {
        host.send("vpn", "startHttp", "{}")
        // A second start without a stop fails with the message of the core's check.
        assertEquals("error exception: http proxy already runs", host.send("vpn", "startHttp", "{}"))
        // Stops the proxy so that it is not left running for the later tests.
        host.send("vpn", "stopHttp")
        // An unknown method on either channel is expected to come back as this error, not as
        // notImplemented.
        val notImplemented = "error exception: An operation is not implemented."
        assertEquals(notImplemented, host.send("app", "ping"))
        assertEquals(notImplemented, host.send("vpn", "fly"))
    }

    @Test
    fun loggerWritesToAndroidLog() {
        Logger.info("started")
        Logger.error("failed", IllegalStateException("boom"))
        // takeLast(2) picks the two entries that the Logger calls above just wrote.
        val (info, error) = ShadowLog.getLogs().takeLast(2)
        assertEquals(Log.INFO to "started", info.type to info.msg)
        assertEquals(Log.ERROR, error.type)
        // The message is the text, then a newline, then the stack trace, which starts with the
        // exception's toString.
        assertTrue(error.msg.startsWith("failed\njava.lang.IllegalStateException: boom\n\tat "))
    }
}
