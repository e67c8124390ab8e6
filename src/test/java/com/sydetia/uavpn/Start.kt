package com.sydetia.uavpn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.ServiceStandIn
import standin.VpnServerStandIn

// Starts the app as its users start it, Robolectric being its host here (not part of the test suite):
// the stand-ins of stubs/, then the manifest's launcher activity, run for a few seconds. Prints what the
// dashboard shows and draws it into target/dashboard.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        ServiceStandIn()
        VpnServerStandIn()
        // Android creates the manifest's providers; Robolectric does not
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is looked up from the manifest rather than named, as Android would
        // do when starting the app.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launcher).setup().get()
        // The app runs for three seconds of wall time. The five-second limit only guards against a
        // stalled loop.
        val end = System.currentTimeMillis() + 3000
        idleUntil(5000) { System.currentTimeMillis() > end }

        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarDashboard)
        println("${screen.simpleName}: title '${toolbar.title ?: ""}', button '${activity.findViewById<Button>(R.id.buttonControl).text}', " +
                "'${activity.findViewById<TextView>(R.id.textViewLatency).text}', '${activity.findViewById<TextView>(R.id.textViewCredits).text}'")
        val view = activity.window.decorView
        // Draws the whole window, toolbar included, at its laid-out size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/dashboard.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/dashboard.png")
    }
}
