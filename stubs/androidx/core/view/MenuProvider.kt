// Stand-in for AndroidX MenuProvider: fills a menu and handles its item clicks.
package androidx.core.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

interface MenuProvider {
    fun onCreateMenu(menu: Menu, menuInflater: MenuInflater)

    fun onMenuItemSelected(menuItem: MenuItem): Boolean
}
