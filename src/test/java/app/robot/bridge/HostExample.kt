/*
 * Plays the Flutter engine in a Robolectric test. It implements BinaryMessenger by keeping each
 * channel's handler in a sorted map and attaches ProxyPlugin through a binding built on itself. It
 * then feeds the plugin calls parsed from the `calls` system property. send finds the handler
 * under the "com.blackfin.robot/" prefix and records whichever Result callback fires as a string.
 */
package app.robot.bridge

import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the Flutter engine's part. It attaches ProxyPlugin, sends it the calls of the
 * system property `calls` ("CHANNEL METHOD [ARGUMENT]", split by ';') and prints each reply.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample : BinaryMessenger {
    val handlers = sortedMapOf<String, MethodChannel.MethodCallHandler>()
    val binding = FlutterPluginBinding(this)

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        // A null handler deletes the channel's entry; a non-null one replaces any earlier handler
        // for that channel.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, method: String, argument: Any? = null): String {
        // Stays "no reply" if the handler calls none of the three Result methods.
        var reply = "no reply"
        // getValue throws NoSuchElementException when the channel has no handler.
        handlers.getValue("com.blackfin.robot/$channel").onMethodCall(MethodCall(method, argument), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode: $errorMessage"
            }

            override fun notImplemented() { reply = "notImplemented" }
        })
        // Runs the tasks queued on the main looper before the reply is read, so callbacks posted
        // there are counted.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun run() {
        ProxyPlugin.onAttachedToEngine(binding)
        println("channels: ${handlers.keys}")
        // A missing or empty property gives no calls, and blank pieces are dropped after trimming.
        for (call in System.getProperty("calls").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            // The limit of 3 keeps spaces in the argument: "vpn startHttp { "port": 1 }" sends `{
            // "port": 1 }`.
            val parts = call.split(' ', limit = 3)
            // Numbers become Int, so "vpn setMode 2" sends 2, while "2x" stays a String.
            val argument = parts.getOrNull(2)?.let { it.toIntOrNull() ?: it }
            println("$call -> ${send(parts[0], parts[1], argument)}")
        }
        ProxyPlugin.onDetachedFromEngine(binding)
        println("channels left: ${handlers.keys}")
    }
}
