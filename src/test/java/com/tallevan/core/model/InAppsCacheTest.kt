/*
 * Runs InAppsCache.sync against a local catalog server that Catalog.serve starts, with the address
 * and credentials stored where App's client reads them. Each sync goes through runBlocking, so it
 * has finished before the assertions, and the server is stopped after each test.
 */
package com.tallevan.core.model

import android.content.Context
import catalog.CatalogServer
import com.tallevan.core.Catalog
import com.tallevan.core.TestApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The catalog sync's rules, against the stand-in, with App's HTTP client and stored config. */
@RunWith(RobolectricTestRunner::class)
class InAppsCacheTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: CatalogServer

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun theStoredCredentialsGoWithEachFetchAndAFailedFetchIsRetriedAtTheNextSync() {
        server = Catalog.serve(app, password = "wrong")
        // A rejected fetch gives an empty set and writes no in-apps.json.
        assertTrue(sync().isEmpty)
        assertFalse(File(app.filesDir, "in-apps.json").exists())
        app.getSharedPreferences("network_config", Context.MODE_PRIVATE).edit().putString("password", Catalog.PASSWORD).commit()
        val set = sync()
        assertEquals(listOf("Warm", "Cool"), set.data.backgrounds.map { it.name })
        assertEquals(listOf("Shapes", "Lines"), set.data.packs.map { it.name })
        assertTrue(set.containsPaidBackgrounds())
        assertEquals(1, server.catalogRequests)
    }

    @Test
    fun aNewProcessThatCannotFetchGetsTheCachedCatalog() {
        server = Catalog.serve(app)
        val fetched = sync()
        // newProcess clears the in-memory set and the fetch time, so this sync would fetch if it
        // could; with the server stopped it must return the copy the first sync wrote to disk, and
        // the request count stays at 1.
        TestApp.newProcess()
        server.stop()
        assertEquals(fetched, sync())
        assertEquals(1, server.catalogRequests)
    }

    private fun sync() = runBlocking { InAppsCache.instance.sync() }
}
