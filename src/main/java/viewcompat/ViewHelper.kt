/*
 * Reads a view's elevation through the view property added in API 21.
 */
package viewcompat

import android.view.View

object ViewHelper {
    object Api21 {
        @JvmStatic
        fun getElevation(view: View): Float = view.elevation
    }
}
