/*
 * Shows a paywall screen: a blurred, auto-scrolling list of feature cards chosen by the app name,
 * three price options, and buttons that start a purchase or close the screen. onCreate waits for
 * the in-app cache to sync, fills the items map, moves the card named by the intent extra to the
 * front, and then binds the views. That order matters because both the swap and the adapter read
 * the map. The shared billing singleton closes the activity with RESULT_OK through a listener that
 * is set when the activity is constructed and cleared in onDestroy. The layout manager calls
 * onLayoutReady, which fades the content in once and then schedules a scroll.
 */
package com.tallevan.core.ui.purchase

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import com.tallevan.core.model.InAppsCache
import com.tallevan.core.model.InAppsSet
import app.ui.binding.BlurListBinding
import eightbitlab.com.blurview.RenderScriptBlur
import app.image.WindowViewUtils
import imageloader.R
import kotlinx.coroutines.launch
import purchase.OnLayoutReadyListener
import purchase.PurchaseItem
import purchase.PurchaseItemsAdapter

class PurchaseActivity : AppCompatActivity(), OnLayoutReadyListener {

  private var animationStarted = false

  private lateinit var binding: BlurListBinding

  /**
   * The listener is installed when this activity is constructed, so a completed purchase on the
   * shared manager sets RESULT_OK and closes this screen.
   */
  private val purchaseManager = BillingManager.INSTANCE.also { manager ->
    manager.setListener {
      setResult(RESULT_OK)
      finish()
    }
  }
  /**
   * The display order is the order in which keys were first inserted, so reassigning an existing
   * key in swapItems changes the card in that slot but not the slot's position.
   */
  private val items = LinkedHashMap<Int, PurchaseItem>(4)
  private val layoutManager by lazy {
    PurchaseLayoutManager(this, 2000F)
  }
  /**
   * This is lazy so the resource is read after the activity has a context, not during field
   * initialization.
   */
  private val appName by lazy { resources.getString(R.string.app_name) }
  private val autoScroll = true
  private var initialized = true
  /**
   * Holds "year", "month" or "pro". The purchase button sends anything other than the first two to
   * the main purchase.
   */
  private var selectedPlan: String = "year"

  /**
   * Keys 0 and 3 are always filled, so the list is never empty. Text or DADA builds add keys 1 and
   * 2. TATTOO or LittleTattoo builds add 7, 5 and 6 in that order, giving a display order of 0, 3,
   * 7, 5, 6.
   */
  private fun populateItems() {
    items[0] = PurchaseItem(
      imageRes = R.raw.purchase_main,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_main_title,
      descriptionRes = R.string.purchase_main_description,
      spacing = 3
    )

    if (appName == "Text" || appName == "DADA") items[1] = PurchaseItem(
      imageRes = R.raw.purchase_text_first,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_text_first_title,
      descriptionRes = R.string.purchase_text_first_description,
      spacing = 3
    )
    if (appName == "Text" || appName == "DADA") items[2] = PurchaseItem(
      imageRes = R.raw.purchase_text_second,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_text_second_title,
      descriptionRes = R.string.purchase_text_second_description,
      spacing = 3
    )
    items[3] = PurchaseItem(
      imageRes = R.raw.purchase_common,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_common_title,
      descriptionRes = R.string.purchase_common_description,
      spacing = 3
    )
    if (appName == "TATTOO" || appName == "LittleTattoo") items[7] = PurchaseItem(
      imageRes = R.raw.purchase_tattoo_first,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_tattoo_first_title,
      descriptionRes = R.string.purchase_tattoo_first_description,
      spacing = 3
    )
    if (appName == "TATTOO" || appName == "LittleTattoo") items[5] = PurchaseItem(
      imageRes = R.raw.purchase_tattoo_second,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_tattoo_second_title,
      descriptionRes = R.string.purchase_tattoo_second_description,
      spacing = 3
    )
    if (appName == "TATTOO" || appName == "LittleTattoo") items[6] = PurchaseItem(
      imageRes = R.raw.purchase_tattoo_third,
      freeRes = intArrayOf(),
      titleRes = R.string.purchase_tattoo_third_title,
      descriptionRes = R.string.purchase_tattoo_third_description,
      spacing = 3
    )
  }

