// Stand-in for the image library's listener interface that AppUtils implements, written from its calls.
package com.bumptech.glide.manager

/** A listener with b(). */
interface h_2 {
    fun b()
}
