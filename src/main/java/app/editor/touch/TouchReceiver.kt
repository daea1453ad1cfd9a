package app.editor.touch

import android.view.View

/**
 * A view that a touch target enables, disables or finds by id (TouchTargetBase takes a set of them).
 */
typealias TouchReceiver = View
