/*
 * A FrameLayout whose Refresher requests a new layout pass and a redraw.
 */
package widgets

import android.content.Context
import android.widget.FrameLayout

class Panel(context: Context) : FrameLayout(context) {
    inner class Refresher {
        fun refresh() { requestLayout(); invalidate() }
    }
}
