// Stand-in for AndroidX AppCompatActivity: the FragmentActivity stand-in under the framework's action bar.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
