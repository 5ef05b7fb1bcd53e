package rs.lib.mp.file

import java.io.InputStream
import java.io.OutputStream

object FileStreams {
    /**
     * Copies all of input to output and closes both.
     */
    fun copy(input: InputStream, output: OutputStream) {
        // Both streams are closed even when the copy throws; output closes first.
        input.use { from -> output.use { to -> from.copyTo(to) } }
    }
}
