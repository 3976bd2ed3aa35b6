package text

import java.util.Locale

object Formats {
    /** String.format in a fixed locale, so digits and letters don't follow the device's. */
    @JvmStatic
    fun formatInvariant(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)
}
