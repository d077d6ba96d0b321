/*
 * Renders one order into an inflated card layout and turns taps into status-change requests sent
 * through Callbacks. bind fills every view from the Order, then wires the primary button, the
 * overflow menu and the call button; each listener captures the order from that bind call, and a
 * later bind replaces it. The card keeps state across binds, a map from order id to the last
 * status seen plus the last bound id, which decides whether to play the entrance animation or a
 * short flash. Companion maps next-status entries to action keys and labels for both the button
 * and the menu.
 */
package ru.dorrefen.eda.operator.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.dorrefen.eda.operator.R;
import ru.dorrefen.eda.operator.api.Order;
import ru.dorrefen.eda.operator.api.OrderItem;

/**
 * Карточка заказа: отрисовывает Order и передаёт клики в колбэки
 * с целевым действием.
 */
public final class OrderCard extends FrameLayout {

    /**
     * Shared stateless instance; actionFor and actionLabel are called through it from the button
     * and the menu.
     */
    public static final Companion Companion = new Companion();

    public interface Callbacks {
        /**
         * newStatus is an action key from Companion.actionFor ("accept" rather than "accepted"),
         * or the literal "cancel" after the cancel dialog is confirmed.
         */
        void onAction(Order order, String newStatus);
    }

    public OrderCard(Context context) { this(context, null); }
    public OrderCard(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    private final View card;
    private final TextView number;
    private final TextView status;
    private final TextView waitingChip;
    private final TextView meta;
    private final LinearLayout itemsBox;
    private final View addressRow;
    private final TextView address;
    private final TextView customer;
    private final TextView comment;
    private final TextView payment;
    private final TextView paymentMethod;
    private final TextView paidChip;
    private final View btnCall;
    private final ImageButton btnMore;
    private final android.widget.Button btnPrimary;

    /**
     * Last status seen for each order id, so a rebind of the same order can tell whether its
     * status changed.
     */
    private final java.util.HashMap<Long, String> knownStatuses = new java.util.HashMap<>();
    /**
     * Starts at -1, so the first bind plays the entrance animation unless the order id is itself
     * -1.
     */
    private long lastBoundId = -1L;

    /**
     * Inflating with attachToRoot true makes the layout a child of this FrameLayout, which lets
     * the findViewById calls below resolve its views.
     */
    public OrderCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.item_order, this, true);