  // Swaps the item stored under key 0 with the one stored under firstElement
  private fun swapItems(firstElement: Int) {
    // Returns without change when the build has no item under firstElement.
    if (firstElement !in items) return
    // Example: in a TATTOO build with firstElement 7, the first tattoo card takes the first slot
    // and the main card moves to the third slot.
    val zero = items[0]!!
    items[0] = items[firstElement]!!
    items[firstElement] = zero
  }

  private fun bindViews() {
    binding.purchasePrice.text = purchaseManager.specialOfferText
    binding.purchasePrice.setOnClickListener { selectPlan(binding.purchasePrice) }
    binding.footerTwo.text = purchaseManager.yearPerWeekText
    binding.purchasePriceMonth.text = purchaseManager.weeklyText
    binding.purchasePriceMonth.setOnClickListener { selectPlan(binding.purchasePriceMonth) }
    binding.purchasePricePro.text = purchaseManager.proVersionText
    binding.purchasePricePro.setOnClickListener { selectPlan(binding.purchasePricePro) }
    binding.labelFive.setOnClickListener { openPrivacyPolicy() }
    binding.labelSix.setOnClickListener { openTerms() }

    binding.listView.setHasFixedSize(true)

    // set layout manager
    binding.listView.layoutManager = layoutManager

    // Posting defers the adapter until the list is attached. The padded copy gives the view many
    // more rows than there are distinct cards.
    binding.listView.post {
      val items = padItems(this@PurchaseActivity.items.values.toMutableList())
      binding.listView.adapter = PurchaseItemsAdapter(items)
    }

    binding.purchaseButton.setOnClickListener {
      when (selectedPlan) {
        "year"  -> purchaseManager.launchYearlySubscription(this)
        "month" -> purchaseManager.launchWeeklySubscription(this)
        else    -> purchaseManager.launchMainPurchase(this)
      }
    }

    // Closing by hand reports RESULT_CANCELED, unlike the billing listener, which reports
    // RESULT_OK.
    binding.actionButton.setOnClickListener {
      setResult(RESULT_CANCELED)
      finish()
    }

    // blur the list view
    binding.blurView
      .setupWith(binding.listView)
      .setFrameClearDrawable(binding.listView.background)
      .setOverlayColor(Color.parseColor("#99000000"))
      .setBlurAlgorithm(RenderScriptBlur(this))
  }

  private fun scheduleScrollToLast() {
    binding.listView.postDelayed({
      scrollToLastItem()
    }, 2000L)
  }

  /**
   * autoScroll is fixed at true, so the target is the position equal to the adapter's item count,
   * not 0.
   */
  private fun scrollToLastItem() = binding.listView.smoothScrollToPosition(
    if (autoScroll) binding.listView.adapter!!.itemCount else 0
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = BlurListBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // The default of 0 leaves the order unchanged, because swapItems then swaps key 0 with itself.
    val firstElementPosition =
      intent.getIntExtra("extra_purchase_first_element_position", 0)
    // populateItems must run before swapItems and bindViews, since both read the map it fills.
    lifecycleScope.launch {
      val set = InAppsCache.instance.sync()
      populateItems()
      onInAppsSet(set)
      swapItems(firstElementPosition)
      bindViews()
    }
  }

  private fun onInAppsSet(set: InAppsSet) = Unit

  override fun onDestroy() {
    // Clears the singleton's listener so a later purchase result cannot call finish on this
    // destroyed activity.
    purchaseManager.setListener(null)
    super.onDestroy()
  }

