// Stand-in for the image library's lifecycle interfaces, written from AppUtils' calls.
package com.bumptech.glide.manager

/** A lifecycle listener; b() tells it the lifecycle has started. */
interface i_2 {
    fun b()
}

/** A lifecycle that listeners join with e and leave with f. */
interface g_2 {
    fun e(listener: i_2)

    fun f(listener: i_2)
}

/** A listener with b(). */
interface h_2 {
    fun b()
}
