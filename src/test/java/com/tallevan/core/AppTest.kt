/*
 * Checks what App's onCreate, run by Robolectric before the test, leaves behind: the crash
 * handler, the two fonts, a ready billing client and exactly one release log tree.
 */
package com.tallevan.core

import app.billing.BillingManager
import app.image.FontRegistry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun onCreateWiresTheAppServices() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // Lets startup work posted to the main looper finish before the checks.
        ShadowLooper.idleMainLooper()
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CustomizedExceptionHandler)
        assertArrayEquals(arrayOf("Sans", "Serif"), FontRegistry.instance.fontNames)
        assertTrue(BillingManager.getBillingClient().isReady)
        assertEquals(listOf(ReleaseLogTree::class.java), Timber.forest().map { it.javaClass })
    }
}
