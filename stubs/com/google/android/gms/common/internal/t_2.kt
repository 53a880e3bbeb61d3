// Stand-in for the Play services data a remote call sends: a Parcelable written into the call.
package com.google.android.gms.common.internal

import android.os.Parcelable

interface t_2 : Parcelable
