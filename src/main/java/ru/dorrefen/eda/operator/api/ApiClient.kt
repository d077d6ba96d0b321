package ru.dorrefen.eda.operator.api

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Talks to the orders server over JSON (see shared/API.md). Every call blocks, so run it off the
 * main thread. A non-2xx reply throws ApiError with the reply's "error" message.
 */
class ApiClient(server: String, private val token: String?, private val appVersion: String) {
    private val base = server.trim().trimEnd('/')

    @Throws(ApiError::class, IOException::class)
    fun login(phone: String, password: String, device: String, platform: String): Pair<String, Profile> {
        val body = JSONObject().put("phone", phone).put("password", password)
            .put("device", device).put("platform", platform)
        val reply = request("POST", "/api/operator/login", body)
        return Pair(reply.getString("token"), parseProfile(reply.getJSONObject("profile")))
    }

    @Throws(ApiError::class, IOException::class)
    fun session(): Profile = parseProfile(request("GET", "/api/operator/session", null))

    @Throws(ApiError::class, IOException::class)
    fun setScope(scope: String, restaurantId: Long?): Profile {
        val body = JSONObject().put("scope", scope).put("restaurant_id", restaurantId ?: JSONObject.NULL)
        return parseProfile(request("POST", "/api/operator/scope", body))
    }

    /** Never throws: the session is cleared locally whatever the server says. */
    fun logout() {
        try {
            request("POST", "/api/operator/logout", JSONObject())
        } catch (ignored: Exception) {
        }
    }

    @Throws(ApiError::class, IOException::class)
    fun poll(revision: String): Board {
        val o = request("GET", "/api/operator/board?revision=" + URLEncoder.encode(revision, "UTF-8"), null)
        return Board(
            revision = str(o, "revision"),
            changed = o.optBoolean("changed"),
            alarm = o.optBoolean("alarm"),
            newIds = list(o.optJSONArray("new_ids")) { a, i -> a.getLong(i) },
            orders = list(o.optJSONArray("orders")) { a, i -> parseOrder(a.getJSONObject(i)) },
            pollSeconds = o.optInt("poll_seconds"),
            subscription = obj(o, "subscription")?.let(::parseSubscription),
        )
    }

    @Throws(ApiError::class, IOException::class)
    fun orderAction(orderId: Long, action: String): Order =
        parseOrder(request("POST", "/api/operator/orders/$orderId/action", JSONObject().put("action", action)))

