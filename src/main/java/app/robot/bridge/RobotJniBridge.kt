/*
 * Exposes each RobotJni native call as a suspend function. withRobotJNI runs the call
 * synchronously on the caller's thread. Its return value or thrown exception comes back to the
 * suspend caller.
 */
package app.robot.bridge

import com.blackfin.robot.RobotJni
import kotlin.coroutines.suspendCoroutine

object RobotJniBridge {
    /**
     * runCatching captures a thrown error, and resumeWith rethrows it at the call site.
     */
    private suspend fun <R> withRobotJNI(block: RobotJni.() -> R): R = suspendCoroutine { continuation ->
        continuation.resumeWith(runCatching { RobotJni.block() })
    }

    suspend fun startHttp(configJson: String): String = withRobotJNI { startHttp(configJson) }

    suspend fun stopHttp(): Unit = withRobotJNI { stopHttp() }

    suspend fun startSocks(configJson: String): String = withRobotJNI { startSocks(configJson) }

    suspend fun stopSocks(): Unit = withRobotJNI { stopSocks() }

    suspend fun setConfig(configJson: String): Boolean = withRobotJNI { setConfig(configJson) }

    suspend fun setServer(configJson: String): Boolean = withRobotJNI { setServer(configJson) }

    suspend fun setMode(mode: Int): Unit = withRobotJNI { setMode(mode) }

    suspend fun getMode(): Int = withRobotJNI { getMode() }
}
