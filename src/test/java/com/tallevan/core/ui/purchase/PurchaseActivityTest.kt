package com.tallevan.core.ui.purchase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.tallevan.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val billing = BillingManager.INSTANCE

    /** App is up: billing has connected and the stand-in has answered the price queries. */
    @Before
    fun appIsUp() = idle()

    /**
     * The stand-in's purchases, BillingManager's state and Timber's trees (App plants one per
     * start) are static: each test leaves them as a new process finds them.
     */
    @Test
    fun paywallShowsAutoScrollingPagesAndTheStorePricesWithTheYearPlanSelected() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        assertTrue(list.adapter!!.itemCount > 50)
        assertEquals(app.getString(R.string.purchase_main_title), activity.findViewById<TextView>(R.id.purchaseTitle).text)
        assertEquals("Special offer: \$29.99\n", activity.text(R.id.purchasePrice))
        assertEquals("Week: \$2.99", activity.text(R.id.purchasePriceMonth))
        assertEquals("Pro version: \$9.99", activity.text(R.id.purchasePricePro))
        assertEquals(drawable(R.drawable.ic_plan_checked), activity.findViewById<ImageView>(R.id.imageViewOne).drawable.constantState)
        assertEquals(drawable(R.drawable.ic_plan_unchecked), activity.findViewById<ImageView>(R.id.imageViewTwo).drawable.constantState)
        // The screen fades in, then the pages scroll by themselves.
        idleUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
        assertEquals(1f, (list.parent as View).alpha)
    }

    @Test
    fun aChosenPlanBuysThatProductAndUnpaidNothingUnlocks() {
        val activity = start()
        buy(activity, R.id.purchasePriceMonth)
        assertEquals(drawable(R.drawable.ic_plan_checked), activity.findViewById<ImageView>(R.id.imageViewTwo).drawable.constantState)
        assertFalse(activity.isFinishing)
        assertFalse(billing.isReady())
        // Only the week subscription is paid now: the pro plan's flow stays unpaid, the month plan's buys it.
        BillingClient.completePurchaseForTest(app.getString(R.string.product_week_subscription))
        buy(activity, R.id.purchasePricePro)
        assertFalse(activity.isFinishing)
        buy(activity, R.id.purchasePriceMonth)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCompletedPurchaseUnlocksAndReturnsOk() {
        val activity = start()
        BillingClient.completePurchaseForTest(app.getString(R.string.product_year_subscription))
        assertFalse(billing.isReady())
        activity.findViewById<View>(R.id.purchaseButton).performClick()
        idle()
        assertTrue(billing.isReady())
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun closeCancelsAndTheLinksOpenTheWebPages() {
        val activity = start()
        activity.findViewById<View>(R.id.labelFive).performClick()
        val privacy = shadowOf(activity).nextStartedActivity
        activity.findViewById<View>(R.id.labelSix).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals(Uri.parse("https://collage.appstudio.example/play_market_privacy/"), privacy.data)
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals(Uri.parse("https://collage.appstudio.example/play_market_terms/"), terms.data)
        activity.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aPurchaseWhileBillingIsDisconnectedIsReportedAndNothingIsLaunched() {
        val activity = start()
        val reports = mutableListOf<String?>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                reports += t?.message
            }
        }
        Timber.plant(tree)
        try {
            // Bought but not yet acknowledged: a launched flow would acknowledge it and unlock.
            BillingClient.completePurchaseForTest(app.getString(R.string.product_year_subscription))
            BillingManager.getBillingClient().disconnectForTest()
            activity.findViewById<View>(R.id.purchaseButton).performClick()
            idle()
        } finally {
            Timber.uproot(tree)
        }
        assertEquals(listOf("BillingManager is unavailable on purchase request"), reports)
        assertFalse(activity.isFinishing)
        assertFalse(billing.isReady())
    }

    @Test
    fun isReadyAnswersFromTheAcknowledgedPurchaseAndItsRestore() {
        assertFalse(billing.isReady())
        // A purchase that is not acknowledged yet is not restored on a new start.
        BillingClient.completePurchaseForTest(app.getString(R.string.sku_main_purchase))
        billing.init(app)
        idle()
        assertFalse(billing.isReady())
        buy(start(), R.id.purchasePricePro)
        assertTrue(billing.isReady())
        // After a restart, the restore finds the acknowledged purchase.
        BillingManager.setConnected(false)
        billing.init(app)
        idle()
        assertTrue(billing.isReady())
    }

    private fun start(): PurchaseActivity {
        val intent = Intent(app, PurchaseActivity::class.java)
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
        // The catalog sync runs on Dispatchers.IO before the views are bound.
        idleUntil { activity.findViewById<TextView>(R.id.purchaseTitle) != null }
        return activity
    }

    private fun buy(activity: Activity, plan: Int) {
        activity.findViewById<View>(plan).performClick()
        activity.findViewById<View>(R.id.purchaseButton).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun drawable(id: Int) = app.getDrawable(id)!!.constantState

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
