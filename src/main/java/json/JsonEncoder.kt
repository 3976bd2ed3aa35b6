package json

import org.json.JSONObject

/** Writes a value as JSON through org.json: null, Booleans, numbers, Strings, Lists, arrays and Maps. */
class JsonEncoder {
    private var json: Any? = null

    fun write(value: Any?) {
        json = JSONObject.wrap(value)
    }

    fun build(): String = when (val value = json) {
        is String -> JSONObject.quote(value)
        is Number -> JSONObject.numberToString(value)
        else -> value.toString()
    }
}