  /**
   * Each branch highlights the tapped price, checks the matching icon and clears the other two, so
   * exactly one plan appears selected. Any other view changes nothing.
   */
  private fun selectPlan(view: AppCompatTextView) {
    if (view == binding.purchasePrice) {
      binding.purchasePrice.setBackgroundResource(R.drawable.purchase_price_selected_background)
      binding.purchasePriceMonth.setBackgroundResource(R.drawable.purchase_price_background)
      binding.purchasePricePro.setBackgroundResource(R.drawable.purchase_price_background)
      binding.imageViewOne.setImageResource(R.drawable.ic_plan_checked)
      binding.imageViewTwo.setImageResource(R.drawable.ic_plan_unchecked)
      binding.imageViewThree.setImageResource(R.drawable.ic_plan_unchecked)
      selectedPlan = "year"
    } else if (view == binding.purchasePriceMonth) {
      binding.purchasePrice.setBackgroundResource(R.drawable.purchase_price_background)
      binding.purchasePriceMonth.setBackgroundResource(R.drawable.purchase_price_selected_background)
      binding.purchasePricePro.setBackgroundResource(R.drawable.purchase_price_background)
      binding.imageViewOne.setImageResource(R.drawable.ic_plan_unchecked)
      binding.imageViewTwo.setImageResource(R.drawable.ic_plan_checked)
      binding.imageViewThree.setImageResource(R.drawable.ic_plan_unchecked)
      selectedPlan = "month"
    } else if (view == binding.purchasePricePro) {
      binding.purchasePrice.setBackgroundResource(R.drawable.purchase_price_background)
      binding.purchasePriceMonth.setBackgroundResource(R.drawable.purchase_price_background)
      binding.purchasePricePro.setBackgroundResource(R.drawable.purchase_price_selected_background)
      binding.imageViewOne.setImageResource(R.drawable.ic_plan_unchecked)
      binding.imageViewTwo.setImageResource(R.drawable.ic_plan_unchecked)
      binding.imageViewThree.setImageResource(R.drawable.ic_plan_checked)
      selectedPlan = "pro"
    }
  }

  override fun onResume() {
    WindowViewUtils.hideSystemBars(this)
    super.onResume()
  }

  /**
   * The fade runs only once. A call made while the list is still animating returns without setting
   * animationStarted, so a later callback can start it.
   */
  override fun onLayoutReady(itemId: Int) {
    if (!animationStarted) {
      if (binding.listView.isAnimating) {
        return
      }
      if (!autoScroll) {
        layoutManager.setScrollingEnabled(true)
      }
      animationStarted = true

      // Animate the view
      binding.contentLayout.animate()
        .alpha(1f)
        .setDuration(100)
        .withEndAction {
          // The scroll begins 2000 ms after this 100 ms fade ends.
          scheduleScrollToLast()
        }
        .start()
    }
  }

  /**
   * Opens the privacy page in a browser. The host's subdomain comes from the website_subdomain
   * string resource.
   */
  fun openPrivacyPolicy() {
    startActivity(
      Intent(
        Intent.ACTION_VIEW,
        Uri.parse(
          "https://${
            getString(R.string.website_subdomain)
          }.appstudio.example/play_market_privacy/"
        )
      )
    )
  }

  /**
   * Opens the terms page in the same way, using the same subdomain resource.
   */
  fun openTerms() {
    startActivity(
      Intent(
        Intent.ACTION_VIEW,
        Uri.parse(
          "https://${
            getString(R.string.website_subdomain)
          }.appstudio.example/play_market_terms/"
        )
      )
    )
  }

  // Repeats dataList until the copy holds more than 50 items
  fun padItems(dataList: List<PurchaseItem>): List<PurchaseItem> {
    // Example: a two-card list grows 2, 4, …, 52, a four-card list stops at 52, and the five cards
    // of a tattoo build grow to 55.
    val dataCopy = dataList.toMutableList()
    while (dataCopy.size <= 50) {
      dataCopy.addAll(dataList)
    }
    return dataCopy
  }

  companion object
}
