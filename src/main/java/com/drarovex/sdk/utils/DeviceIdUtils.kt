/*
 * Produces a device id that is generated once and then cached in shared preferences under
 * deviceId_v3. Private helpers also read a network interface's MAC address and hash text to MD5
 * hex.
 */
package com.drarovex.sdk.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.drarovex.auth.JD
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.util.Locale

class DeviceIdUtils {
    // 将字节数组转为十六进制字符串
    private fun bytesToHex(bytes: ByteArray, upperCase: Boolean): String {
        val buffer = StringBuffer()
        for (i in bytes.indices) {
            // Masking with 0xFF maps a signed byte to 0..255, and single digits get a leading
            // zero, so byte -1 gives ff and 10 gives 0a.
            var str = Integer.toHexString(bytes[i].toInt() and 0xFF)
            if (str.length == 1) {
                buffer.append("0")
            }
            buffer.append(str)
        }
        return if (upperCase) buffer.toString().uppercase(Locale.getDefault()) else buffer.toString()
            .lowercase(Locale.getDefault())
    }

    private fun getLocalMac(context: Context?): String {
        var strMac = ""
        val buf = StringBuffer()
        try {
            // Tries eth1 first, then wlan0, and returns an empty string when neither exists.
            var nif: NetworkInterface? = NetworkInterface.getByName("eth1")
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0")
                println(" NetworkInterface.getByName(\"eth1\")    is   null ")
            }
            if (nif == null) {
                println(" NetworkInterface.getByName(\"wlan0\")    is   null ")
                return ""
            }


            val macStr = nif.hardwareAddress
            for (str in macStr) {
                // Each byte becomes two uppercase hex digits and a colon, and the trailing colon
                // is removed below, giving for example AA:BB:CC:DD:EE:FF; a SocketException leaves
                // the result empty.
                val s = String.format("%02X:", str)
                buf.append(s)
            }
            if (buf.isNotEmpty()) {
                println("buf.toString():  $buf")
                buf.deleteCharAt(buf.length - 1)
            }
            strMac = buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return strMac

    }

    private fun getMD5(message: String, upperCase: Boolean): String {
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            val digest: ByteArray = instance.digest(message.toByteArray())
            // Returns the digest as hex in the requested case, or an empty string if hashing
            // fails.
            return bytesToHex(digest, upperCase)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getDeviceId(context: Context?): String? {
        // A stored non-empty id is returned as is; otherwise a new one from JD.genDistinctId is
        // saved and returned. On failure an empty string is returned and nothing is saved, so the
        // next call tries again.
        if (SPUtils.getString(context, "deviceId_v3", "") != null
            && !TextUtils.isEmpty(SPUtils.getString(context, "deviceId_v3", ""))
        ) {
            return SPUtils.getString(context, "deviceId_v3", "")
        }
        return try {
            val distinctId = JD.genDistinctId()
            SPUtils.setString(context, "deviceId_v3", distinctId)
            distinctId
        } catch (e: Exception) {
            Log.i("LexicaOpenApi", "Lexica生成genDistinctId失败$e")
            ""
        }
    }
}
