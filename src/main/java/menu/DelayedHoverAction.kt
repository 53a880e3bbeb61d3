package menu

import app.wrapper.TaggedWrapper

// Runs a moment after an entry is hovered: the menu shown after the hovered one closes, and the
// entry's own submenu, if it has one, opens.
class DelayedHoverAction(
    private val owner: TaggedWrapper,
    private val next: ShownMenu?,
    private val entry: MenuEntry,
    private val menu: MenuModel
) : Runnable {
    override fun run() {
        // The next menu is dropped from shownMenus before closing, so the popup stops tracking it.
        if (next != null) {
            (owner.value as CascadingPopup).shownMenus.remove(next)
            next.menu.close()
        }
        // A disabled entry, or one without a submenu, only closes the next menu.
        if (entry.isEnabled && entry.hasSubMenu()) menu.performIdentifierAction(entry.itemId, 0)
    }
}
