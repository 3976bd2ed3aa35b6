/*
 * Builds calls for a URL on one shared OkHttp client, leaving the caller to run them.
 */
package net

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

object HttpClient {
    private val client = OkHttpClient()

    @JvmStatic
    fun newCall(url: String): Call = client.newCall(Request.Builder().url(url).build())
}
