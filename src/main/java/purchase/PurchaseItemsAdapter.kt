package purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imageloader.R

/**
 * Shows the paywall pages, one page per item, each as wide as the list. When a page has been
 * laid out, the list's context is told, if it is an OnLayoutReadyListener.
 */
class PurchaseItemsAdapter(private val items: List<PurchaseItem>) :
    RecyclerView.Adapter<PurchaseItemsAdapter.PageViewHolder>() {

    private var listener: OnLayoutReadyListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        listener = recyclerView.context as? OnLayoutReadyListener
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        listener = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.purchase_item, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val item = items[position]
        holder.image.setImageResource(item.imageRes)
        holder.title.setText(item.titleRes)
        holder.description.setText(item.descriptionRes)
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.marginEnd = (item.spacing * holder.itemView.resources.displayMetrics.density).toInt()
        holder.itemView.layoutParams = params
        // Posted, so it runs after the layout pass that places the page.
        holder.itemView.post { listener?.onLayoutReady(holder.bindingAdapterPosition) }
    }

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.purchaseImage)
        val title: TextView = view.findViewById(R.id.purchaseTitle)
        val description: TextView = view.findViewById(R.id.purchaseDescription)
    }
}
