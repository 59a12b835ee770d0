package app.net.download

import android.content.Context
import android.net.ConnectivityManager

/** The device's network state. */
object NetworkStatus {
    /** Reads the platform's connectivity state once [init] has given it the app's context. */
    object Monitor {
        private var manager: ConnectivityManager? = null

        fun init(context: Context) {
            manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        /** True when the platform reports no connected network. */
        @Suppress("DEPRECATION")
        fun isOffline(): Boolean {
            // Before init there is no manager, and the device counts as online.
            val m = manager ?: return false
            // No active network gives null, which also counts as offline.
            return m.activeNetworkInfo?.isConnected != true
        }
    }
}
