package com.zalmeno.zurichmunicipal

import android.os.Bundle
import android.os.Looper
import androidx.navigation.Navigation
import com.sun.net.httpserver.HttpServer
import com.zalmeno.zurichmunicipal.activities.MainActivity
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.Collections
import server.StubServer

/** Starts the stand-in server once per JVM, points the app at it, logs in through it, and runs the main looper until work arrives. */
object Server {
    private var server: StubServer? = null

    /**
     * Only the first start in a JVM launches StubServer. Port 0 lets the system pick a free port,
     * and later tests reuse that address through the system property.
     */
    fun start() {
        if (System.getProperty("api.server") == null) {
            server = StubServer.start(0)
            System.setProperty("api.server", "http://127.0.0.1:${server!!.port}")
        }
        // Snackbars queue in one manager for the whole run, and a queued one is held only weakly, so a
        // collection can drop it: start each test without the last test's snackbar, so its own show at once.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
    }

    /** Logs in with an entry code at the stand-in and caches the response, as EntryCodeLoginActivity does. */
    fun logIn(code: String, organisation: String = "oakfield"): LoginWithCodeResponse =
        ApiClient("https://api-host.example/api/").gsonClient.create(ApiInterface::class.java)
            .loginWithCode(code, organisation).execute().body()!!.also { RealmManager().cacheLoginResponse(it) }

    /** Runs [block] with every request answered with [status], or with no server to answer when [status] is 0. */
    fun <T> failing(status: Int = 0, block: () -> T): T {
        // This assumes start() ran first, because restoring a null value makes System.setProperty
        // throw.
        val real = System.getProperty("api.server")
        // With status 0 no server is started and requests go to port 1 instead.
        val http = if (status == 0) null else HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A length of -1 sends headers with no body, and close ends the exchange.
            createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
            start()
        }
        System.setProperty("api.server", "http://127.0.0.1:${http?.address?.port ?: 1}")
        try {
            return block()
        } finally {
            System.setProperty("api.server", real)
            http?.stop(0)
        }
    }

    /** Idles the main looper until [done] holds, or about [seconds] pass. */
    fun settle(seconds: Int = 10, done: () -> Boolean): Boolean {
        // Each second runs 20 rounds of idling and a 50 ms sleep, so settle(10) checks up to 200
        // times. Work off the main thread can post its result between rounds.
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        // This gives one last idle and check after the final sleep.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}

/** What [block] lets escape on any thread: each would crash the app. */
fun uncaught(block: () -> Unit): List<Throwable> {
    // The list is synchronized because the handler runs on whichever thread is dying.
    val caught = Collections.synchronizedList(mutableListOf<Throwable>())
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    // This catches only threads with no handler of their own. It is restored in finally so later
    // tests crash as usual.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> caught.add(e) }
    try {
        block()
    } finally {
        Thread.setDefaultUncaughtExceptionHandler(previous)
    }
    return caught.toList()
}

/** Leaves the screen shown in the main screen's navigation at once, before the main looper runs again. */
fun MainActivity.leave() {
    Navigation.findNavController(this, R.id.nav_host_fragment).popBackStack()
    // The pop takes effect now instead of on the next looper pass.
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
}

/** Opens [destination] in the main screen and leaves it before the main looper can take any reply; then lets the replies come. */
fun MainActivity.openAndLeave(destination: Int, args: Bundle? = null) {
    Navigation.findNavController(this, R.id.nav_host_fragment).navigate(destination, args)
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
    // The screen's work off the main thread runs meanwhile; what it hands back waits for the main looper.
    Thread.sleep(500)
    leave()
    // A condition of false always runs the full 2 seconds, so the late replies are delivered to
    // the screen that was left.
    Server.settle(2) { false }
}
