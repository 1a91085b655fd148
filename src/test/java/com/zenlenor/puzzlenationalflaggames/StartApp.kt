/*
 * A runnable entry point rather than a check: it asserts nothing and fails only if a step throws.
 * The region and list lines are printed only when the last activity reached has the region
 * selector.
 */
package com.zenlenor.puzzlenationalflaggames

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlenor.puzzlenationalflaggames.controls.ValueSelector
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

// The start command (mvn test -Dtest=StartApp): starts the manifest's launcher activity with the manifest's
// Application, runs the main looper through the splash, prints the screen reached and writes target/screen.png.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Each pass sets up the activity the last intent names, idles 5 s of main-looper time and
        // takes the intent that activity started, if any. With no launcher intent the loop never
        // runs, and activity!! below throws.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            intent = shadowOf(activity).nextStartedActivity
        }
        Thread.sleep(1000) // flags are loaded by Glide's own threads
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity!!.window.decorView
        println("Screen reached: ${activity.javaClass.simpleName}")
        activity.findViewById<ValueSelector?>(R.id.by_category)?.let { selector ->
            println("Region shown: " + (0 until selector.childCount).map { selector.getChildAt(it) }
                .filterIsInstance<TextView>().first { it.javaClass == TextView::class.java }.text)
            println("Puzzles listed: " + activity.findViewById<RecyclerView>(R.id.puzzleListView).adapter!!.itemCount +
                " " + BaseApplication.puzzleArrayList.map { it.title })
        }
        // The bitmap takes the decor view's laid-out size; on Android a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }
}
