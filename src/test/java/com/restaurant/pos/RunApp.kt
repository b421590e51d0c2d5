/*
 * Renders the app's opening screen to a PNG under Robolectric; native graphics mode is what makes
 * drawing the window produce real pixels.
 */
package com.restaurant.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (`mvn test -Dtest=RunApp`), not a test: starts the stub server,
 * launches MainActivity against it and saves its first screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule val compose = appComposeRule()

    @Test fun start() {
        launchApp().use { scenario ->
            compose.waitForText("이메일")
            // Lets pending composition and layout settle, so the view has its final size and
            // content before it is drawn.
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap matches the decor view's laid-out size; ARGB_8888 keeps full color
                // and alpha.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality value of 100 has no effect; the relative path
                // resolves against the working directory.
                File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
