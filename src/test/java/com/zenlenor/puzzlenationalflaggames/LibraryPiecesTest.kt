/*
 * Checks library code inside a Robolectric app: how a heartbeat object answers a tag's first call,
 * a repeat, a new tag and a day-old global stamp; which roots an ad-session walk visits; and a
 * version string and two resource lookups. The walk test registers sessions in a shared registry
 * and removes them again in a finally block, so none outlive it.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.google.firebase.m.d_2
import com.google.firebase.m.f_2
import com.iab.omid.library.inmobi.adsession.a as AdSession
import com.iab.omid.library.inmobi.c.c_2
import d.a.k.a.ColorResources
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.firebase.components.e_2 as Container
import com.iab.omid.library.inmobi.b.a as SessionRegistry

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun heartbeatIsDueOnceADayForEachTagAndGlobally() {
        // Answers the Application for every a(...) lookup, whatever class is asked for, and an
        // empty set for every b(...).
        val container = object : Container {
            @Suppress("UNCHECKED_CAST")
            override fun <T> a(type: Class<T>): T = app as T
            override fun <T> b(type: Class<T>): Set<T> = emptySet()
        }
        val heartbeat = d_2.b().d(container)
        // Expected sequence: COMBINED on a tag's first call, NONE when the same tag asks again the
        // same day, and SDK for a new tag once the global stamp is already set.
        assertEquals(f_2.a.COMBINED, heartbeat.a("fire-a"))
        assertEquals(f_2.a.NONE, heartbeat.a("fire-a"))
        assertEquals(f_2.a.SDK, heartbeat.a("fire-b"))
        // Moves the global stamp back one day (86,400,000 ms), so the next call on the
        // already-seen tag expects GLOBAL only.
        app.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE).edit()
            .putLong("fire-global", System.currentTimeMillis() - 86_400_000L).apply()
        assertEquals(f_2.a.GLOBAL, heartbeat.a("fire-a"))
    }

    @Test
    fun adSessionRootsAreWalkedOnceEachInZOrder() {
        val (high, low) = List(2) { Robolectric.buildActivity(Activity::class.java).setup().get().window.decorView }
        high.z = 2f
        low.z = 1f
        // Four sessions: high's content view (whose root is high's decor view), low, high again
        // and a detached view. The walk is expected to list low, then high, each once and ordered
        // by rising z, and nothing for the detached view.
        val sessions = listOf(high.findViewById<View>(android.R.id.content), low, high, View(app)).map { AdSession(it) }
        sessions.forEach { SessionRegistry.a().a(it) }
        try {
            val walked = ArrayList<View>()
            c_2(null).a(high, JSONObject(), { view, _, _ -> walked.add(view) }, true)
            assertEquals(listOf(low, high), walked)
        } finally {
            sessions.forEach { SessionRegistry.a().b(it) }
        }
    }

    @Test
    fun kotlinVersionAndResources() {
        assertEquals(KotlinVersion.CURRENT.toString(), com.google.firebase.p.e_2.a())
        assertEquals(Color.BLACK, ColorResources.getColorStateList(app, android.R.color.black).defaultColor)
        assertNotNull(ColorResources.getDrawable(app, R.drawable.ic_star_filled_24dp))
    }
}
