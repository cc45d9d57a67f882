/*
 * A single test drives the flow: each screen it builds becomes the top, and the looper then runs
 * three seconds so network answers and screen starts can arrive. Only after that is the next
 * started screen looked up. Native graphics mode lets the final draw produce real pixels.
 */
package com.valtabex.android.haotiku

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.valtabex.android.haotiku.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): launches ui.MainActivity with stubs/server running, follows the screens the
 * app opens, prints the texts of the screen on top and writes target/start/screen.png.
 * Run with `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`; not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Backend.reset()
        var top: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.idleUntil(3_000) { false }
        while (true) {
            val next = generateSequence { shadowOf(top).nextStartedActivity }
                .firstOrNull { it.component?.className?.startsWith("com.valtabex") == true } ?: break
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            top = Robolectric.buildActivity(cls, next).setup().get()
            Backend.idleUntil(3_000) { false }
        }
        val root = top.window.decorView
        println("== screen: ${top.javaClass.name}")
        visibleTexts(root).forEach { println(it) }
        // Both sides are at least 1 because a bitmap cannot have zero width or height, which a
        // view that was never laid out would report.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }
}
