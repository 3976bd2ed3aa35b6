// Stand-in for the image library's file and hash helpers, written from AppUtils' calls.
package com.bumptech.glide

import app.util.App
import java.io.File

object g_2 {
    /** The local file for a path or url, named by its last segment, in the app's cache folder. */
    @JvmStatic
    fun localFile(path: String): File = File(App.instance.cacheDir, path.substringAfterLast('/'))

    /** Copies from's bytes over to's. */
    @JvmStatic
    fun copy(from: File, to: File) {
        from.copyTo(to, overwrite = true)
    }

    /** Writes bytes as the file's whole content. */
    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray) {
        file.writeBytes(bytes)
    }

    /** The key's hash code, 0 for null, with its high bits folded into the low ones that choose a bucket. */
    @JvmStatic
    fun smearedHash(key: Any?): Int {
        val h = key?.hashCode() ?: 0
        return h xor (h ushr 16)
    }
}
