package menu

import android.view.MenuItem

// One item of a MenuModel.
interface MenuEntry : MenuItem
