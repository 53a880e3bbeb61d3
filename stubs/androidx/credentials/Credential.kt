// Stand-in for Jetpack Credential Manager's credentials: the base a provider returns, and a
// provider-defined credential carried as a type string and a data Bundle.
package androidx.credentials

import android.os.Bundle

abstract class Credential(val type: String, val data: Bundle)

open class CustomCredential(type: String, data: Bundle) : Credential(type, data)
