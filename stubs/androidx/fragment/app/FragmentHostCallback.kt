// Stand-in for AndroidX's fragment host: the activity side that holds the fragment manager.
package androidx.fragment.app

class FragmentHostCallback(@JvmField val fragmentManager: FragmentManager)
