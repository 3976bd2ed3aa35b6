package windowinsets

import android.view.WindowInsets

/** The window insets it stands for. */
class InsetsState(@JvmField val insets: WindowInsets?)
