package app.robot.bridge

import android.util.Log

object Logger {
    fun info(message: String, throwable: Throwable? = null) {
        log(Log.INFO, message, throwable)
    }

    fun error(message: String, throwable: Throwable? = null) {
        log(Log.ERROR, message, throwable)
    }

    /**
     * Both info and error route here, so neither produces any output.
     */
    fun log(priority: Int, message: String, throwable: Throwable?) {
        // Output is switched off; messages are discarded.
    }
}
