/*
 * Exposes the Utils string encrypt and decrypt calls as static methods for Java callers, passing
 * value and key straight through.
 */
package com.sydetia.uavpn

import kotlin.jvm.JvmStatic

object ChCrypto {

    @JvmStatic
    fun aesEncrypt(v: String, secretKey: String): String {
        return Utils.encrypt(v, secretKey)
    }

    @JvmStatic
    fun aesDecrypt(v: String, secretKey: String): String {
        return Utils.decrypt(v, secretKey)
    }

}
