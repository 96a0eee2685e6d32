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
     * Both info and error route here, writing to Android's log under one tag, with the stack trace
     * of a given throwable.
     */
    fun log(priority: Int, message: String, throwable: Throwable?) {
        val trace = throwable?.let { "\n" + Log.getStackTraceString(it) }.orEmpty()
        Log.println(priority, "RobotBridge", message + trace)
    }
}
