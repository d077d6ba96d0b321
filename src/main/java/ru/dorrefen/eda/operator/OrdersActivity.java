package ru.dorrefen.eda.operator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.dorrefen.eda.operator.api.ApiClient;
import ru.dorrefen.eda.operator.api.Board;
import ru.dorrefen.eda.operator.api.Order;
import ru.dorrefen.eda.operator.api.SubBanner;
import ru.dorrefen.eda.operator.store.Session;
import ru.dorrefen.eda.operator.ui.BoardPagerAdapter;
import ru.dorrefen.eda.operator.ui.InsetsKt;

/**
 * Доска заказов: три страницы (новые, в работе, история), опрос сервера каждые poll_seconds,
 * пока экран виден, полоса тревоги по новым заказам и баннер подписки.
 */
public final class OrdersActivity extends AppCompatActivity {

    /** Order id handed in by the new-order notification. */
    public static final String EXTRA_ORDER_ID = "order_id";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BoardPagerAdapter adapter;
    private ViewPager2 pager;
    private TextView[] tabs;
    private TextView connectionDot;
    private TextView alarmText;
    private View alarmBar;
    private View subBanner;
    private Board board;
    private int pollSeconds = 15;
    private long focusId = -1;

    private final Runnable pollLoop = new Runnable() {
        @Override
        public void run() {
            reloadBoard(OrdersActivity.this);
            handler.postDelayed(this, pollSeconds * 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        InsetsKt.applySystemBarInsets(findViewById(android.R.id.content), false, true);
        if (Build.VERSION.SDK_INT >= 27) {
            ScreenWakeHelper.applyShowWhenLocked(this);
            ScreenWakeHelper.applyTurnScreenOn(this);
        }
        pager = findViewById(R.id.pager);
        connectionDot = findViewById(R.id.connection_dot);
        alarmBar = findViewById(R.id.alarm_bar);
        alarmText = findViewById(R.id.alarm_text);
        subBanner = findViewById(R.id.sub_banner);
        tabs = new TextView[]{findViewById(R.id.nav_new), findViewById(R.id.nav_work), findViewById(R.id.nav_done)};

        // OrderMapper is the adapter's (Order) -> Unit callback; its erased types need the raw cast.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Function1<Order, Unit> onOpen = (Function1) new OrderMapper(this);
        adapter = new BoardPagerAdapter(onOpen);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i].setOnClickListener(v -> pager.setCurrentItem(page));
        }
        findViewById(R.id.sub_banner_close).setOnClickListener(new OrdersViewClickListener(this, 0));
        findViewById(R.id.refresh).setOnClickListener(new OrdersViewClickListener(this, 1));
        findViewById(R.id.settings).setOnClickListener(new OrdersViewClickListener(this, 2));
        findViewById(R.id.alarm_accept).setOnClickListener(new OrdersViewClickListener(this, 3));
        renderCounts();
        focusId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        focusId = intent.getLongExtra(EXTRA_ORDER_ID, -1);
        reloadBoard(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.post(pollLoop);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(pollLoop);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    /* ── handlers called by OrdersViewClickListener, OrdersRunnable, OrdersErrorRunnable, OrderMapper ── */

    static void dismissSubBanner(OrdersActivity activity, View view) {
        activity.subBanner.setVisibility(View.GONE);
        SubBanner banner = activity.currentBanner();
        if (banner == null) return;
        Session.prefs(activity).edit()
                .putString("banner_hidden_key", banner.getKey())
                .putLong("banner_hidden_at", System.currentTimeMillis())
                .apply();
    }

    static void onRefreshClicked(OrdersActivity activity, View view) {
        reloadBoard(activity);
    }

    static void openSettings(OrdersActivity activity, View view) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /** Marks every new order confirmed at once, then sends "accept" for each and reloads. */
    static void confirmAllNew(OrdersActivity activity, View view) {
        if (activity.board == null) return;
        List<Long> ids = new ArrayList<>();
        for (Order order : activity.board.getOrders()) {
            if (order.isNew()) {
                Session.confirmOrder(activity, order.getId());
                ids.add(order.getId());
            }
        }
        activity.showBoard(activity.board);
        ApiClient client = Session.client(activity, BuildConfig.VERSION_NAME);
        if (client == null) return;
        activity.worker.execute(() -> {
            for (long id : ids) {
                try {
                    client.orderAction(id, "accept");
                } catch (Throwable e) {
                    activity.runOnUiThread(new OrdersErrorRunnable(activity, e, 0));
                }
            }
            activity.runOnUiThread(new OrdersRunnable(activity, 1));
        });
    }

    static void scrollToFirstPage(OrdersActivity activity) {
        activity.pager.setCurrentItem(0);
    }

    static void reloadBoard(OrdersActivity activity) {
        // Accepts that end after the screen is gone take no reload.
        if (activity.worker.isShutdown()) return;
        ApiClient client = Session.client(activity, BuildConfig.VERSION_NAME);
        if (client == null) return;
        String since = activity.board == null ? "" : activity.board.getRevision();
        activity.worker.execute(() -> {
            try {
                Board fresh = client.poll(since);
                activity.runOnUiThread(() -> activity.showBoard(fresh));
            } catch (Throwable e) {
                activity.runOnUiThread(new OrdersErrorRunnable(activity, e, 1));
            }
        });
    }

    static void showActionError(OrdersActivity activity, Throwable e) {
        String message = e.getMessage() != null ? e.getMessage() : activity.getString(R.string.error_action);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    static void onLoadError(OrdersActivity activity, Throwable e) {
        activity.setOnline(false);
    }

    static Object openOrderDetails(OrdersActivity activity, Order order) {
        activity.startActivity(new Intent(activity, OrderDetailsActivity.class)
                .putExtra(OrderDetailsActivity.EXTRA_ORDER, order));
        return Unit.INSTANCE;
    }

    /* ── drawing ── */

    private void showBoard(Board fresh) {
        List<Long> seen = board == null ? new ArrayList<>() : board.getNewIds();
        boolean arrived = false;
        for (Long id : fresh.getNewIds()) if (!seen.contains(id)) arrived = true;
        board = fresh;
        if (fresh.getPollSeconds() > 0) pollSeconds = fresh.getPollSeconds();
        adapter.submitAll(fresh.getOrders());
        if (focusId >= 0) {
            int page = adapter.focusOrder(focusId);
            if (page >= 0) pager.setCurrentItem(page);
            focusId = -1;
        } else if (arrived) {
            handler.post(new OrdersRunnable(this, 0));
        }
        renderCounts();
        int waiting = 0;
        for (Order order : fresh.getOrders()) {
            if (order.isNew() && !Session.isConfirmed(this, order.getId())) waiting++;
        }
        alarmBar.setVisibility(waiting > 0 ? View.VISIBLE : View.GONE);
        alarmText.setText(getString(R.string.alarm_banner, waiting));
        renderBanner();
        setOnline(true);
    }

    private void renderCounts() {
        int[] labels = {R.string.filter_new, R.string.filter_work, R.string.filter_done};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setText(getString(labels[i], adapter.count(i)));
            tabs[i].setSelected(i == pager.getCurrentItem());
        }
    }

    private SubBanner currentBanner() {
        if (board == null || board.getSubscription() == null) return null;
        return board.getSubscription().getBanner();
    }

    /** A closed banner stays hidden for its key until repeat_after_days have passed. */
    private void renderBanner() {
        SubBanner banner = currentBanner();
        SharedPreferences prefs = Session.prefs(this);
        boolean hidden = banner != null
                && banner.getKey().equals(prefs.getString("banner_hidden_key", null))
                && System.currentTimeMillis() - prefs.getLong("banner_hidden_at", 0)
                < banner.getRepeatAfterDays() * DAY_MS;
        subBanner.setVisibility(banner == null || hidden ? View.GONE : View.VISIBLE);
        if (banner == null) return;
        ((TextView) findViewById(R.id.sub_banner_title)).setText(banner.getTitle());
        ((TextView) findViewById(R.id.sub_banner_message)).setText(banner.getMessage());
    }

    private void setOnline(boolean online) {
        connectionDot.setText(online ? R.string.online : R.string.offline);
        connectionDot.setTextColor(getColor(online ? R.color.accept : R.color.danger));
    }
}
