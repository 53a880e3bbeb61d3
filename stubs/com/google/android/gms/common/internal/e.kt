// Stand-in for a Play services internal interface that HeartbeatStore lists among its roles; it
// declares nothing HeartbeatStore implements.
package com.google.android.gms.common.internal

interface e
