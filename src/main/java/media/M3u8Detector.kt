package media

import android.net.Uri

object M3u8Detector {
    /** The parts of uri, its path or a query value, that name an m3u8 playlist, in any case. */
    @JvmStatic
    fun detect(uri: Uri): List<String> {
        val parts = ArrayList<String>()
        uri.path?.let { parts.add(it) }
        for (name in uri.queryParameterNames) {
            parts.addAll(uri.getQueryParameters(name))
        }
        return parts.filter { it.contains("m3u8", ignoreCase = true) }
    }
}