        card = findViewById(R.id.card_root);
        number = findViewById(R.id.number);
        status = findViewById(R.id.status);
        waitingChip = findViewById(R.id.waiting_chip);
        meta = findViewById(R.id.meta);
        itemsBox = findViewById(R.id.items_box);
        addressRow = findViewById(R.id.address_row);
        address = findViewById(R.id.address);
        customer = findViewById(R.id.customer);
        comment = findViewById(R.id.comment);
        payment = findViewById(R.id.payment);
        paymentMethod = findViewById(R.id.payment_method);
        paidChip = findViewById(R.id.paid_chip);
        btnCall = findViewById(R.id.btn_call);
        btnMore = findViewById(R.id.btn_more);
        btnPrimary = findViewById(R.id.btn_primary_action);
    }

    public void bind(Order o, Callbacks cb) {
        Context ctx = getContext();

        number.setText(ctx.getString(R.string.order_number, o.getNumber()));
        bindStatusChip(o);
        bindWaitingChip(o);

        // Meta reads "restaurant · created" when a creation time is present, otherwise just the
        // restaurant.
        StringBuilder tail = new StringBuilder().append(o.getRestaurant());
        if (!o.getCreatedDisplay().isBlank()) {
            tail.append(" · ").append(o.getCreatedDisplay());
        }
        meta.setText(tail.toString());

        bindItems(o);

        // Any delivery type other than "pickup" shows the address row; the address text is set
        // even when the row is hidden.
        boolean isPickup = "pickup".equals(o.getDeliveryType());
        addressRow.setVisibility(isPickup ? GONE : VISIBLE);
        address.setText(o.getAddressText());

        customer.setText(ctx.getString(
                R.string.order_customer, o.getCustomerName(), o.getCustomerPhone()));
        if (o.getComment().isBlank()) {
            comment.setVisibility(GONE);
        } else {
            comment.setVisibility(VISIBLE);
            comment.setText(ctx.getString(R.string.order_comment, o.getComment()));
        }

        // The total is concatenated as-is with the ruble sign, with no number formatting.
        payment.setText(o.getTotal() + " ₽");
        paymentMethod.setText(o.getPaymentMethodDisplay());

        if (o.isPaid()) {
            paidChip.setText(ctx.getString(R.string.paid));
            paidChip.setBackgroundResource(R.drawable.bg_chip_accept);
            paidChip.setTextColor(ctx.getColor(R.color.accept));
        } else {
            paidChip.setText(ctx.getString(R.string.unpaid));
            paidChip.setBackgroundResource(R.drawable.bg_chip_muted);
            paidChip.setTextColor(ctx.getColor(R.color.muted));
        }

        card.setBackgroundResource(
                o.isNew() ? R.drawable.bg_card_new : R.drawable.bg_card);

        boolean isFinal = o.isFinalStatus();
        // Final orders are dimmed to 0.55; the comment is dimmed only while visible, otherwise its
        // alpha resets to 1 for the next bind.
        float finalAlpha = isFinal ? 0.55f : 1f;
        meta.setAlpha(finalAlpha);
        itemsBox.setAlpha(finalAlpha);
        addressRow.setAlpha(finalAlpha);
        comment.setAlpha(isFinal && comment.getVisibility() == VISIBLE ? 0.55f : 1f);

        // bindPrimary hides btnMore again when it returns early, so these two lines and
        // bindPrimary must stay in this order.
        btnCall.setVisibility(isFinal ? GONE : VISIBLE);
        btnMore.setVisibility(isFinal ? GONE : VISIBLE);

        bindPrimary(o, cb);
        bindCall(o);

        // The previous status is read before it is overwritten. Example: bound to id 7 with "new",
        // then rebound to id 7 with "accepted" gives a flash; binding id 8 plays the entrance;
        // going back to id 7 also plays the entrance, because lastBoundId is 8.
        String prevStatus = knownStatuses.get(o.getId());
        knownStatuses.put(o.getId(), o.getStatus());
        if (lastBoundId != o.getId()) {
            playEnter();
        } else if (prevStatus != null && !prevStatus.equals(o.getStatus())) {
            playFlash();
        }
        lastBoundId = o.getId();
    }

    private void bindStatusChip(Order o) {
        Context ctx = getContext();
        // Falls back to the raw status code when no display text is given.
        status.setText(o.getStatusDisplay().isBlank()
                ? o.getStatus() : o.getStatusDisplay());
        int drawable, color;
        // Status codes not listed fall to the muted chip and colour.
        switch (o.getStatus()) {
            case "new" -> { drawable = R.drawable.bg_chip_brand;   color = R.color.brandDeep; }
            case "ready", "delivering",
                    "done"    -> { drawable = R.drawable.bg_chip_accept;  color = R.color.accept; }
            case "cancelled"  -> { drawable = R.drawable.bg_chip_muted;   color = R.color.cancelled; }
            case "accepted",
                    "preparing"-> { drawable = R.drawable.bg_chip_working; color = R.color.working; }
            default           -> { drawable = R.drawable.bg_chip_muted;   color = R.color.muted; }
        }
        status.setBackgroundResource(drawable);
        status.setTextColor(ctx.getColor(color));
    }

    private void bindWaitingChip(Order o) {
        Context ctx = getContext();
        // Only new orders show the waiting chip; others hide it, so a recycled card doesn't keep a
        // stale chip.
        if (!o.isNew()) { waitingChip.setVisibility(GONE); return; }
        waitingChip.setVisibility(VISIBLE);
        waitingChip.setText(ctx.getString(R.string.elapsed_min, o.getElapsedMin()));
        waitingChip.setBackgroundResource(R.drawable.bg_chip_brand);
        waitingChip.setTextColor(ctx.getColor(R.color.brandDeep));
        Drawable d = ctx.getDrawable(R.drawable.ic_timer);
        // getDrawable may return null; the chip then gets no icon.
        if (d != null) d.setTint(ctx.getColor(R.color.brandDeep));
        waitingChip.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    private void bindItems(Order o) {
        Context ctx = getContext();
        // Clearing first keeps rows from piling up when the card is rebound.
        itemsBox.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(ctx);
        for (OrderItem it : o.getItems()) {
            View row = inf.inflate(R.layout.item_order_line, itemsBox, false);
            TextView qty = row.findViewById(R.id.line_qty);
            qty.setText(it.getQty() + "×");
            TextView name = row.findViewById(R.id.line_name);
            name.setText(it.getName());
            itemsBox.addView(row);
        }
    }

    private void bindPrimary(Order o, Callbacks cb) {
        Context ctx = getContext();
        var nexts = o.getNextStatuses();
        var moveNexts = new java.util.ArrayList<String>();
        // "cancel" is filtered out here because cancellation is offered only through the confirm
        // dialog in the overflow menu.
        for (var n : nexts) {
            if (!"cancel".equals(n)) moveNexts.add(n);
        }

        // With no forward transition, or a final status, both buttons are hidden, so cancel can't
        // be reached from this card either.
        if (moveNexts.isEmpty() || o.isFinalStatus()) {
            btnPrimary.setVisibility(GONE);
            btnMore.setVisibility(GONE);
            return;
        }
        btnPrimary.setVisibility(VISIBLE);
        // The first remaining entry becomes the primary action. Example: nexts
        // ["accepted","cancel"] gives moveNexts ["accepted"], status "accept", accept styling, and
        // an overflow menu holding only the cancel item.
        String status = Companion.actionFor(moveNexts.get(0));
        btnPrimary.setText(Companion.actionLabel(ctx, status));
        btnPrimary.setBackgroundResource(
                "accept".equals(status) ? R.drawable.btn_accept : R.drawable.btn_primary);
        btnPrimary.setTextColor(ctx.getColor(
                "accept".equals(status) ? R.color.onAccept : R.color.onBrand));
        btnPrimary.setOnClickListener(v -> {
            Haptics.INSTANCE.confirm(v);
            cb.onAction(o, status);
        });

        // «⋯» показывает остальные переходы (кроме основного) и
        // «Отменить», которая шлётся через confirm dialog.
        btnMore.setVisibility(VISIBLE);
        btnMore.setOnClickListener(v -> {
            Haptics.INSTANCE.tick(v);
            // The menu receives every forward transition except the one already on the primary
            // button.
            showMoreMenu(v, o, moveNexts.subList(1, moveNexts.size()), cb);
        });
    }

    private void bindCall(Order o) {
        Context ctx = getContext();
        btnCall.setContentDescription(
                ctx.getString(R.string.call_aria, o.getCustomerName()));
        btnCall.setOnClickListener(v -> {
            Haptics.INSTANCE.tick(v);
            dial(ctx, o.getCustomerPhone());
        });
    }

    /**
     * Keeps only digits and '+'. Example: "+7 (900) 123-45-67" becomes "+79001234567"; a phone
     * with no digits shows the no_phone toast instead.
     */
    private void dial(Context ctx, String phone) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c) || c == '+') digits.append(c);
        }
        String num = digits.toString();
        if (num.isEmpty()) {
            Toast.makeText(ctx, R.string.no_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // any failure to start it, such as no dialer app, shows no_dialer.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            ctx.startActivity(intent);
        } catch (Throwable t) {
            Toast.makeText(ctx, R.string.no_dialer, Toast.LENGTH_SHORT).show();
        }
    }

    // ── Appear / status-flash на карточке ──────────────────────────────
    private void playEnter() {
        // Starts transparent and 26 pixels lower, then slides and fades into place over 280 ms.
        card.setAlpha(0f);
        card.setTranslationY(26f);
        card.animate().alpha(1f).translationY(0f)
                .setDuration(280).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void playFlash() {
        // Cancelling first stops a running entrance animation, which would otherwise keep driving
        // alpha while the flash runs.
        card.animate().cancel();
        card.setAlpha(0.5f);
        card.animate().alpha(1f).setDuration(300).start();
    }

    private void showMoreMenu(View anchor, Order o, List<String> moveNexts, Callbacks cb) {
        Context ctx = getContext();
        // Gravity.END aligns the popup to the end edge of the anchor button.
        PopupMenu popup = new PopupMenu(ctx, anchor, Gravity.END);
        for (String next : moveNexts) {
            // Each item captures its own mapped action key, so a click sends the transition it
            // shows.
            String status = Companion.actionFor(next);
            popup.getMenu().add(Companion.actionLabel(ctx, status))
                    .setOnMenuItemClickListener(item -> {
                        Haptics.INSTANCE.confirm(anchor);
                        cb.onAction(o, status);
                        return true;
                    });
        }
        SpannableString cancelLbl = new SpannableString(ctx.getString(R.string.cancel_menu));
        // The span covers the whole label, painting "cancel" in the danger colour to set it apart
        // from moves.
        cancelLbl.setSpan(new ForegroundColorSpan(ctx.getColor(R.color.danger)),
                0, cancelLbl.length(), 0);
        popup.getMenu().add(cancelLbl)
                .setOnMenuItemClickListener(item -> {
                    Haptics.INSTANCE.reject(anchor);
                    // "cancel" is sent only from the positive button; the negative button has no
                    // listener and just dismisses the dialog.
                    new AlertDialog.Builder(ctx, R.style.Dialog_Eda)
                            .setTitle(ctx.getString(R.string.cancel_title, o.getNumber()))
                            .setMessage(ctx.getString(R.string.cancel_text))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(ctx.getString(R.string.cancel_confirm),
                                    (d, w) -> cb.onAction(o, "cancel"))
                            .show();
                    // Returning true marks the click as handled.
                    return true;
                });
        popup.show();
    }

    public static final class Companion {

        private Companion() {}

        /** Статус "accepted" соответствует действию "accept". */
        public String actionFor(String entry) {
            // Only "accepted" is rewritten; every other entry passes through unchanged.
            return "accepted".equals(entry) ? "accept" : entry;
        }

        public String actionLabel(Context ctx, String status) {
            return switch (status) {
                case "accept"    -> ctx.getString(R.string.action_accept);
                case "preparing" -> ctx.getString(R.string.action_preparing);
                case "ready"     -> ctx.getString(R.string.action_ready);
                case "delivering"->ctx.getString(R.string.action_delivering);
                case "done"      -> ctx.getString(R.string.action_done);
                case "cancel"    -> ctx.getString(R.string.action_cancel);
                // Unknown keys are shown as the raw code instead of failing.
                default          -> status;
            };
        }
    }
}
