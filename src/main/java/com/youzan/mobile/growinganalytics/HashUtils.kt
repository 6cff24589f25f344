package com.youzan.mobile.growinganalytics

import java.security.MessageDigest

/**
 * The MD5 digest of the string's UTF-8 bytes, as 32 lowercase hex digits.
 */
internal fun String.makeMD5(): String {
    val digest = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}
