// Stand-in for the Firebase Auth handler: a Handler running posts on the given looper.
package com.google.android.gms.internal.firebase_auth_api

import android.os.Handler
import android.os.Looper

class zze(looper: Looper) : Handler(looper)
