/*
 * Receives window insets with a view's initial padding and returns the insets to pass on.
 */
package insets

import padding.PaddingState
import windowinsets.InsetsState

interface InsetsListener {
    fun onApplyInsets(windowInsetsCompat: InsetsState, initialPadding: PaddingState): InsetsState
}
