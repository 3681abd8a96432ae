/*
 * Reads byte ranges from an Android file descriptor by giving each request to a background task.
 * All tasks share one file channel that is opened when the object is built.
 */
package be.jalrato.athena.colibrio.io

import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.nio.channels.FileChannel

class ParcelFileDescriptorRandomAccessDataSource(private val parcelFileDescriptor: ParcelFileDescriptor, override val size: Long) : IRandomAccessDataSource {
    val fileInputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
    val fileChannel: FileChannel = fileInputStream.channel

    override fun fetchChunk(startOffset: Long, endOffset: Long, successCb: (dataBase64: String) -> Unit, errorCb: (message: String) -> Unit) {
        // Each call starts its own task, and the result arrives only through the callbacks.
        ReadDataASyncTask(fileChannel, successCb, errorCb).execute(startOffset, endOffset)
    }
}
