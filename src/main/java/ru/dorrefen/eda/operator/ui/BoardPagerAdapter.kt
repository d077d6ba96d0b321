/*
 * Shows orders on three fixed pages (new, in work, history), each page holding its own inner list
 * of order rows. submitAll splits the incoming list into per-page partitions, keeps each page's
 * remembered row on the same order id, and rebinds every page. A bound page copies its partition
 * into its RowAdapter, which shows the rows newest-last-first, or shows an empty state with a
 * pulsing pair of rings when the partition has none. The holders array tracks which Page is bound
 * to which position, so only pages on screen are rendered.
 */
package ru.dorrefen.eda.operator.ui

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import ru.dorrefen.eda.operator.OrderClickListener
import ru.dorrefen.eda.operator.R
import ru.dorrefen.eda.operator.ViewAnimationListener
import ru.dorrefen.eda.operator.api.Order
import ru.dorrefen.eda.operator.store.Session

/**
 * Board of three pages, each a RecyclerView of order rows.
 */
class BoardPagerAdapter(
    private val onOpenOrder: (Order) -> Unit
) : RecyclerView.Adapter<BoardPagerAdapter.Page>() {

    // Pages: 0 = new, 1 = in work, 2 = history.
    private val partitions = listOf(mutableListOf<Order>(), mutableListOf(), mutableListOf())
    /**
     * Remembered row index per page, set by focusOrder and carried across submitAll by order id.
     */
    private val activeIndex = IntArray(3)

    // Pages currently bound to a holder — a bound page's content is
    // re-rendered from its partition on every bind.
    private val holders = arrayOfNulls<Page>(3)
    /**
     * Indexed by page position, so both lists must stay in the same order as partitions.
     */
    private val titles = listOf(R.string.empty_new, R.string.empty_work, R.string.empty_done)
    private val subtitles = listOf(R.string.empty_new_sub, R.string.empty_work_sub, R.string.empty_done_sub)

    /**
     * Pure split with no side effects. Page 1 takes orders that are not new and not done or
     * cancelled. Page 2 checks only the status, not isNew.
     */
    fun partition(orders: List<Order>): List<List<Order>> {
        val newOrders = orders.filter { it.isNew }
        val inWork = orders.filter { !it.isNew && it.status != "done" && it.status != "cancelled" }
        val history = orders.filter { it.status == "done" || it.status == "cancelled" }
        return listOf(newOrders, inWork, history)
    }

    /**
     * page must be 0..2, or the list lookup throws.
     */
    fun count(page: Int): Int = partitions[page].size

    /** Focus the page holding the order. Returns page, or -1 if none holds it. */
    fun focusOrder(orderId: Long): Int {
        // Pages are searched in order 0, 1, 2, so the first page holding the id wins.
        for (page in partitions.indices) {
            val i = partitions[page].indexOfFirst { it.id == orderId }
            if (i >= 0) {
                activeIndex[page] = i
                return page
            }
        }
        return -1
    }

    fun submitAll(orders: List<Order>) {
        val parts = partition(orders)
        for (page in parts.indices) {
            // Reads the id at the old index before the partition is replaced, because the index
            // alone would point at a different order afterwards.
            val prevId =
                activeIndex[page].takeIf { it in partitions[page].indices }
                    ?.let { partitions[page][it].id }
            partitions[page].clear()
            partitions[page].addAll(parts[page])
            // Example: if id 7 sat at index 2 and now sits at index 4, the index becomes 4. If id
            // 7 is gone, or the page was empty, the index becomes 0.
            activeIndex[page] =
                partitions[page].indexOfFirst { it.id == prevId }
                    .takeIf { prevId != null && it >= 0 } ?: 0
        }
        // Rebinds all three pages, and each bind re-renders from the partitions just filled.
        notifyDataSetChanged()
    }

    /** Render one page's current partition into its bound list + state. */
    private fun render(position: Int) {
        // An unbound page is skipped. Its data is rendered when onBindViewHolder runs for it.
        val page = holders[position] ?: return
        val items = partitions[position]
        page.setEmpty(items.isEmpty())
        page.rowAdapter.submit(items)
    }

    override fun getItemCount(): Int = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Page {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.page_orders, parent, false)
        val page = Page(v)
        page.list.apply {
            val manager = LinearLayoutManager(parent.context)
            manager.recycleChildrenOnDetach = true
            layoutManager = manager
            adapter = page.rowAdapter
        }
        // Each page's rows forward a tap to the board's single onOpenOrder callback.
        page.rowAdapter.onOpen = { onOpenOrder(it) }
        return page
    }

    override fun onBindViewHolder(holder: Page, position: Int) {
        // Must run before render, which looks the holder up here.
        holders[position] = holder
        holder.emptyText.setText(titles[position])
        holder.emptySub.setText(subtitles[position])
        render(position)
    }

    override fun onViewRecycled(holder: Page) {
        // Clears by identity, so a stale slot can't keep rendering into a holder that was reused
        // for another position.
        for (i in holders.indices) if (holders[i] === holder) holders[i] = null
        // Stops the infinite animators so a recycled page does not keep animating.
        holder.stopPulse()
        super.onViewRecycled(holder)
    }

    class Page(view: View) : RecyclerView.ViewHolder(view) {
        val list: RecyclerView = view.findViewById(R.id.page_list)
        val rowAdapter = RowAdapter()
        val emptyText: TextView = view.findViewById(R.id.page_empty_text)
        val emptySub: TextView = view.findViewById(R.id.page_empty_sub)

        private val emptyBox: View = view.findViewById(R.id.page_empty)
        private val ringOuter: View = view.findViewById(R.id.empty_ring_outer)
        private val ringInner: View = view.findViewById(R.id.empty_ring_inner)
        /**
         * Empty whenever no pulse is running. startPulse uses that to avoid starting duplicates.
         */
        private var animators = emptyList<ValueAnimator>()

        /**
         * Empty state, shown only while there are no rows. The pulse runs
         * as long as the page stays empty; it stops as a row arrives.
         */
        fun setEmpty(empty: Boolean) {
            emptyBox.visibility = if (empty) View.VISIBLE else View.GONE
            list.visibility = if (empty) View.GONE else View.VISIBLE
            if (empty) startPulse() else stopPulse()
        }

        /** Pulse on the two rings, staggered — only while this page is
         * empty (scale 0.55→1, alpha = 1.35-scale). */
        private fun startPulse() {
            // setEmpty(true) runs on every render of an empty page, so without this guard each
            // render would stack another pair of infinite animators.
            if (animators.isNotEmpty()) return
            animators = listOf(ringOuter, ringInner).mapIndexed { i, ring ->
                ValueAnimator.ofFloat(0.55f, 1f).apply {
                    duration = 1100L
                    // The outer ring starts at once, and the inner ring starts 250 ms later.
                    startDelay = i * 250L
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = DecelerateInterpolator()
                    addUpdateListener(ViewAnimationListener(ring, 1))
                    start()
                }
            }
        }

        fun stopPulse() {
            animators.forEach { it.cancel() }
            // Clearing the list lets a later startPulse create fresh animators.
            animators = emptyList()
            // Puts both rings back to scale 1 and alpha 1, whatever frame the pulse stopped on.
            for (ring in listOf(ringOuter, ringInner)) {
                // Cancel any running view property animation and reset the ring.
                ring.animate().cancel()
                ring.scaleX = 1f
                ring.scaleY = 1f
                ring.alpha = 1f
            }
        }

        companion object {
            @JvmStatic
            fun applyPulse(ring: View, animator: ValueAnimator) {
                val scale = animator.animatedValue as Float
                ring.scaleX = scale
                ring.scaleY = scale
                // Example: scale 0.55 gives alpha 0.8, and scale 1 gives alpha 0.35, so the ring
                // fades as it grows.
                ring.alpha = 1f - scale + 0.35f
            }
        }
    }

    class RowAdapter : RecyclerView.Adapter<RowAdapter.Row>() {

        val orders = ArrayList<Order>()
        var onOpen: ((Order) -> Unit)? = null

        fun formatElapsed(ctx: Context, minutes: Int): String {
            // Example: 1500 min gives 1 day. 90 min gives 1 hour. 45 min gives 45 min. Only the
            // largest nonzero unit is shown.
            val days = minutes / 1440
            val hours = (minutes % 1440) / 60
            return when {
                days > 0 -> ctx.getString(R.string.elapsed_days, days)
                hours > 0 -> ctx.getString(R.string.elapsed_hours, hours)
                else -> ctx.getString(R.string.elapsed_min, minutes)
            }
        }

        fun money(total: String): String {
            // A blank total shows as 0. Any other non-numeric text makes BigDecimal throw
            // NumberFormatException.
            val value = total.ifBlank { "0" }
            // Keeps up to two decimals and groups thousands with Russian symbols. Example:
            // "1234.5" becomes 1 234,5 followed by the ruble sign.
            return DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru")))
                .format(BigDecimal(value)) + " ₽"
        }

        fun submit(items: List<Order>) {
            orders.clear()
            // Shows the list reversed, so the partition's last order is the top row.
            orders.addAll(items.asReversed())
            notifyDataSetChanged()
        }

        override fun getItemCount() = orders.size

        override fun onCreateViewHolder(parent: ViewGroup, vt: Int): Row {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_row, parent, false)
            return Row(v)
        }

        override fun onBindViewHolder(holder: Row, position: Int) {
            val o = orders[position]
            val ctx = holder.itemView.context
            holder.number.text = ctx.getString(R.string.order_number, o.displayNumber)
            if (o.createdDisplay.isBlank()) {
                holder.created.visibility = View.GONE
            } else {
                holder.created.visibility = View.VISIBLE
                holder.created.text = ctx.getString(R.string.created_at, o.createdDisplay)
            }

            // A new order that Session reports as confirmed shows the confirmed label. Otherwise
            // the display status is shown, falling back to the raw status code when it is blank.
            holder.status.text = if (o.isNew && Session.isConfirmed(ctx, o.id)) {
                ctx.getString(R.string.status_confirmed)
            } else {
                o.statusDisplay.ifBlank { o.status }
            }

            holder.timer.text = formatElapsed(ctx, o.elapsedMin)
            holder.total.text = money(o.total)

            // Every field and the background are set on every bind, because recycled rows keep
            // whatever the previous order left behind.
            holder.itemView.setBackgroundResource(R.drawable.bg_row_normal)
            holder.itemView.setOnClickListener(OrderClickListener(this, o, 3))
        }

        companion object {
            @JvmStatic
            fun onRowClick(adapter: RowAdapter, o: Order, view: View) {
                // Gives haptic feedback through Haptics.tick, then opens the order. If onOpen is
                // unset, only the feedback happens.
                Haptics.tick(view); adapter.onOpen?.invoke(o)
            }
        }

        inner class Row(view: View) : RecyclerView.ViewHolder(view) {
            val number: TextView = view.findViewById(R.id.row_number)
            val created: TextView = view.findViewById(R.id.row_created)
            val status: TextView = view.findViewById(R.id.row_status)
            val total: TextView = view.findViewById(R.id.row_total)
            val timer: TextView = view.findViewById(R.id.row_timer)
        }
    }
}
