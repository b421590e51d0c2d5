/*
 * Hilt-injected view model that exposes the session's server URL to the settings screen.
 */
package com.restaurant.pos.store

import androidx.lifecycle.ViewModel
import com.restaurant.core.data.SessionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val session: SessionManager,
) : ViewModel() {
    /**
     * Read from the session on each access rather than stored at construction.
     */
    val serverUrl: String get() = session.serverUrl
}
