/*
 * Application entry class; its injection setup is inherited from Hilt_PosApp.
 */
package com.restaurant.pos

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class PosApp : Hilt_PosApp()
