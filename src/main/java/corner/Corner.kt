package corner

import android.net.Uri

/** The base of a shape's corner kinds. */
abstract class Corner {
    companion object {
        @JvmStatic
        fun toUri(url: String): Uri = Uri.parse(url)
    }
}
