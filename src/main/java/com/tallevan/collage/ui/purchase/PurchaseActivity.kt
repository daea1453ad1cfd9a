/*
 * Shows an upgrade screen: a list of four feature items, a price label that starts a purchase
 * through the shared PurchaseChecker, and a close button. onCreate registers the purchase
 * listener, builds the items, moves the item named by the intent extra to the front, hides the
 * container and then wires the views. The adapter is attached in a post so the buy button's
 * measured height can pad the list. The first useful onListReady call fades the screen in and
 * later scrolls the list. The caller gets RESULT_OK after a purchase or RESULT_CANCELED on close.
 */
package com.tallevan.collage.ui.purchase

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tallevan.collage.R
import com.tallevan.collage.ViewIds
import com.tallevan.collage.display.billing.PurchaseChecker
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.h
import java.util.Collections
import java.util.HashMap

class PurchaseActivity : AppCompatActivity(), PurchaseViewHolder.OnListReadyListener {

    /**
     * List order is the order handed to the adapter; swapFirstTo may reorder it before the adapter
     * is built in the posted block.
     */
    private val items: MutableList<PurchaseItem> = mutableListOf()
    private lateinit var layoutManager: PurchaseLayoutManager
    /**
     * Created on the first findCachedView call and filled with findViewById results, nulls
     * included.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private lateinit var billingManager: PurchaseChecker
    /**
     * Set once the fade-in starts, so onListReady runs its animation at most once per activity
     * instance.
     */
    private var animated = false
    /**
     * Fixed at true, so onListReady never calls layoutManager.b and scrolls to the adapter's a()
     * value instead of 0.
     */
    private val scrollToLast = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        initBilling()

        // The default of 0 makes swapFirstTo swap index 0 with itself, keeping the built order.
        val firstItem = intent.getIntExtra(PURCHASE_LIST_ITEMS_ORDER_EXTRA, 0)
        initItems()
        swapFirstTo(firstItem)
        (findCachedView(ViewIds.purchase_container) as ConstraintLayout).alpha = 0f
        setupViews()
    }

    private fun initBilling() {
        // The !! throws if no checker instance is available at this point.
        billingManager = PurchaseChecker.getInstance()!!
        billingManager.setPurchaseListener(object : PurchaseChecker.PurchaseListener {
            override fun onPurchased() {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initItems() {
        items.add(
            PurchaseItem(
                R.raw.purchase_layers,
                intArrayOf(),
                R.drawable.ic_purchase_layers,
                R.string.purchase_packs_text,
                3
            )
        )
        items.add(
            PurchaseItem(
                R.raw.purchase_lasso,
                intArrayOf(),
                R.drawable.ic_purchase_lasso,
                R.string.purchase_own_content_text,
                3
            )
        )
        // The only item built with a non-empty resource array and 0 as its last argument; the
        // other three pass 3.
        items.add(
            PurchaseItem(
                R.raw.purchase_watermark_background,
                intArrayOf(R.raw.purchase_watermark, R.drawable.empty),
                R.drawable.ic_purchase_remove_logo,
                R.string.purchase_watermark_text,
                0
            )
        )
        items.add(
            PurchaseItem(
                R.raw.purchase_backgrounds,
                intArrayOf(),
                R.drawable.ic_purchase_backgrounds,
                R.string.purchase_backgrounds,
                3
            )
        )
    }

    private fun setupViews() {
        (findCachedView(ViewIds.purchase_price) as AppCompatTextView).setOnClickListener {
            billingManager.purchase(this)
        }

        (findCachedView(ViewIds.purchase_price) as AppCompatTextView).text = billingManager.getPriceText()
        (findCachedView(ViewIds.purchase_list) as RecyclerView).setHasFixedSize(true)
        layoutManager = PurchaseLayoutManager(
            this,
            3000f
        )
        (findCachedView(ViewIds.purchase_list) as RecyclerView).layoutManager = layoutManager
        (findCachedView(ViewIds.purchase_list) as RecyclerView).post {
            (findCachedView(ViewIds.purchase_list) as RecyclerView).adapter = PurchaseAdapter(
                items,
                ((findCachedView(ViewIds.button_buy) as BlurView).height + resources.getDimension(
                    R.dimen.purchase_item_bottom_margin
                )).toInt()
            )
        }

        (findCachedView(ViewIds.button_purchase_close) as ImageButton).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        (findCachedView(ViewIds.button_buy) as BlurView)
            .a(findCachedView(ViewIds.purchase_list) as RecyclerView)
            .a((findCachedView(ViewIds.purchase_list) as RecyclerView).background)
            .a(Color.parseColor("#99000000"))
            .a(h(this))
    }

    override fun onListReady(position: Int) {
        if (animated) {
            return
        }
        // Returns early while n() is true; a later onListReady call can still start the animation
        // because animated is still false.
        if ((findCachedView(ViewIds.purchase_list) as RecyclerView).n()) {
            return
        }

        if (!scrollToLast)
            layoutManager.b(true)

        // Set before animating so further calls during the 1000 ms fade return at once.
        animated = true
        (findCachedView(ViewIds.purchase_container) as ConstraintLayout)
            .animate()
            .alpha(1f)
            .setDuration(1000)
            .withEndAction {
                (findCachedView(ViewIds.purchase_list) as RecyclerView).postDelayed({
                    (findCachedView(ViewIds.purchase_list) as RecyclerView).i(
                        if (scrollToLast) (findCachedView(ViewIds.purchase_list) as RecyclerView).adapter!!.a() else 0
                    )
                }, 2500)
            }
            .start()
    }

    /**
     * Every caller casts the result directly, so an id missing from the layout throws at the cast.
     * A cached null is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache =
            hashMapOf()
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroy() {
        // Detaches the anonymous listener, which refers to this activity, from the shared checker.
        billingManager.setPurchaseListener(null)
        super.onDestroy()
    }

    override fun onResume() {
        // Reapplied on every resume so full-screen, hidden-navigation mode returns when the
        // activity comes back to the foreground.
        window
            .decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        super.onResume()
    }

    private fun swapFirstTo(i: Int) {
        // For example, extra 2 gives watermark, lasso, layers, backgrounds; 4 or more leaves the
        // order unchanged.
        if (i > items.size - 1)
            return
        Collections.swap(items, 0, i)
    }

    companion object {
        const val PURCHASE_LIST_ITEMS_ORDER_EXTRA = "com.tallevan.collage.ui.purchase.purchase_list_items_order"
    }
}
