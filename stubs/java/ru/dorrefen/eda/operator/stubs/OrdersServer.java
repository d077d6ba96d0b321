// A stand-in for the operator orders server (the real one can't be had here), for the tests and the start.
// It keeps all its state in memory, computes every reply from it and speaks the wire of shared/API.md.
package ru.dorrefen.eda.operator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrdersServer {
    public static final String PHONE = "+70000000001", PASSWORD = "operator";
    private static final List<String> FLOW = List.of("new", "accepted", "preparing", "ready", "delivering", "done");
    private static final Map<String, String> DISPLAY = Map.of("new", "Новый", "accepted", "Принят",
            "preparing", "Готовится", "ready", "Готов", "delivering", "В пути", "done", "Выполнен", "cancelled", "Отменён");

    private record Scope(String scope, Long restaurantId) {}

    private static final class Ord {
        long id, restaurantId, created;
        int number;
        String status, customer, phone, address = "", comment = "", cancelReason = "";
        boolean delivery, paid;
        JSONObject addressInfo;
        JSONArray fields = new JSONArray(), items = new JSONArray();
        BigDecimal discount = BigDecimal.ZERO, points = BigDecimal.ZERO, deliveryPrice = BigDecimal.ZERO;
        Integer etaMin, etaMax;
    }

    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final String revBase = Long.toString(System.currentTimeMillis(), 36);
    private final Map<Long, String> restaurants = new LinkedHashMap<>();
    private final Map<Long, Ord> orders = new LinkedHashMap<>();
    private final Map<String, Scope> tokens = new HashMap<>();
    private final List<JSONObject> crashes = new ArrayList<>();
    private long nextId = 1;
    private int rev = 1;
    private boolean paid, blocked;

    public OrdersServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        restaurants.put(1L, "Кухня на Садовой");
        restaurants.put(2L, "Пекарня у моста");
        Ord o = seed(1, "new", true, false, 2, "Анна");
        item(o, "Пицца Маргарита", 1, "590.00", null, "30 см, тонкое тесто", false);
        item(o, "Морс клюквенный", 2, "150.00", "180.00", "", false);
        item(o, "Десерт в подарок", 1, "0.00", "190.00", "", true);
        o.discount = new BigDecimal("59.00"); o.points = new BigDecimal("100.00"); o.deliveryPrice = new BigDecimal("150.00");
        o.comment = "Без лука, пожалуйста";
        o.addressInfo = new JSONObject(Map.of("flat", "45", "entrance", "2", "floor", "5", "intercom", "45К",
                "comment", "Позвонить за 5 минут"));
        o.fields.put(new JSONObject(Map.of("question", "Приборы", "answer", "2")))
                .put(new JSONObject(Map.of("question", "Сдача с", "answer", "2000")));
        item(seed(1, "accepted", false, true, 9, "Борис"), "Сет роллов «Классика»", 1, "1290.00", null, "", false);
        o = seed(1, "preparing", true, true, 18, "Галина");
        item(o, "Суп том ям", 2, "450.00", null, "острый", false);
        o.deliveryPrice = new BigDecimal("150.00");
        o = seed(1, "cancelled", true, false, 45, "Денис");
        item(o, "Бургер", 1, "390.00", null, "", false);
        o.cancelReason = "Клиент отказался";
        o = seed(2, "new", true, false, 1, "Вера");
        item(o, "Круассан с миндалём", 3, "120.00", null, "", false);
        item(o, "Капучино", 2, "180.00", null, "большой, овсяное молоко", false);
        o.comment = "Оставить у двери";
        item(seed(2, "ready", true, false, 25, "Егор"), "Пирог с вишней", 1, "650.00", null, "", false);
        item(seed(2, "delivering", true, true, 35, "Жанна"), "Хлеб ржаной", 2, "90.00", null, "нарезать", false);
        item(seed(2, "done", true, true, 80, "Зоя"), "Эклер", 4, "110.00", null, "", false);
    }

    public void start() { http.start(); }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** Adds a new delivery order to the restaurant (as a customer would) and returns its id. */
    public synchronized long addNewOrder(long restaurantId) {
        if (!restaurants.containsKey(restaurantId)) throw new IllegalArgumentException("no restaurant " + restaurantId);
        Ord o = seed(restaurantId, "new", true, false, 0, "Новый клиент");
        item(o, "Пицца Пепперони", 1, "690.00", null, "", false);
        o.deliveryPrice = new BigDecimal("150.00");
        rev++;
        return o.id;
    }

    /** Sets the status as another operator would, past the status machine. */
    public synchronized void setStatus(long orderId, String status) {
        Ord o = orders.get(orderId);
        if (o == null || !DISPLAY.containsKey(status)) throw new IllegalArgumentException(orderId + " " + status);
        o.status = status;
        if (status.equals("cancelled") && o.cancelReason.isEmpty()) o.cancelReason = "Отменён другим оператором";
        rev++;
    }

    public synchronized void setSubscription(boolean paid, boolean blocked) {
        this.paid = paid;
        this.blocked = blocked;
        rev++;
    }

    public synchronized List<JSONObject> crashReports() { return new ArrayList<>(crashes); }

    private Ord seed(long restaurantId, String status, boolean delivery, boolean paid, int minutesAgo, String customer) {
        Ord o = new Ord();
        o.id = nextId++;
        o.number = 1000 + (int) o.id;
        o.restaurantId = restaurantId;
        o.status = status;
        o.delivery = delivery;
        o.paid = paid;
        o.created = System.currentTimeMillis() - minutesAgo * 60_000L;
        o.customer = customer;
        o.phone = String.format("+7999%07d", o.id);
        if (delivery) {
            o.address = "ул. Лесная, д. " + (10 + o.id);
            o.etaMin = 40;
            o.etaMax = 60;
        }
        orders.put(o.id, o);
        return o;
    }

    private static void item(Ord o, String name, int qty, String price, String oldPrice, String options, boolean gift) {
        o.items.put(new JSONObject(Map.of("name", name, "qty", qty, "unit_price", price, "old_price", orNull(oldPrice),
                "total", money(new BigDecimal(price).multiply(BigDecimal.valueOf(qty))), "options_text", options, "is_gift", gift)));
    }

    private static String money(BigDecimal v) { return v.setScale(2).toPlainString(); }

    private static Object orNull(Object v) { return v == null ? JSONObject.NULL : v; }

    private String revision() { return revBase + "-" + rev; }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Authorization"), body.isBlank() ? new JSONObject() : new JSONObject(body));
        } catch (Fail f) {
            code = f.code;
            reply = new JSONObject(Map.of("error", f.getMessage()));
        } catch (JSONException | RuntimeException e) {
            code = e instanceof JSONException ? 400 : 500;
            reply = new JSONObject(Map.of("error", "Ошибка запроса: " + e.getMessage()));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized JSONObject route(String method, String path, String query, String auth, JSONObject in)
            throws JSONException {
        boolean post = method.equals("POST");
        if (path.equals("/api/operator/login") && post) {
            String digits = in.optString("phone").replaceAll("\\D", "");
            if (!digits.equals(PHONE.replaceAll("\\D", "")) || !in.optString("password").equals(PASSWORD))
                throw new Fail(401, "Неверный телефон или пароль");
            byte[] raw = new byte[20];
            random.nextBytes(raw);
            StringBuilder hex = new StringBuilder();
            for (byte b : raw) hex.append(String.format("%02x", b));
            Scope fresh = new Scope("all", null);
            tokens.put(hex.toString(), fresh);
            return new JSONObject().put("token", hex.toString()).put("profile", profile(fresh));
        }
        if (path.equals("/api/operator/crash") && post) { // taken with or without a token: it may come before login
            crashes.add(new JSONObject().put("title", in.optString("title")).put("trace", in.optString("trace"))
                    .put("platform", in.optString("platform")).put("device", in.optString("device")));
            return new JSONObject();
        }
        String token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
        Scope scope = token == null ? null : tokens.get(token);
        if (scope == null) throw new Fail(401, "Требуется вход: войдите заново");
        if (path.equals("/api/operator/session") && !post) return profile(scope);
        if (path.equals("/api/operator/logout") && post) {
            tokens.remove(token);
            return new JSONObject();
        }
        if (path.equals("/api/operator/scope") && post) {
            String s = in.optString("scope");
            Long id = in.isNull("restaurant_id") ? null : in.getLong("restaurant_id");
            if (s.equals("venue") && (id == null || !restaurants.containsKey(id))) throw new Fail(400, "Выберите заведение");
            if (!s.equals("venue") && !s.equals("all")) throw new Fail(400, "Неизвестная привязка: " + s);
            scope = new Scope(s, s.equals("venue") ? id : null);
            tokens.put(token, scope);
            rev++;
            return profile(scope);
        }
        if (path.equals("/api/operator/board") && !post) {
            String asked = "";
            for (String part : query == null ? new String[0] : query.split("&"))
                if (part.startsWith("revision=")) asked = URLDecoder.decode(part.substring(9), StandardCharsets.UTF_8);
            JSONArray shown = new JSONArray(), newIds = new JSONArray();
            for (Ord o : orders.values()) {
                if (!visible(scope, o)) continue;
                shown.put(order(o));
                if (o.status.equals("new")) newIds.put(o.id);
            }
            return new JSONObject().put("revision", revision()).put("changed", !asked.equals(revision()))
                    .put("alarm", newIds.length() > 0).put("new_ids", newIds).put("orders", shown)
                    .put("poll_seconds", 15).put("subscription", subscription());
        }
        if (path.matches("/api/operator/orders/\\d+/action") && post) {
            Ord o = orders.get(Long.parseLong(path.split("/")[4]));
            if (o == null || !visible(scope, o)) throw new Fail(404, "Заказ не найден");
            String action = in.optString("action");
            String key = action.equals("accept") ? "accepted" : action;
            String target = key.equals("cancel") ? "cancelled" : key;
            if (!next(o).contains(key))
                throw new Fail(409, "Нельзя перевести заказ №" + o.number + " из «" + DISPLAY.get(o.status) + "» в «"
                        + DISPLAY.getOrDefault(target, action) + "»");
            o.status = target;
            if (target.equals("cancelled")) o.cancelReason = "Отменён оператором";
            rev++;
            return order(o);
        }
        throw new Fail(404, "Нет такого адреса");
    }

    private static boolean visible(Scope scope, Ord o) {
        return scope.scope().equals("all") || scope.restaurantId() != null && scope.restaurantId() == o.restaurantId;
    }

    /** The status machine: the following status, then "cancel"; nothing after done or cancelled. */
    private static List<String> next(Ord o) {
        if (o.status.equals("done") || o.status.equals("cancelled")) return List.of();
        String following = FLOW.get(FLOW.indexOf(o.status) + 1);
        if (following.equals("delivering") && !o.delivery) following = "done";
        return List.of(following, "cancel");
    }

    private JSONObject profile(Scope scope) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, String> r : restaurants.entrySet())
            list.put(new JSONObject().put("id", r.getKey()).put("name", r.getValue()));
        return new JSONObject().put("operator_name", "Оператор Смены").put("operator_phone", PHONE)
                .put("scope", scope.scope()).put("restaurant_id", orNull(scope.restaurantId())).put("restaurants", list)
                .put("poll_seconds", 15).put("version_code", 28).put("min_version_code", 20)
                .put("subscription", subscription());
    }

    private JSONObject subscription() throws JSONException {
        LocalDate today = LocalDate.now();
        LocalDate until = blocked ? today.minusDays(1) : today.plusDays(paid ? 30 : 3);
        long days = Math.max(0, ChronoUnit.DAYS.between(today, until));
        JSONObject banner = null;
        if (blocked) {
            banner = new JSONObject().put("state", paid ? "expired" : "trial_over").put("level", "danger")
                    .put("title", paid ? "Подписка закончилась" : "Пробный период закончился")
                    .put("message", "Приём заказов остановлен. Оплатите подписку, чтобы продолжить.")
                    .put("key", paid ? "expired-1" : "trial-over-1").put("repeat_after_days", 1);
        } else if (!paid) {
            banner = new JSONObject().put("state", "trial").put("level", "warning").put("title", "Пробный период")
                    .put("message", "До конца пробного периода осталось дней: " + days + ". Оплатите подписку заранее.")
                    .put("key", "trial-1").put("repeat_after_days", 1);
        }
        return new JSONObject().put("plan", paid ? "Стандарт" : "Пробный").put("plan_code", paid ? "standard" : "trial")
                .put("status", blocked ? (paid ? "Подписка закончилась" : "Пробный период закончился")
                        : paid ? "Оплачена" : "Пробный период")
                .put("is_trial", !paid).put("is_lifetime", false).put("is_active", !blocked).put("days_left", days)
                .put("paid_until_label", until.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
                .put("orders_blocked", blocked).put("banner", orNull(banner));
    }

    private JSONObject order(Ord o) throws JSONException {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (int i = 0; i < o.items.length(); i++) subtotal = subtotal.add(new BigDecimal(o.items.getJSONObject(i).getString("total")));
        BigDecimal total = subtotal.subtract(o.discount).subtract(o.points).add(o.deliveryPrice);
        LocalDateTime created = LocalDateTime.ofInstant(Instant.ofEpochMilli(o.created), ZoneId.systemDefault());
        return new JSONObject().put("id", o.id).put("number", o.number).put("public_number", String.valueOf(o.number))
                .put("restaurant", restaurants.get(o.restaurantId)).put("status", o.status)
                .put("status_display", DISPLAY.get(o.status))
                .put("created_display", created.format(DateTimeFormatter.ofPattern("HH:mm")))
                .put("elapsed_min", (System.currentTimeMillis() - o.created) / 60_000)
                .put("customer_name", o.customer).put("customer_phone", o.phone).put("total", money(total))
                .put("payment_method_display", o.paid ? "Картой онлайн" : "Наличными при получении").put("is_paid", o.paid)
                .put("delivery_type", o.delivery ? "delivery" : "pickup").put("address_text", o.address)
                .put("comment", o.comment).put("subtotal", money(subtotal)).put("discount", money(o.discount))
                .put("points_used", money(o.points)).put("delivery_price", money(o.deliveryPrice))
                .put("payment_status_display", o.paid ? "Оплачен" : "Не оплачен").put("awaiting_payment", false)
                .put("address_info", orNull(o.addressInfo)).put("checkout_fields", o.fields)
                .put("eta_min", orNull(o.etaMin)).put("eta_max", orNull(o.etaMax)).put("cancel_reason", o.cancelReason)
                .put("items", o.items).put("next_statuses", new JSONArray(next(o)));
    }

    public static void main(String[] args) throws IOException {
        OrdersServer server = new OrdersServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Orders stand-in at " + server.url() + "  phone " + PHONE + "  password " + PASSWORD);
    }
}
