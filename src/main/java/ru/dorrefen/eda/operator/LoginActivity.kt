/*
 * Runs the sign-in screen: with a saved token it goes straight to the orders screen, otherwise it
 * shows a form for server, phone and password. Submitting validates the fields, normalizes the
 * server address and calls the login API on one background thread. On success the server, token
 * and profile go into Session storage, the alarm service starts and the orders screen opens. On
 * failure the button is restored and the error shown. It also shows a crash report left by the
 * previous run and asks for notification permission on API 33 and above.
 */
package ru.dorrefen.eda.operator

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.io.File
import java.util.concurrent.Executors

import ru.dorrefen.eda.operator.api.ApiClient
import ru.dorrefen.eda.operator.store.Session
import ru.dorrefen.eda.operator.ui.applySystemBarInsets

class LoginActivity : AppCompatActivity() {

    /**
     * One background thread runs login requests one after another; onDestroy shuts it down.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var serverField: EditText
    private lateinit var phoneField: EditText
    private lateinit var passwordField: EditText
    private lateinit var submit: Button
    private lateinit var errorView: TextView
    private lateinit var advancedToggle: TextView
    private lateinit var advancedBlock: LinearLayout

    /**
     * The launcher is registered as a field, before the activity starts, as the result API
     * requires. The result callback is empty, so a refusal changes nothing here.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the layout inflated below uses it.
        setTheme(R.style.Theme_EdaOperator)
        super.onCreate(savedInstanceState)
        // An existing token skips the form entirely, and finish removes this screen so Back does
        // not return to it.
        if (Session.token(this) != null) {
            startActivity(Intent(this, OrdersActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<View>(android.R.id.content).applySystemBarInsets(true)

        serverField = findViewById(R.id.server)
        phoneField = findViewById(R.id.phone)
        passwordField = findViewById(R.id.password)
        submit = findViewById(R.id.submit)
        errorView = findViewById(R.id.error)
        advancedToggle = findViewById(R.id.advanced_toggle)
        advancedBlock = findViewById(R.id.advanced_block)
        // Prefills the field with the server stored in Session, so an earlier choice reappears.
        serverField.setText(Session.server(this))
        findViewById<TextView>(R.id.version).text =
            getString(R.string.login_version, BuildConfig.VERSION_NAME)

        submit.setOnClickListener(LoginClickListener(this, 0))
        advancedToggle.setOnClickListener(LoginClickListener(this, 1))

        showPreviousCrash()

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Если прошлый запуск упал с ошибкой — на экране входа появится карточка:
     * нажатие копирует текст ошибки в буфер и удаляет файл.
     */
    private fun showPreviousCrash() {
        val file = File(filesDir, OperatorApp.CRASH_FILE)
        if (!file.exists()) return
        // A file that cannot be read is treated like a missing one, and the card stays hidden.
        val report = runCatching { file.readText() }.getOrNull() ?: return
        if (report.isBlank()) return
        // Only the first line goes on the card, while the whole report is what gets copied. A
        // report whose first line is blank shows the fallback reason.
        val reason = report.lineSequence().firstOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "неизвестная ошибка"

        val card = findViewById<LinearLayout>(R.id.crash_card)
        card.visibility = View.VISIBLE
        findViewById<TextView>(R.id.crash_text).text =
            getString(R.string.crash_previous, reason, BuildConfig.VERSION_NAME)
        card.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("EDA", report))
            Toast.makeText(this, R.string.crash_copied, Toast.LENGTH_SHORT).show()
            // Deleting the file after copying keeps the card from appearing on the next launch.
            file.delete()
            card.visibility = View.GONE
        }
    }

    private fun login() {
        // The phone is trimmed, but the password is sent exactly as typed, including any spaces.
        val phone = phoneField.text.toString().trim()
        val password = passwordField.text.toString()
        if (phone.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.error_credentials)); return
        }
        // A null result means plain HTTP to a host outside the listed ones, and the form stops
        // with an error.
        val server = normalizeServer(serverField.text.toString().trim())
            ?: run { showError(getString(R.string.error_server)); return }

        // The button stays disabled while the request runs, which blocks a second submission. The
        // failure path re-enables it, and so does onSuccess.
        submit.isEnabled = false
        submit.setText(R.string.login_wait)
        errorView.visibility = View.GONE

        val device = (Build.MANUFACTURER + " " + Build.MODEL).trim().take(120)
        val platform = "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
        worker.execute {
            try {
                val (token, profile) = ApiClient(server, null, BuildConfig.VERSION_NAME).login(phone, password, device, platform)
                // The server is stored only after the API call succeeds, together with the token
                // and profile. A null restaurant id is stored as 0.
                Session.prefs(this).edit().putString("server", server).apply()
                Session.saveToken(this, token)
                Session.prefs(this).edit()
                    .putString("operator_name", profile.operatorName)
                    .putString("scope", profile.scope)
                    .putLong("restaurant_id", profile.restaurantId ?: 0L)
                    .apply()
                runOnUiThread { onSuccess() }
            } catch (e: Exception) {
                Log.w("EdaLogin", "вход не удался: ${e.message}")
                runOnUiThread {
                    submit.isEnabled = true
                    submit.setText(R.string.login_action)
                    // The exception's own message is shown; the generic text is used only when it
                    // has none.
                    showError(e.message ?: getString(R.string.error_login))
                }
            }
        }
    }

    /** Незащищённый HTTP разрешён только для хостов из списка ниже. */
    private fun normalizeServer(input: String): String? {
        var url = input.trim().trimEnd('/')
        if (url.isEmpty()) url = Session.DEFAULT_SERVER
        if (!url.startsWith("https://") && !url.startsWith("http://")) url = "https://$url"
        val host = url.removePrefix("https://").removePrefix("http://")
            .substringBefore('/').substringBefore(':')
        val trusted = host == "localhost" || host == "10.0.2.2" ||
            host == "127.0.0.1" || host == "operator.example"
        return if (url.startsWith("http://") && !trusted) null else url
    }

    private fun onSuccess() {
        submit.isEnabled = true
        submit.setText(R.string.login_action)
        // The alarm service is started only after a successful login, and then the form closes.
        AlarmService.start(this)
        startActivity(Intent(this, OrdersActivity::class.java))
        finish()
    }

    private fun showError(text: String) {
        errorView.text = text
        errorView.visibility = View.VISIBLE
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // Stops new work from being accepted. A login already running still finishes and posts its
        // result through runOnUiThread.
        worker.shutdown()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun onSubmitClick(activity: LoginActivity, view: View) = activity.login()

        @JvmStatic
        fun toggleAdvancedBlock(activity: LoginActivity, view: View) = with(activity) {
            // hidden is true when the block is not shown. In that case this call reveals the block
            // and switches the label to the hide text; otherwise it does the reverse.
            val hidden = advancedBlock.visibility != View.VISIBLE
            advancedBlock.visibility = if (hidden) View.VISIBLE else View.GONE
            advancedToggle.setText(if (hidden) R.string.advanced_hide else R.string.advanced)
        }
    }
}
