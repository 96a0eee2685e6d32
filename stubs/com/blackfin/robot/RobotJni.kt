// Stand-in for the native proxy core, a JNI library that can't be had here: it keeps its state in
// memory and opens no sockets.
package com.blackfin.robot

import org.json.JSONObject

object RobotJni {
    private val texts = HashMap<String, String>()
    private var mode = 0

    private fun keep(key: String, json: String) = runCatching { JSONObject(json) }.onSuccess { texts[key] = json }.isSuccess

    private fun start(proxy: String, configJson: String): String {
        check(proxy !in texts) { "$proxy proxy already runs" }
        return JSONObject(configJson).toString().also { texts[proxy] = it }
    }

    fun setConfig(configJson: String) = keep("config", configJson)

    fun setServer(configJson: String) = keep("server", configJson)

    fun startHttp(configJson: String) = start("http", configJson)

    fun startSocks(configJson: String) = start("socks", configJson)

    fun stopHttp() {
        texts.remove("http")
    }

    fun stopSocks() {
        texts.remove("socks")
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun getMode() = mode
}
