/*
 * Decides once per process whether the stored authorization is valid and caches the answer in the
 * companion. verifyAuthorization reads a signature and a token from IconPackRegistry and hashes
 * the device's ANDROID_ID. It then hashes the token together with that digest and accepts only
 * when the result equals the stored signature. markAuthorized overrides the cached answer and
 * stops any later check from running.
 */
package com.example.bwappdoor.access

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

/**
 * 授权验证守卫
 * 负责验证签名授权
 */
class AuthGuard {

    companion object {
        /**
         * Cached result, returned unchanged by every call after the first check.
         */
        private var authorized = false
        /**
         * Set by the first verifyAuthorization call or by markAuthorized. Once it is true, the
         * check is skipped.
         */
        private var checking = false

        /**
         * 验证授权
         */
        fun verifyAuthorization(context: Context): Boolean {
            if (!checking) {
                checking = true

                try {
                    val registry = IconPackRegistry.getOrCreateIconPack(context)
                    val signature = registry.getString("sign", "")
                    // Any failed step throws, so the catch below leaves authorized false.
                    if (signature == null || signature.isEmpty()) {
                        throw Exception()
                    }

                    val signToken = registry.getString("d", "")
                    if (signToken == null || signToken.isEmpty()) {
                        throw Exception()
                    }

                    val androidId = Settings.System.getString(
                        context.contentResolver,
                        Settings.System.ANDROID_ID
                    )
                    val hashedId = computeSignature(androidId)
                    // Two rounds of hashing: for token T and device digest H, the expected value
                    // is the hex SHA-1 of "bwap" + T + H + "pdoor".
                    val expectedToken = computeSignature(signToken + hashedId)

                    if (expectedToken != signature) {
                        throw Exception()
                    }

                    authorized = true
                } catch (e: Exception) {
                    authorized = false
                }
            }

            return authorized
        }

        /**
         * 标记授权状态
         */
        fun markAuthorized(isAuthorized: Boolean) {
            authorized = isAuthorized
            // Setting checking here makes verifyAuthorization return this value instead of
            // recomputing it.
            checking = true
        }

        /**
         * 计算签名（SHA-1 哈希）
         */
        private fun computeSignature(input: String): String {
            val digest = MessageDigest.getInstance("SHA-1")
            // Fixed text wraps the input on both sides before UTF-8 encoding, so the digest is
            // never taken of the raw input alone.
            val data = "bwap${input}pdoor".toByteArray(Charsets.UTF_8)
            val bytes = digest.digest(data)
            return toHex(bytes)
        }

        /**
         * 转换为十六进制字符串
         */
        private fun toHex(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). A value
                // below 16, such as 10, gives "a" and gets a leading zero, so a 20-byte SHA-1
                // digest always becomes 40 characters.
                val hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    sb.append("0")
                }
                sb.append(hex)
            }
            return sb.toString()
        }
    }
}
