package menu

// A menu currently shown by a CascadingPopup.
class ShownMenu(@JvmField val menu: MenuModel)
