package com.zalmeno.zurichmunicipal

import android.os.Looper
import com.zalmeno.zurichmunicipal.databasemanagement.RealmManager
import com.zalmeno.zurichmunicipal.models.loginmodels.LoginWithCodeResponse
import com.zalmeno.zurichmunicipal.retrofit.ApiClient
import com.zalmeno.zurichmunicipal.retrofit.ApiInterface
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Starts the stand-in server once per JVM, points the app at it, logs in through it, and runs the main looper until work arrives. */
object Server {
    private var server: StubServer? = null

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

    /** Idles the main looper until [done] holds, or about [seconds] pass. */
    fun settle(seconds: Int = 10, done: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}
