/*
 * Drives the orders board against the in-memory orders server and its eight seeded orders: two
 * new, four in work and two closed. Each test signs in, opens the board, changes server state with
 * setStatus or addNewOrder, and waits with until for the screen to follow. page() and row() reach
 * the current page and its rows after laying the lists out by hand.
 */
package ru.dorrefen.eda.operator

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.dorrefen.eda.operator.api.Order
import ru.dorrefen.eda.operator.store.Session

class BoardTest : AppTest() {
    @Before
    fun signIn() = login()

    /**
     * An order id goes into EXTRA_ORDER_ID, and the call returns only once the connection dot
     * reads online.
     */
    private fun open(orderId: Long? = null): OrdersActivity {
        val intent = android.content.Intent(app, OrdersActivity::class.java)
        if (orderId != null) intent.putExtra(OrdersActivity.EXTRA_ORDER_ID, orderId)
        return launch(OrdersActivity::class.java, intent).also { board -> until { board.loaded() } }
    }

    private fun OrdersActivity.loaded() = text(R.id.connection_dot) == getString(R.string.online)
    private fun OrdersActivity.pager() = findViewById<ViewPager2>(R.id.pager)

    /** The page view that the pager shows now. */
    private fun OrdersActivity.page(): View {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the !! fails the test if
        // the current page has no bound holder.
        val pages = pager().getChildAt(0) as RecyclerView
        layOut(pages)
        return pages.findViewHolderForAdapterPosition(pager().currentItem)!!.itemView
    }

    private fun OrdersActivity.row(i: Int): View =
        page().findViewById<RecyclerView>(R.id.page_list).also { layOut(it) }.getChildAt(i)

    /** Lays a list out at once, as the next frame would. */
    private fun layOut(list: RecyclerView) {
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        list.measure(exactly, exactly)
        list.layout(0, 0, 1000, 1000)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun threePagesWithCountsRowsTabsAndEmptyState() {
        // In the seed, orders 1 and 5 are new; 2, 3, 6 and 7 run from accepted to delivering; 4 is
        // cancelled and 8 is done, giving the counts 2, 4 and 2.
        val board = open()
        assertEquals(listOf("Новые · 2", "В работе · 4", "История · 2"),
            listOf(R.id.nav_new, R.id.nav_work, R.id.nav_done).map { board.text(it) })
        // Order 5 is expected first: three items at 120 plus two at 180 make 720, with no
        // discount, points or delivery price.
        val row = board.row(0)
        assertEquals("№ 1005", row.text(R.id.row_number))
        assertEquals("Новый", row.text(R.id.row_status))
        assertEquals("720 ₽", row.text(R.id.row_total))
        board.click(R.id.nav_done)
        assertEquals(2, board.pager().currentItem)
        board.click(R.id.nav_new)
        // Accepting both new orders empties the New page, and the empty state is checked once the
        // refresh has brought a count of 0.
        server.setStatus(1, "accepted")
        server.setStatus(5, "accepted")
        board.click(R.id.refresh)
        until { board.text(R.id.nav_new) == "Новые · 0" }
        assertEquals(View.VISIBLE, board.page().findViewById<View>(R.id.page_empty).visibility)
        assertEquals(board.getString(R.string.empty_new), board.page().text(R.id.page_empty_text))
    }

    @Test
    fun pollsEveryPollSecondsWhileShownAndShowsOffline() {
        val controller = Robolectric.buildActivity(OrdersActivity::class.java).setup()
        val board = controller.get()
        until { board.loaded() }
        server.addNewOrder(1)
        // The board reply asks for a poll every 15 seconds, so 15 seconds of looper time bring the
        // New count from 2 to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        until { board.text(R.id.nav_new) == "Новые · 3" }
        // After stop no poll may run. The sleep lets any request in flight return and idle() runs
        // its callback, yet the count must stay 3.
        controller.stop()
        server.addNewOrder(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Новые · 3", board.text(R.id.nav_new))
        server.stop()
        board.click(R.id.refresh)
        until { board.text(R.id.connection_dot) == board.getString(R.string.offline) }
    }

    @Test
    fun acceptAllConfirmsEveryNewOrderAndShowsRefusals() {
        val board = open()
        assertTrue(board.shown(R.id.alarm_bar))
        assertEquals("Новых заказов: 2", board.text(R.id.alarm_text))
        // A cancelled order has no next status, so accepting order 5 gets a 409 whose message
        // names number 1005.
        server.setStatus(5, "cancelled")
        board.click(R.id.alarm_accept)
        assertFalse(board.shown(R.id.alarm_bar))
        // These are checked right after the tap, with no wait, and order 5 stays marked confirmed
        // even though the server refuses it.
        assertEquals(board.getString(R.string.status_confirmed), board.row(0).text(R.id.row_status))
        assertTrue(Session.isConfirmed(app, 1) && Session.isConfirmed(app, 5))
        until { board.text(R.id.nav_new) == "Новые · 0" }
        assertEquals("accepted", board().first { it.id == 1L }.status)
        assertTrue(toast()!!.startsWith("Нельзя перевести заказ №1005"))
    }

    @Test
    fun newOrdersTakeThePagerToTheFirstPage() {
        val board = open()
        board.pager().currentItem = 2
        server.addNewOrder(1)
        // A new order arriving in the refresh must bring the pager back from History to page 0.
        board.click(R.id.refresh)
        until { board.pager().currentItem == 0 }
        assertTrue(board.shown(R.id.alarm_bar))
    }

    @Test
    fun closedBannerStaysHiddenUntilRepeatDaysPass() {
        // By default the subscription is unpaid and not blocked, so the reply carries the trial
        // banner with repeat_after_days 1.
        val board = open()
        assertTrue(board.shown(R.id.sub_banner))
        assertEquals("Пробный период", board.text(R.id.sub_banner_title))
        board.click(R.id.sub_banner_close)
        assertFalse(board.shown(R.id.sub_banner))
        board.click(R.id.refresh)
        server.addNewOrder(1)
        until { board.text(R.id.nav_new) == "Новые · 3" }
        assertFalse(board.shown(R.id.sub_banner))
        // Two days since hiding exceed the one-day repeat, so the next refresh shows the banner
        // again.
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L
        Session.prefs(app).edit().putLong("banner_hidden_at", twoDaysAgo).commit()
        board.click(R.id.refresh)
        until { board.shown(R.id.sub_banner) }
    }

    @Test
    fun settingsRowsNotificationFocusAndLockScreen() {
        // Order 6 is ready, so the board opens on the In work page, at index 1.
        val board = open(orderId = 6)
        assertEquals(1, board.pager().currentItem)
        assertTrue(shadowOf(board).showWhenLocked && shadowOf(board).turnScreenOn)
        board.click(R.id.settings)
        assertEquals(SettingsActivity::class.java.name, nextActivity()!!.component!!.className)
        // Row 0 of In work is expected to be order 7, which is passed whole to the details screen
        // as a serializable extra.
        board.row(0).performClick()
        val details = nextActivity()!!
        assertEquals(OrderDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals(7L, (details.getSerializableExtra(OrderDetailsActivity.EXTRA_ORDER) as Order).id)
    }
}
