package purchase

/**
 * One page of the paywall: an image from res/raw with a title and a description (string ids).
 * spacing is the gap, in dp, after the page. freeRes lists what stays free on the page; every
 * page passes none, and the adapter does not show it.
 */
data class PurchaseItem(
    val imageRes: Int,
    val freeRes: IntArray,
    val titleRes: Int,
    val descriptionRes: Int,
    val spacing: Int
)
