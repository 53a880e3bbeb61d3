// Stand-in for the Glide-package type the first commit's reCAPTCHA continuation hands the token
// to: p0(token) makes the pending call with it and returns that call's result.
package com.bumptech.glide

interface d_2 {
    fun p0(s: String?): Any?
}
