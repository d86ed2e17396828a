package com.ixdavel.mobile

import android.graphics.Bitmap
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import com.ixdavel.mobile.stub.BackendStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: starts the backend stand-in, points the app at it, launches the manifest's launcher
 * activity, runs the main looper, prints the log and writes target/start-screen.png of the screen it reached.
 * (Named so that surefire's default test run skips it.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val stub = BackendStub.start(Integer.getInteger("backend.port", 0))
        System.setProperty("backend.url", stub.baseUrl())
        try {
            val context = RuntimeEnvironment.getApplication()
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
            runLooper(Integer.getInteger("start.seconds", 5) * 1000L)
            val destination = activity.findNavController(R.id.nav_fragment).currentDestination
            println("START reached destination: ${destination?.label ?: context.resources.getResourceEntryName(destination!!.id)}")
            saveScreen(activity, File(System.getProperty("start.png", "target/start-screen.png")))
        } finally {
            stub.stop()
        }
    }

    companion object {
        /** Runs the main looper for a while, letting network answers and coroutines come back to it. */
        fun runLooper(millis: Long) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }

        fun saveScreen(activity: FragmentActivity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("START screen written to ${file.absolutePath}")
        }
    }
}
