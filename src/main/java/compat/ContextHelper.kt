/*
 * Asks the platform whether the current process and user hold a permission, going through the
 * given Context.
 */
package compat

import android.content.Context
import android.os.Process

object ContextHelper {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
