package com.tallevan.core

import android.content.Context
import android.os.Looper
import catalog.CatalogServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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

    /**
     * Stops the stand-in once the image loads still under way have ended: Picasso outlives the
     * test, and a batch of results it holds back would wait for this test's clock in the next one.
     */
    fun stop(server: CatalogServer) {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        server.stop()
    }
}
