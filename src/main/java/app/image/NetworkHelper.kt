package app.image

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Network state and the catalog server's credentials and address. Both are read from the stored
 * config (the "network_config" preferences, keys "user", "password" and "server") on every call.
 */
object NetworkHelper {
    @JvmField
    val instance = this

    fun loadConfig(context: Context): Pair<String, String> {
        val config = context.getSharedPreferences("network_config", Context.MODE_PRIVATE)
        return Pair(config.getString("user", "")!!, config.getString("password", "")!!)
    }

    /**
     * The url as given, or the same path and query on the stored config's "server" (a base URL such
     * as "http://127.0.0.1:8080") when one is set. The catalog URL and the image host go through here.
     */
    fun serverUrl(context: Context, url: String): String {
        val server = context.getSharedPreferences("network_config", Context.MODE_PRIVATE).getString("server", null)
        return if (server == null) url else server + "/" + url.substringAfter("://").substringAfter("/")
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
