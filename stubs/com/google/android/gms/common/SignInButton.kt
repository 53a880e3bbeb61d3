// Stand-in for Google Play services' SignInButton: a plain button labelled for Google sign-in,
// inflated from layouts.
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * Unlike this Button, Google's SignInButton is a FrameLayout.
 */
class SignInButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    init {
        text = "Sign in with Google"
    }
}
