/*
 * On process start, migrates the stored server, installs a crash handler, creates AlarmService
 * channels, reschedules the watchdog when logged in, and sends a trace left by a previous crash.
 * The crash handler and the sender meet only through CRASH_FILE: one run writes it, and the next
 * run reads it and posts it on a background thread. The file is deleted only after a successful
 * send, so a failed send is retried on the next start.
 */
package ru.dorrefen.eda.operator;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.dorrefen.eda.operator.api.ApiClient;
import ru.dorrefen.eda.operator.store.Session;

/**
 * Точка входа процесса:
 *
 *  • Crash-handler — ловит необработанные исключения и пишет стек в файл,
 *    чтобы при следующем запуске прислать отчёт на сервер.
 *  • Watchdog-будильник перезаводится при старте, если есть сессия,
 *    см. {@link WatchdogReceiver}.
 *  • Каналы уведомлений AlarmService создаются при старте.
 */
public final class OperatorApp extends Application {

    static final String CRASH_FILE = "poslednyaya-oshibka.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        Session.migrateServer(this);
        createCrashHandler();
        AlarmService.Companion.createChannels(this);
        rescheduleWatchdog();
        sendPendingCrashReport();
    }

    /* ── crash-handler: сохраняем стек в файл ──────────────────────── */

    private void createCrashHandler() {
        Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();
        // Saves the trace first and then chains to the previous handler, so the earlier crash
        // behaviour still runs. A failure while writing is only logged.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            try {
                String text = Log.getStackTraceString(e);
                File f = new File(OperatorApp.this.getFilesDir(), CRASH_FILE);
                // FileOutputStream truncates the file, so only the latest crash is kept.
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Throwable err) {
                Log.w("EdaApp", "не сохранить краш: " + err.getMessage());
            }
            if (previous != null) previous.uncaughtException(t, e);
        });
    }

    private void rescheduleWatchdog() {
        if (Session.token(this) == null) return;
        WatchdogReceiver.Companion.schedule(this, 10L);
    }

    /** Если предыдущий запуск упал — отправляем отчёт в фоновом потоке. */
    private void sendPendingCrashReport() {
        File f = new File(getFilesDir(), CRASH_FILE);
        if (!f.exists()) return;
        String trace;
        try {
            trace = readText(f);
        } catch (Throwable t) {
            return;
        }
        if (isBlank(trace)) return;
        // A one-thread executor keeps the network call off the main thread. shutdown lets the
        // queued task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> sendCrashReport(trace, this, f));
        executor.shutdown();
    }

    private static void sendCrashReport(String trace, OperatorApp app, File file) {
        // заголовок отчёта — первая строка стека
        int end = 0;
        while (end < trace.length() && trace.charAt(end) != '\n' && trace.charAt(end) != '\r') end++;
        String title = trace.substring(0, end);
        if (isBlank(title)) title = "неизвестная ошибка";
        ApiClient client = Session.client(app, BuildConfig.VERSION_NAME);
        // Without a session client, builds one for the stored server with null as the second
        // argument, so a report is still attempted when logged out.
        if (client == null) client = new ApiClient(Session.server(app), null, BuildConfig.VERSION_NAME);
        try {
            String device = trim(Build.MANUFACTURER + " " + Build.MODEL);
            client.crashReport(title, trace,
                    "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")",
                    device.substring(0, Math.min(120, device.length())));
            // Deletion happens only after crashReport returns. If it throws, the file stays for
            // the next start.
            file.delete();
            Log.i("EdaCrash", "отчёт о падении отправлен");
        } catch (Throwable e) {
            Log.w("EdaCrash", "не отправить отчёт: " + e.getMessage());
        }
    }

    private static String readText(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Пробельный символ: whitespace или пробел-разделитель Unicode. */
    private static boolean isWhitespace(char c) {
        // isSpaceChar adds Unicode space separators such as the no-break space, which isWhitespace
        // rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * An empty string counts as blank, so an empty crash file is skipped.
     */
    private static boolean isBlank(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    private static String trim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isWhitespace(s.charAt(start))) start++;
        while (end > start && isWhitespace(s.charAt(end - 1))) end--;
        return s.substring(start, end);
    }
}