    @Throws(ApiError::class, IOException::class)
    fun crashReport(title: String, trace: String, platform: String, device: String) {
        val body = JSONObject().put("title", title).put("trace", trace)
            .put("platform", platform).put("device", device)
        request("POST", "/api/operator/crash", body)
    }

    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val conn = URL(base + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            conn.useCaches = false
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("X-App-Version", appVersion)
            if (token != null) conn.setRequestProperty("Authorization", "Token $token")
            if (body != null) {
                // Buffered, not fixed-length streaming: in streaming mode the JDK's connection hides a
                // 401 reply's body, and with it the server's message.
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(bytes) }
            }
            val code = conn.responseCode
            val ok = code in 200..299
            val text = (if (ok) conn.inputStream else conn.errorStream)
                ?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            if (!ok) {
                val message = try { str(JSONObject(text), "error") } catch (e: JSONException) { "" }
                throw ApiError(code, message.ifBlank { "HTTP $code" })
            }
            return try {
                if (text.isBlank()) JSONObject() else JSONObject(text)
            } catch (e: JSONException) {
                throw IOException("bad reply from the server: ${e.message}", e)
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun parseProfile(o: JSONObject) = Profile(
        operatorName = str(o, "operator_name"),
        operatorPhone = str(o, "operator_phone"),
        scope = str(o, "scope"),
        restaurantId = if (o.isNull("restaurant_id")) null else o.getLong("restaurant_id"),
        restaurants = list(o.optJSONArray("restaurants")) { a, i ->
            val r = a.getJSONObject(i)
            Pair(r.getLong("id"), str(r, "name"))
        },
        pollSeconds = o.optInt("poll_seconds"),
        versionCode = o.optInt("version_code"),
        minVersionCode = o.optInt("min_version_code"),
        subscription = obj(o, "subscription")?.let(::parseSubscription),
    )

    private fun parseSubscription(o: JSONObject) = Subscription(
        plan = str(o, "plan"),
        planCode = str(o, "plan_code"),
        status = str(o, "status"),
        isTrial = o.optBoolean("is_trial"),
        isLifetime = o.optBoolean("is_lifetime"),
        isActive = o.optBoolean("is_active"),
        daysLeft = int(o, "days_left"),
        paidUntilLabel = str(o, "paid_until_label"),
        ordersBlocked = o.optBoolean("orders_blocked"),
        banner = obj(o, "banner")?.let {
            SubBanner(
                state = str(it, "state"),
                level = str(it, "level"),
                title = str(it, "title"),
                message = str(it, "message"),
                key = str(it, "key"),
                repeatAfterDays = it.optInt("repeat_after_days"),
            )
        },
    )

    private fun parseOrder(o: JSONObject) = Order(
        id = o.getLong("id"),
        number = o.optInt("number"),
        publicNumber = str(o, "public_number"),
        restaurant = str(o, "restaurant"),
        status = str(o, "status"),
        statusDisplay = str(o, "status_display"),
        createdDisplay = str(o, "created_display"),
        elapsedMin = o.optInt("elapsed_min"),
        customerName = str(o, "customer_name"),
        customerPhone = str(o, "customer_phone"),
        total = str(o, "total"),
        paymentMethodDisplay = str(o, "payment_method_display"),
        isPaid = o.optBoolean("is_paid"),
        deliveryType = str(o, "delivery_type"),
        addressText = str(o, "address_text"),
        comment = str(o, "comment"),
        subtotal = str(o, "subtotal"),
        discount = str(o, "discount"),
        pointsUsed = str(o, "points_used"),
        deliveryPrice = str(o, "delivery_price"),
        paymentStatusDisplay = str(o, "payment_status_display"),
        awaitingPayment = o.optBoolean("awaiting_payment"),
        addressInfo = obj(o, "address_info")?.let {
            OrderAddressInfo(
                flat = str(it, "flat"),
                entrance = str(it, "entrance"),
                floor = str(it, "floor"),
                intercom = str(it, "intercom"),
                comment = str(it, "comment"),
            )
        },
        checkoutFields = list(o.optJSONArray("checkout_fields")) { a, i ->
            val f = a.getJSONObject(i)
            CheckoutField(question = str(f, "question"), answer = str(f, "answer"))
        },
        etaMin = int(o, "eta_min"),
        etaMax = int(o, "eta_max"),
        cancelReason = str(o, "cancel_reason"),
        items = list(o.optJSONArray("items")) { a, i ->
            val x = a.getJSONObject(i)
            OrderItem(
                name = str(x, "name"),
                qty = x.optInt("qty"),
                unitPrice = str(x, "unit_price"),
                oldPrice = if (x.isNull("old_price")) null else str(x, "old_price"),
                total = str(x, "total"),
                optionsText = str(x, "options_text"),
                isGift = x.optBoolean("is_gift"),
            )
        },
        nextStatuses = list(o.optJSONArray("next_statuses")) { a, i -> a.getString(i) },
    )

    /** A missing or null value reads as "" (optString alone would give "null" for JSON null). */
    private fun str(o: JSONObject, key: String): String = if (o.isNull(key)) "" else o.optString(key, "")

    private fun int(o: JSONObject, key: String): Int? = if (o.isNull(key)) null else o.getInt(key)

    private fun obj(o: JSONObject, key: String): JSONObject? = if (o.isNull(key)) null else o.optJSONObject(key)

    private fun <T> list(a: JSONArray?, read: (JSONArray, Int) -> T): List<T> =
        if (a == null) emptyList() else List(a.length()) { read(a, it) }
}
