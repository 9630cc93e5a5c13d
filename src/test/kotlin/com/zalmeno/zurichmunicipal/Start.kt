package com.zalmeno.zurichmunicipal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalmeno.zurichmunicipal.activities.SelectOrganisationActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start: the app under Robolectric against the stand-in server; prints what the launcher shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Server.start()
        val activity = Robolectric.buildActivity(SelectOrganisationActivity::class.java).setup().get()
        // The condition never holds, so this idles for about three seconds to let replies land.
        Server.settle(3) { false }
        fun texts(v: View): List<String> = when {
            // A view that is not visible hides its whole subtree.
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        println("== ${activity.javaClass.simpleName} ==")
        texts(activity.window.decorView).forEach { println(it) }
    }
}
