/*
 * Shows one order taken from the launching intent, fills the views with it, and keeps it current
 * by polling the board every REFRESH_MS on a single background thread. Fresh copies come back
 * through runOnUiThread to onFreshOrder, which replaces the shared order field, rebinds and
 * flashes the screen when the status changed. Button clicks reach the companion's static handlers,
 * which call confirmCancel or performAction; a finished action queues another board reload.
 * onCreate must read the extra and look up every view before the first bind. onPause stops the
 * refresh loop, and onDestroy shuts down the worker, which loadBoard checks before queueing work.
 */
package ru.dorrefen.eda.operator

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.dorrefen.eda.operator.api.ApiClient
import ru.dorrefen.eda.operator.api.Order
import ru.dorrefen.eda.operator.api.OrderItem
import ru.dorrefen.eda.operator.store.Session
import ru.dorrefen.eda.operator.ui.Haptics
import ru.dorrefen.eda.operator.ui.applySystemBarInsets

/**
 * Экран деталей заказа: список позиций, адрес с подсказками (подъезд/этаж/квартира/домофон/
 * комментарий курьеру), ожидаемое время, капсула ожидания и бар действий (Позвонить ·
 * Ещё · основное действие). Каждые 5 с заказ подтягивается из борда и перерисовывается;
 * при смене статуса экран коротко мигает.
 */
class OrderDetailsActivity : AppCompatActivity() {

    /**
     * These are looked up once in onCreate; any bind before those lookups would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var title: TextView
    private lateinit var statusChip: TextView
    private lateinit var waitingChip: TextView
    private lateinit var meta: TextView
    private lateinit var itemsBox: LinearLayout
    private lateinit var addressRow: View
    private lateinit var address: TextView
    private lateinit var customer: TextView
    private lateinit var comment: TextView
    private lateinit var payment: TextView
    private lateinit var paymentMethod: TextView
    private lateinit var paidChip: TextView
    private lateinit var payWarning: TextView
    private lateinit var eta: TextView
    private lateinit var addressExtra: TextView
    private lateinit var wishesBox: View
    private lateinit var wishesList: LinearLayout
    // блок разбивки цены
    private lateinit var priceBox: LinearLayout
    private lateinit var priceSubtotal: TextView
    private lateinit var priceDiscountRow: View
    private lateinit var priceDiscountVal: TextView
    private lateinit var pricePointsRow: View
    private lateinit var pricePointsVal: TextView
    private lateinit var priceDeliveryVal: TextView
    private lateinit var btnCall: View
    private lateinit var btnMore: ImageButton
    private lateinit var btnPrimary: Button
    private lateinit var actionsBar: LinearLayout

    /**
     * Runs poll and orderAction calls one at a time, in submission order, so a reload queued after
     * an action runs only once that action has returned.
     */
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Main-looper handler that carries the self-reposting refresh runnable; onPause clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The order currently on screen; each fresh copy from the board replaces it, and its id is the
     * key for finding that copy.
     */
    private var order: Order? = null
    private var knownStatus: String? = null
    /**
     * Kept so that a new flash can cancel one that is still running.
     */
    private var flashAnimator: ValueAnimator? = null

    /**
     * Can be null; every caller then returns without doing anything.
     */
    private fun client(): ApiClient? = Session.client(this, BuildConfig.VERSION_NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed overload; older versions cast the untyped result with
        // as?, so an extra of another type becomes null.
        order = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra(EXTRA_ORDER, Order::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_ORDER) as? Order
        }
        // Finishing before any view lookup means bind never runs against uninitialized fields.
        if (order == null) { finish(); return }
        setContentView(R.layout.activity_order_details)
        // edge-to-edge + сдвиг под status/nav bar.
        findViewById<View>(android.R.id.content).applySystemBarInsets()

