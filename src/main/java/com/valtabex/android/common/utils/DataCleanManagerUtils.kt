/*
 * Measures and empties the app's internal cache folder and, if present, its external one. Sizes
 * are added up recursively and shown in the largest unit that stays at 1 or more.
 */
package com.valtabex.android.common.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * 缓存大小与清理
 */
object DataCleanManagerUtils {
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        return formatSize(size.toDouble())
    }

    fun cleanAllCache(context: Context) {
        deleteContents(context.cacheDir)
        context.externalCacheDir?.let { deleteContents(it) }
    }

    /**
     * A folder that cannot be listed counts as 0 bytes.
     */
    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0 else file.length()

    private fun deleteContents(dir: File) {
        // Only the contents are deleted; the cache folders themselves remain.
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun formatSize(size: Double): String {
        val kb = size / 1024
        // Anything under 1024 bytes shows as "0K"; for example, 1536 bytes gives "1.50KB".
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
    }
}
