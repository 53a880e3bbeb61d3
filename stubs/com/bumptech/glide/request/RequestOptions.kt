// Stand-in for Glide's RequestOptions: the size a picture is loaded at.
package com.bumptech.glide.request

class RequestOptions {
    var width = 0
        private set
    var height = 0
        private set

    fun override(width: Int, height: Int) = apply {
        this.width = width
        this.height = height
    }
}
