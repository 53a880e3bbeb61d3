package viewcompat

import android.content.ClipData
import android.view.ContentInfo

// The parts of a piece of received content (a paste or a drop) and the platform ContentInfo
// holding them.
interface ContentInfoSource {
    /**
     * getWrapped returns the platform ContentInfo holding this same clip, flags and source.
     */
    fun getClip(): ClipData

    fun getFlags(): Int

    fun getWrapped(): ContentInfo

    fun getSource(): Int
}
