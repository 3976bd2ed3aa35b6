package server

import app.util.AppUtils
import java.net.Inet4Address
import java.net.NetworkInterface

/** The app's local server, as AppUtils reaches it. */
class Server private constructor() {

    class Loader {
        companion object {
            @JvmField
            val INSTANCE = Server()
        }
    }

    /** http://host:port, on 127.0.0.1 when local, else on this device's own network address. */
    fun getAddress(local: Boolean): String =
        "http://" + (if (local) "127.0.0.1" else deviceAddress()) + ":" + AppUtils.defaultPort

    private fun deviceAddress(): String {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
            for (address in networkInterface.inetAddresses) {
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address.hostAddress
                }
            }
        }
        return "127.0.0.1"
    }
}