        title = findViewById(R.id.title)
        statusChip = findViewById(R.id.status)
        waitingChip = findViewById(R.id.waiting_chip)
        meta = findViewById(R.id.meta)
        itemsBox = findViewById(R.id.items_box)
        addressRow = findViewById(R.id.address_row)
        address = findViewById(R.id.address)
        customer = findViewById(R.id.customer)
        comment = findViewById(R.id.comment)
        payment = findViewById(R.id.payment)
        paymentMethod = findViewById(R.id.payment_method)
        paidChip = findViewById(R.id.paid_chip)
        payWarning = findViewById(R.id.pay_warning)
        eta = findViewById(R.id.eta)
        addressExtra = findViewById(R.id.address_extra)
        wishesBox = findViewById(R.id.wishes_box)
        wishesList = findViewById(R.id.wishes_list)
        priceBox = findViewById(R.id.price_box)
        priceSubtotal = findViewById(R.id.price_subtotal)
        priceDiscountRow = findViewById(R.id.price_discount_row)
        priceDiscountVal = findViewById(R.id.price_discount_val)
        pricePointsRow = findViewById(R.id.price_points_row)
        pricePointsVal = findViewById(R.id.price_points_val)
        priceDeliveryVal = findViewById(R.id.price_delivery_val)
        btnCall = findViewById(R.id.btn_call)
        btnMore = findViewById(R.id.btn_more)
        btnPrimary = findViewById(R.id.btn_primary_action)
        actionsBar = findViewById(R.id.details_actions)

        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // The first render uses the copy from the intent, before any network data arrives.
        bind(order!!)
        scheduleRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads at once on return to the screen instead of waiting for the next tick.
        loadBoard()
        scheduleRefresh()
    }

    override fun onPause() {
        // The null token removes every pending callback and message, including the reposting
        // refresh runnable, so polling stops while paused.
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onDestroy() {
        // shutdown lets queued tasks finish but rejects new ones; loadBoard checks isShutdown so
        // that it does not submit to a closed executor.
        worker.shutdown()
        super.onDestroy()
    }

    /** Пришёл свежий заказ: перерисовка, а при смене статуса — вспышка экрана. */
    private fun onFreshOrder(fresh: Order) {
        // Compared before the overwrite, so a change such as "accepted" to "preparing" plays the
        // flash, while an unchanged status only rebinds.
        val statusChanged = order?.status != fresh.status
        order = fresh
        bind(fresh)
        if (statusChanged) playFlash()
    }

    /** Короткая вспышка: скролл-контейнер проявляется с полупрозрачности за 300 мс. */
    private fun playFlash() {
        // Cancelling first keeps two animators from writing alpha to the same view.
        flashAnimator?.cancel()
        val target = findViewById<View>(R.id.scroll)
        // Setting alpha before start dims the very first frame instead of waiting for the first
        // update.
        target.alpha = 0.5f
        flashAnimator = ValueAnimator.ofFloat(0.5f, 1f).apply {
            duration = 300
            addUpdateListener(ViewAnimationListener(target, 0))
            start()
        }
    }

    private fun scheduleRefresh() {
        // The runnable reposts itself through this, so the poll repeats every REFRESH_MS until the
        // handler is cleared.
        handler.postDelayed(object : Runnable {
            override fun run() {
                loadBoard()
                handler.postDelayed(this, REFRESH_MS)
            }
        }, REFRESH_MS)
    }

    /** Подтягивает свежую версию заказа из списка борда. */
    private fun loadBoard() {
        // An action that ends after the screen is gone takes no reload.
        if (worker.isShutdown) return
        val client = client() ?: return
        // Captured on the UI thread before the task runs, so the worker never reads the mutable
        // order field.
        val id = order?.id ?: return
        worker.execute {
            try {
                // Fetches the whole board and looks the order up by id; if it is not found, the
                // screen stays unchanged.
                val found = client.poll("").orders.firstOrNull { it.id == id }
                // если заказ пропал из борда — экран оставляем как есть
                runOnUiThread { if (found != null) onFreshOrder(found) }
            } catch (ignored: Throwable) {
                // тихо
            }
        }
    }

    private fun bind(order: Order) {
        title.text = getString(R.string.order_number, order.displayNumber)
        statusChip.text = order.statusDisplay.ifBlank { order.status }
        // Destructures a (drawable, color) pair; a status missing from STATUS_STYLES falls back to
        // the muted chip.
        val (bg, fg) = STATUS_STYLES[order.status] ?: (R.drawable.bg_chip_muted to R.color.muted)
        statusChip.setBackgroundResource(bg)
        statusChip.setTextColor(getColor(fg))

        // тайм-капсула ожидания — только для «нового» заказа
        if (order.isNew) {
            waitingChip.visibility = View.VISIBLE
            waitingChip.text = getString(R.string.elapsed_min, order.elapsedMin)
            waitingChip.setBackgroundResource(R.drawable.bg_chip_brand)
            waitingChip.setTextColor(getColor(R.color.brandDeep))
            val timer = getDrawable(R.drawable.ic_timer)?.apply {
                setTint(getColor(R.color.brandDeep))
            }
            waitingChip.setCompoundDrawablesWithIntrinsicBounds(timer, null, null, null)
        } else {
            waitingChip.visibility = View.GONE
        }

        // Gives "restaurant" alone, or "restaurant · created" when createdDisplay is not blank.
        meta.text = buildList {
            add(order.restaurant)
            if (!order.createdDisplay.isNullOrBlank()) {
                add(" · ")
                add(order.createdDisplay)
            }
        }.joinToString("")

        // Clearing first keeps the rebind every five seconds from stacking duplicate rows.
        itemsBox.removeAllViews()
        val inflater = LayoutInflater.from(this)
        order.items.forEach { item ->
            val row = inflater.inflate(R.layout.item_order_line, itemsBox, false)
            row.findViewById<TextView>(R.id.line_qty).text = "${item.qty}×"
            row.findViewById<TextView>(R.id.line_name).text = item.name
            val options = row.findViewById<TextView>(R.id.line_options)
            if (item.optionsText.isNullOrBlank()) {
                options.visibility = View.GONE
            } else {
                options.visibility = View.VISIBLE
                options.text = item.optionsText
            }
            val price = row.findViewById<TextView>(R.id.line_price)
            if (item.isGift) {
                price.text = getString(R.string.gift_badge)
                price.setTextColor(getColor(R.color.accept))
            } else {
                // prettyPrice only strips a trailing ".00": "450.00" gives "450 ₽", "450.50" stays
                // "450.50 ₽", and no digit grouping is applied.
                price.text = prettyPrice(item.total)
                price.setTextColor(getColor(R.color.ink))
            }
            itemsBox.addView(row)
        }

        // Pickup orders hide the address row; bindAddressExtra repeats the same check for the hint
        // line.
        val pickup = order.deliveryType == "pickup"
        addressRow.visibility = if (pickup) View.GONE else View.VISIBLE
        address.text = order.addressText
        customer.text = getString(R.string.order_customer, order.customerName, order.customerPhone)

        if (order.comment.isNullOrBlank()) {
            comment.visibility = View.GONE
        } else {
            comment.visibility = View.VISIBLE
            comment.text = getString(R.string.order_comment, order.comment)
        }

        if (order.awaitingPayment) {
            payWarning.visibility = View.VISIBLE
        } else {
            payWarning.visibility = View.GONE
        }

        // плашка ожидаемого времени — только когда известны обе её границы
        if (order.etaMin != null && order.etaMax != null) {
            eta.visibility = View.VISIBLE
            eta.text = getString(R.string.eta_text, order.etaMin, order.etaMax)
        } else {
            eta.visibility = View.GONE
        }

        bindAddressExtra(order)
        bindWishes(order)
        bindPriceBreakdown(order)
        // money groups digits in the Russian locale and keeps at most two fraction digits:
        // "2450.00" gives "2 450 ₽" and "99.5" gives "99,5 ₽".
        payment.text = money(order.total)
        paymentMethod.text = order.paymentMethodDisplay
        if (order.isPaid) {
            paidChip.text = getString(R.string.paid)
            paidChip.setBackgroundResource(R.drawable.bg_chip_accept)
            paidChip.setTextColor(getColor(R.color.accept))
        } else {
            paidChip.text = getString(R.string.unpaid)
            paidChip.setBackgroundResource(R.drawable.bg_chip_muted)
            paidChip.setTextColor(getColor(R.color.muted))
        }

        // Final orders hide the whole bar and return before any listener is attached.
        val isFinal = order.isFinalStatus
        actionsBar.visibility = if (isFinal) View.GONE else View.VISIBLE
        if (isFinal) return

        bindCall(order)
        bindPrimary(order)
        // This runs after bindPrimary, so this listener replaces the one bindPrimary sets on the
        // same button.
        findViewById<View>(R.id.btn_more).setOnClickListener(OrderClickListener(this, order, 1))
    }

    /** Подсказки адреса — блок скрыт, если они пусты или заказ на самовывоз. */
    private fun bindAddressExtra(order: Order) {
        val info = order.addressInfo
        // A missing addressInfo or a pickup order hides the hint line.
        if (info == null || order.deliveryType == "pickup") {
            addressExtra.visibility = View.GONE
            return
        }
        // Only non-blank parts are kept and joined with " · ", so an entrance and a floor alone
        // give two labelled parts; the courier comment is added without a label.
        val hints = buildList {
            if (!info.entrance.isNullOrBlank()) add(getString(R.string.addr_entrance, info.entrance))
            if (!info.floor.isNullOrBlank()) add(getString(R.string.addr_floor, info.floor))
            if (!info.flat.isNullOrBlank()) add(getString(R.string.addr_flat, info.flat))
            if (!info.intercom.isNullOrBlank()) add(getString(R.string.addr_intercom, info.intercom))
            if (!info.comment.isNullOrBlank()) add(info.comment)
        }
        if (hints.isEmpty()) {
            addressExtra.visibility = View.GONE
        } else {
            addressExtra.visibility = View.VISIBLE
            addressExtra.text = hints.joinToString(" · ")
        }
    }

    /** Диалог подтверждения отмены заказа. */
    private fun confirmCancel(order: Order) {
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null)
        view.findViewById<TextView>(R.id.dlg_title).text =
            getString(R.string.cancel_title, order.displayNumber)
        view.findViewById<TextView>(R.id.dlg_message).text = getString(R.string.cancel_text)
        dialog.setContentView(view)
        // A transparent window background lets the dialog layout's own background show through.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.findViewById<Button>(R.id.dlg_keep).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(R.id.dlg_cancel).setOnClickListener(OrderDetailsClickListener(dialog, this, order))
        dialog.show()
    }

    private fun bindCall(order: Order) {
        // Gives the call button an accessibility description that includes the customer's name.
        btnCall.contentDescription = getString(R.string.call_aria, order.customerName)
        btnCall.setOnClickListener(OrderClickListener(order, this))
    }

    private fun bindItemRow(row: View, item: OrderItem) {
        val context = row.context
        row.findViewById<TextView>(R.id.line_qty).text = "${item.qty}×"
        row.findViewById<TextView>(R.id.line_name).text = item.name
        val options = row.findViewById<TextView>(R.id.line_options)
        if (item.optionsText.isNullOrBlank()) {
            options.visibility = View.GONE
        } else {
            options.visibility = View.VISIBLE
            options.text = item.optionsText
        }
        val price = row.findViewById<TextView>(R.id.line_price)
        if (item.isGift) {
            price.text = context.getString(R.string.gift_badge)
            price.setTextColor(context.getColor(R.color.accept))
        } else {
            price.text = money(item.total)
            price.setTextColor(context.getColor(R.color.ink))
        }
    }

    private fun bindWishes(order: Order) {
        wishesList.removeAllViews()
        // Each checkout field becomes "question: answer", with the order comment appended last;
        // the same comment also fills the separate comment line.
        val entries = buildList {
            order.checkoutFields.forEach { add("${it.question}: ${it.answer}") }
            if (!order.comment.isNullOrBlank()) add(order.comment)
        }
        if (entries.isEmpty()) {
            wishesBox.visibility = View.GONE
            return
        }
        val inflater = LayoutInflater.from(this)
        entries.forEach { entry ->
            val row = inflater.inflate(R.layout.item_order_line, wishesList, false)
            row.findViewById<TextView>(R.id.line_name).apply {
                text = entry
                // textSize set this way is in sp.
                textSize = 12f
                setTextColor(getColor(R.color.ink))
            }
            // Hiding quantity and price reuses the item row layout as a plain text line.
            row.findViewById<TextView>(R.id.line_qty).visibility = View.GONE
            row.findViewById<TextView>(R.id.line_price).visibility = View.GONE
            wishesList.addView(row)
        }
        wishesBox.visibility = View.VISIBLE
    }

    private fun bindPrimary(order: Order) {
        // Cancel is never the primary action; onMoreClick leads to confirmCancel instead.
        val actions = order.nextStatuses.filter { it != "cancel" }
        if (actions.isEmpty()) {
            btnPrimary.visibility = View.GONE
            btnMore.visibility = View.GONE
            return
        }
        btnPrimary.visibility = View.VISIBLE
        btnMore.visibility = View.VISIBLE
        // The first remaining status becomes the primary action: nextStatuses ["accepted",
        // "cancel"] gives "accept", which is drawn with btn_accept and onAccept text.
        val primary = actionFor(actions[0])
        btnPrimary.text = actionLabel(primary)
        btnPrimary.setBackgroundResource(
            if (primary == "accept") R.drawable.btn_accept else R.drawable.btn_primary
        )
        btnPrimary.setTextColor(getColor(if (primary == "accept") R.color.onAccept else R.color.onBrand))
        btnPrimary.setOnClickListener(OrderDetailsClickListener(this, order, primary))
        btnMore.setOnClickListener(OrderClickListener(this, order, 0))
    }

    /**
     * Maps the target status "accepted" to the action name "accept"; all other statuses pass
     * through unchanged.
     */
    private fun actionFor(status: String): String = if (status == "accepted") "accept" else status

    /**
     * An unknown action is shown as its raw string.
     */
    private fun actionLabel(action: String): String = when (action) {
        "accept" -> getString(R.string.action_accept)
        "preparing" -> getString(R.string.action_preparing)
        "ready" -> getString(R.string.action_ready)
        "delivering" -> getString(R.string.action_delivering)
        "done" -> getString(R.string.action_done)
        "cancel" -> getString(R.string.action_cancel)
        else -> action
    }

    /**
     * With no client, the tap does nothing.
     */
    private fun performAction(order: Order, action: String) {
        val client = client() ?: return
        worker.execute {
            try {
                client.orderAction(order.id, action)
                // loadBoard runs on the UI thread and queues its poll on the same worker, behind
                // this task.
                runOnUiThread { loadBoard() }
            } catch (error: Throwable) {
                runOnUiThread {
                    // Shows the server's message if there is one, otherwise a generic error
                    // string.
                    val message = error.message ?: getString(R.string.error_action)
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun money(value: String): String {
        // A value that is not a plain number makes the BigDecimal constructor throw
        // NumberFormatException.
        val amount = BigDecimal(value)
        return "${DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru"))).format(amount)} ₽"
    }

    private fun prettyPrice(total: String): String {
        val clean = total.removeSuffix(".00")
        return "$clean ₽"
    }

    /** Разбивка цены: показываются только заполненные строки. Если все поля, кроме total,
     *  пусты — блок скрыт целиком и остаётся только строка «Оплата». */
    private fun bindPriceBreakdown(order: Order) {
        // "0.00" counts as absent for subtotal, discount and points, but a delivery price of
        // "0.00" is still shown, as free.
        val hasSubtotal = !order.subtotal.isNullOrBlank() && order.subtotal != "0.00"
        val hasDiscount = !order.discount.isNullOrBlank() && order.discount != "0.00"
        val hasPoints = !order.pointsUsed.isNullOrBlank() && order.pointsUsed != "0.00"
        val hasDelivery = !order.deliveryPrice.isNullOrBlank()
        // Контейнер скрыт, только если нет подытога и пусты скидка, баллы и доставка.
        priceBox.visibility = if (!hasSubtotal && order.discount.isNullOrBlank() &&
            order.pointsUsed.isNullOrBlank() && !hasDelivery) View.GONE else View.VISIBLE
        if (hasSubtotal) priceSubtotal.text = priceBreakdownMoney(order.subtotal)
        priceDiscountRow.visibility = if (hasDiscount) View.VISIBLE else View.GONE
        // The typographic minus marks deductions, for example "−150 ₽".
        if (hasDiscount) priceDiscountVal.text = "−" + priceBreakdownMoney(order.discount)
        pricePointsRow.visibility = if (hasPoints) View.VISIBLE else View.GONE
        if (hasPoints) pricePointsVal.text = "−" + priceBreakdownMoney(order.pointsUsed)
        // Доставка: «0.00» показывается как «Бесплатно».
        priceDeliveryVal.text =
            if (order.deliveryPrice == "0.00") getString(R.string.price_delivery_free) else priceBreakdownMoney(order.deliveryPrice)
    }

    companion object {
        /**
         * Intent key for the Order, which is read back with getSerializableExtra.
         */
        const val EXTRA_ORDER = "order"
        /**
         * Interval between board reloads, in milliseconds.
         */
        private const val REFRESH_MS = 5000L

        /**
         * Maps each status to its chip background drawable and text color.
         */
        private val STATUS_STYLES = linkedMapOf(
            "new" to (R.drawable.bg_chip_brand to R.color.brandDeep),
            "accepted" to (R.drawable.bg_chip_working to R.color.working),
            "preparing" to (R.drawable.bg_chip_working to R.color.working),
            "delivering" to (R.drawable.bg_chip_accept to R.color.accept),
            "ready" to (R.drawable.bg_chip_accept to R.color.accept),
            "done" to (R.drawable.bg_chip_accept to R.color.accept),
            "cancelled" to (R.drawable.bg_chip_muted to R.color.cancelled),
        )

        /** "2450" / "2450.00" → "2 450 ₽".
         *  null-safe: при пустом — возвращает "0 ₽". */
        private fun priceBreakdownMoney(value: String?): String {
            // A null or blank value becomes "0" and is formatted as "0 ₽"; "2450" and "2450.00"
            // both give "2 450 ₽".
            val amount = BigDecimal(value.orEmpty().ifBlank { "0" })
            val fmt = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale("ru")))
            return "${fmt.format(amount)} ₽"
        }

        @JvmStatic
        fun applyFlashAlpha(target: View, animator: ValueAnimator) {
            // The cast holds because the flash animator is built with ofFloat.
            target.alpha = animator.animatedValue as Float
        }

        @JvmStatic
        fun onMoreClick(activity: OrderDetailsActivity, order: Order, view: View) {
            // After the haptic call, opens the cancel confirmation dialog rather than cancelling
            // at once.
            Haptics.reject(view)
            activity.confirmCancel(order)
        }

        @JvmStatic
        fun onCancelClick(activity: OrderDetailsActivity, order: Order, view: View) = onMoreClick(activity, order, view)

        @JvmStatic
        fun onCallClick(activity: OrderDetailsActivity, order: Order, view: View) = with(activity) {
            Haptics.tick(view)
            // в номере оставляем только цифры и «+»
            val phone = order.customerPhone.filter { ch -> ch.isDigit() || ch == '+' }
            if (phone.isEmpty()) {
                Toast.makeText(this, R.string.no_phone, Toast.LENGTH_SHORT).show()
                return@with
            }
            try {
                // ACTION_DIAL only opens the dialer with the number filled in; the catch covers
                // devices with no app that handles it.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            } catch (error: Throwable) {
                Toast.makeText(this, R.string.no_dialer, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun onPrimaryClick(activity: OrderDetailsActivity, order: Order, action: String, view: View) {
            // After the haptic call, sends the chosen action in the background.
            Haptics.confirm(view)
            activity.performAction(order, action)
        }

        @JvmStatic
        fun onConfirmCancelClick(dialog: Dialog, activity: OrderDetailsActivity, order: Order, view: View) {
            // Dismisses the dialog before sending the cancel action, so the dialog does not stay
            // open while the request runs.
            dialog.dismiss()
            activity.performAction(order, "cancel")
        }
    }
}
