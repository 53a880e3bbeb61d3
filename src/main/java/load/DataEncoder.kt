package load

import java.io.File

// Writes loaded data to a file; false when it could not.
interface DataEncoder {
    /**
     * Returns false rather than throwing when the file cannot be written, such as a directory.
     */
    fun encode(data: Any?, file: File?, options: LoadOptions?): Boolean
}
