/*
 * Checks the order details screen, which takes one Order from the board as a serializable extra.
 * The tests open seeded orders 1, 2 and 3 and press the action buttons and the cancel dialog. They
 * then wait for the shown status and compare it with the server's.
 */
package ru.dorrefen.eda.operator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.dorrefen.eda.operator.api.Order

class DetailsTest : AppTest() {
    @Before
    fun signIn() = login()

    private fun order(id: Long) = board().first { it.id == id }

    private fun open(order: Order): OrderDetailsActivity = launch(
        OrderDetailsActivity::class.java,
        Intent(app, OrderDetailsActivity::class.java).putExtra(OrderDetailsActivity.EXTRA_ORDER, order),
    )

    private fun OrderDetailsActivity.status() = text(R.id.status)

    @Test
    fun showsTheWholeOrderAndPickupWithoutAddress() {
        val details = open(order(1))
        // Order 1 is the seeded delivery order, and its address info supplies entrance 2, floor 5,
        // flat 45, intercom 45К and a comment.
        assertEquals("№ 1001", details.text(R.id.title))
        assertEquals("Новый", details.status())
        assertTrue(details.shown(R.id.waiting_chip))
        assertEquals(3, details.findViewById<LinearLayout>(R.id.items_box).childCount)
        assertEquals("подъезд 2 · этаж 5 · кв. 45 · домофон 45К · Позвонить за 5 минут", details.text(R.id.address_extra))
        assertEquals("Анна · +79990000001", details.text(R.id.customer))
        assertEquals(3, details.findViewById<LinearLayout>(R.id.wishes_list).childCount)
        // The subtotal is 590 + 2 × 150 + 0 = 890; taking off the 59 discount and 100 points and
        // adding 150 delivery gives 881.
        assertEquals(listOf("890 ₽", "−59 ₽", "−100 ₽", "150 ₽", "881 ₽"),
            listOf(R.id.price_subtotal, R.id.price_discount_val, R.id.price_points_val, R.id.price_delivery_val,
                R.id.payment).map { details.text(it) })
        assertEquals("Ожидаемое время: 40–60 мин", details.text(R.id.eta))
        assertEquals(details.getString(R.string.unpaid), details.text(R.id.paid_chip))

        // Order 2 is pickup, with an empty address and no address info, so both address rows are
        // hidden.
        val pickup = open(order(2))
        assertFalse(pickup.shown(R.id.address_row))
        assertFalse(pickup.shown(R.id.address_extra))
        assertTrue(launch(OrderDetailsActivity::class.java).isFinishing)
    }

    @Test
    fun primaryActionMovesTheStatusAndShowsRefusal() {
        val details = open(order(1))
        assertEquals(details.getString(R.string.action_accept), details.text(R.id.btn_primary_action))
        details.click(R.id.btn_primary_action)
        until { details.status() == "Принят" }
        assertEquals("accepted", order(1).status)
        assertEquals(details.getString(R.string.action_preparing), details.text(R.id.btn_primary_action))

        // A done order has no next status, so the server answers 409 and the screen shows its
        // message as a toast.
        server.setStatus(1, "done")
        details.click(R.id.btn_primary_action)
        until { toast()?.startsWith("Нельзя перевести заказ №1001") == true }
    }

    @Test
    fun cancelGoesThroughTheDialogAndKeepOnlyClosesIt() {
        // Keep only closes the dialog and the order stays new; Cancel sends the cancel action,
        // which the server stores as cancelled.
        val details = open(order(1))
        details.click(R.id.btn_more)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dlg_keep).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("new", order(1).status)
        details.click(R.id.btn_more)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dlg_cancel).performClick()
        until { details.status() == "Отменён" }
        assertEquals("cancelled", order(1).status)
    }

    @Test
    fun callDialsDigitsAndPlusOnly() {
        val order = order(1)
        server.stop() // no refresh replaces the phones below
        // Only the plus and the digits are dialled: +7 (999) 123-45-67 becomes tel:+79991234567.
        open(order.copy(customerPhone = "+7 (999) 123-45-67")).click(R.id.btn_call)
        val dial = nextActivity()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+79991234567", dial.dataString)
        // A phone with no digits gives the no_phone toast and starts nothing.
        open(order.copy(customerPhone = "нет")).click(R.id.btn_call)
        assertEquals(app.getString(R.string.no_phone), toast())
        assertEquals(null, nextActivity())
    }

    @Test
    fun refreshesFromTheBoardEveryFiveSeconds() {
        val details = open(order(3))
        // Five seconds of looper time are enough for the screen to pick up the ready status.
        server.setStatus(3, "ready")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until { details.status() == "Готов" }
    }
}
