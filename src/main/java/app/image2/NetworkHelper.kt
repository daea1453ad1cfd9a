package app.image2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Network state and the catalog server's credentials. The credentials are read from the stored
 * config (the "network_config" preferences, keys "user" and "password") on every call.
 */
object NetworkHelper {
    @JvmField
    val instance = this

    fun loadConfig(context: Context): Pair<String, String> {
        val config = context.getSharedPreferences("network_config", Context.MODE_PRIVATE)
        return Pair(config.getString("user", "")!!, config.getString("password", "")!!)
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
