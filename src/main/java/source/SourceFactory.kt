package source

/** The data source factory that opens media with these request headers. */
class SourceFactory private constructor(@JvmField val headers: Map<String, String>) {
    companion object {
        @JvmStatic
        fun forHeaders(headers: Map<String, String>) = SourceFactory(headers)
    }
}
