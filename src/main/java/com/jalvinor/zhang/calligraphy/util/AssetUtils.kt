package com.jalvinor.zhang.calligraphy.util

import android.content.Context
import java.io.DataInputStream

/**
 * Facts about asset files.
 */
object AssetUtils {
    /**
     * The image type of the asset at path ("emoji/日常斗图/日常斗图_01"), read from its first bytes:
     * "png", "gif", "jpg" or "webp", or null when unknown or unreadable.
     */
    fun getExtension(context: Context, path: String): String? {
        val head = ByteArray(12)
        try {
            context.assets.open(path).use { DataInputStream(it).readFully(head) }
        } catch (e: Exception) {
            return null
        }
        fun starts(vararg bytes: Int) = bytes.indices.all { head[it] == bytes[it].toByte() }
        return when {
            starts(0x89, 0x50, 0x4E, 0x47) -> "png"
            starts(0x47, 0x49, 0x46, 0x38) -> "gif"
            starts(0xFF, 0xD8, 0xFF) -> "jpg"
            starts(0x52, 0x49, 0x46, 0x46) && String(head, 8, 4) == "WEBP" -> "webp"
            else -> null
        }
    }
}
