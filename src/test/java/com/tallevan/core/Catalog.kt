package com.tallevan.core

import android.content.Context
import catalog.CatalogServer

/** The catalog server stand-in (stubs/catalog) for the tests and the start command. */
object Catalog {
    const val USER = "collage-user"
    const val PASSWORD = "collage-password"

    /**
     * Starts a stand-in on a free loopback port and writes the stored config the app reads:
     * the credentials App's interceptor sends, and "server", where the catalog and images are fetched.
     */
    fun serve(context: Context, password: String = PASSWORD): CatalogServer {
        val server = CatalogServer(USER, PASSWORD).start(0)
        context.getSharedPreferences("network_config", Context.MODE_PRIVATE).edit()
            .putString("user", USER).putString("password", password).putString("server", server.url).commit()
        return server
    }
}
