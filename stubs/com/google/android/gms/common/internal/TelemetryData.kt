// Stand-in for Play services' TelemetryData: the Parcelable a telemetry logging call sends.
package com.google.android.gms.common.internal

import android.os.Parcelable

interface TelemetryData : Parcelable
