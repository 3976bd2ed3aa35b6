package app.util

import android.app.Application

/** The app's start: keeps the application so that settings and local files reach a Context. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set
    }
}
