package menu

import android.os.Handler
import android.os.Looper

// A popup that shows a menu and cascades its submenus beside it, outermost first.
class CascadingPopup {
    /**
     * Posts to the main looper, so delayed hover actions run on the UI thread.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val shownMenus = ArrayList<ShownMenu>()
}
