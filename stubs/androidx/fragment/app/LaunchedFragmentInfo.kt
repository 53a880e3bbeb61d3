// Stand-in for AndroidX's record of a fragment launched for a result: its who and request code.
package androidx.fragment.app

class LaunchedFragmentInfo(@JvmField val who: String, @JvmField val requestCode: Int)
