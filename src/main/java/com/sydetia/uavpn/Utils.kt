/*
 * Holds app helpers: string encryption keyed by a password hash, MD5 hex digests, a TCP latency
 * probe and a color for it, flag lookup by country code, and stopping the VPN service.
 */
package com.sydetia.uavpn

import android.content.Context
import android.content.Intent
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Utils {

    // AES-256/CBC, the key being the SHA-256 of secretKey, a random IV in front; URL-safe Base64
    fun encrypt(v: String, secretKey: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return Base64.getUrlEncoder().encodeToString(iv + cipher(Cipher.ENCRYPT_MODE, secretKey, iv).doFinal(v.toByteArray()))
    }

    fun decrypt(v: String, secretKey: String): String {
        val bytes = Base64.getUrlDecoder().decode(v)
        // copyOf(16) takes the IV that encrypt wrote in front, and only the bytes after offset 16
        // are decrypted; input under 16 bytes gives a negative length and throws.
        return String(cipher(Cipher.DECRYPT_MODE, secretKey, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16))
    }

    private fun cipher(mode: Int, secretKey: String, iv: ByteArray): Cipher {
        // The 32-byte SHA-256 digest serves as the AES-256 key, so a secretKey of any length
        // works.
        val key = MessageDigest.getInstance("SHA-256").digest(secretKey.toByteArray())
        return Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
    }

    /**
     * Each byte is formatted as two lowercase hex digits, which gives a 32-character string.
     */
    fun MD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    // TCP connect time in ms (1 to 999), "999" when it can't connect
    fun pingIPAddress(ip: String, port: String): String {
        return try {
            val timeStart = System.currentTimeMillis()
            // The connect timeout is 1999 ms; a non-numeric port or a failed connect throws and
            // returns "999".
            Socket().use { it.connect(InetSocketAddress(ip, port.toInt()), 1999) }
            (System.currentTimeMillis() - timeStart).coerceIn(1, 999).toString()
        } catch (e: Exception) {
            "999"
        }
    }

    fun htmlColor(ms: Int): String = when {
        // Example: 120 gives the first color, 250 the second, and 400 or more the third.
        ms < 150 -> "#4CAF50"
        ms < 400 -> "#FF9800"
        else -> "#F44336"
    }

    // The country's flag drawable, else the blank placeholder (no flag art ships)
    fun getFlags(context: Context, countryCode: String): Int {
        val id = context.resources.getIdentifier("flag_" + countryCode.lowercase(), "drawable", context.packageName)
        return if (id != 0) id else R.drawable.flag_blank
    }

    fun stopVService(context: Context) {
        context.stopService(Intent(context, SstpVpnService::class.java))
    }
}
