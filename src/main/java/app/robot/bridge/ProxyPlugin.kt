/*
 * Registers two Flutter method channels when attached to an engine and clears their handlers when
 * detached. Calls on the vpn channel are dispatched by method name to RobotJniBridge suspend
 * functions. Every call on the app channel fails. Each call runs in a coroutine on this object's
 * main-thread scope, and its outcome is sent back through the call's Result.
 */
package app.robot.bridge

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Flutter 侧通过 [MethodChannel] 与原生代理交互。
 */
object ProxyPlugin : FlutterPlugin, CoroutineScope {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later calls, and
     * Dispatchers.Main means Result is answered on the main thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * getAndSet swaps in a new channel and hands back the previous one in a single step.
     */
    private val vpnChannel = AtomicReference<MethodChannel>()
    private val appChannel = AtomicReference<MethodChannel>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // If an earlier attach left a channel, getAndSet returns it and its handler is cleared so
        // only the new channel dispatches.
        MethodChannel(binding.binaryMessenger, "com.blackfin.robot/vpn").apply {
            setMethodCallHandler(ProxyMethodHandler)
        }.also { channel ->
            vpnChannel.getAndSet(channel)?.setMethodCallHandler(null)
        }

        MethodChannel(binding.binaryMessenger, "com.blackfin.robot/app").apply {
            setMethodCallHandler(NoopMethodHandler)
        }.also { channel ->
            appChannel.getAndSet(channel)?.setMethodCallHandler(null)
        }
    }

    /**
     * Nulling both references means a later attach finds no old channel to clear.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        vpnChannel.getAndSet(null)?.setMethodCallHandler(null)
        appChannel.getAndSet(null)?.setMethodCallHandler(null)
    }

    /**
     * Adapts suspend handlers to Flutter's callback API: onMethodCall returns at once, and the
     * launched coroutine answers result later.
     */
    private interface MethodCallHandler : MethodChannel.MethodCallHandler {
        suspend fun handle(call: MethodCall): Any?

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            ProxyPlugin.launch {
                try {
                    when (val value = handle(call)) {
                        // Unit, from the stop and setMode calls, is mapped to null so Dart
                        // receives null rather than a Kotlin Unit.
                        null, Unit -> result.success(null)
                        else -> result.success(value)
                    }
                } catch (error: Throwable) {
                    // Anything thrown, NotImplementedError for an unknown method too, is sent
                    // back to Dart with code "exception" and its message.
                    result.error("exception", error.message, null)
                }
            }
        }
    }

    private object ProxyMethodHandler : MethodCallHandler {
        override suspend fun handle(call: MethodCall): Any? {
            // Most methods get the arguments as their toString text, empty when absent. setMode
            // reads them as an Int, with 0 used when they are not one.
            val arg = call.arguments?.toString().orEmpty()
            return when (call.method) {
                "startHttp" -> RobotJniBridge.startHttp(arg)
                "startSocks" -> RobotJniBridge.startSocks(arg)
                "stopHttp" -> RobotJniBridge.stopHttp()
                "stopSocks" -> RobotJniBridge.stopSocks()
                "setConfig" -> RobotJniBridge.setConfig(arg)
                "setServer" -> RobotJniBridge.setServer(arg)
                "setMode" -> RobotJniBridge.setMode((call.arguments as? Int) ?: 0)
                "getMode" -> RobotJniBridge.getMode()
                else -> throw NotImplementedError()
            }
        }
    }

    /**
     * Any method on this channel reaches Dart as an "exception" error.
     */
    private object NoopMethodHandler : MethodCallHandler {
        override suspend fun handle(call: MethodCall): Any? = throw NotImplementedError()
    }
}
