/*
 * Reads one byte range off the calling thread. It then sends the Base64 result, or a failure
 * message, to the matching callback.
 */
package be.jalrato.athena.colibrio.io

import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

internal class ReadDataASyncTask(private val fileChannel: FileChannel,
                                 private val successCb: (dataBase64: String) -> Unit,
                                 private val errorCb: (message: String) -> Unit) : AsyncTask<Long, Void, String>() {
    override fun doInBackground(vararg params: Long?): String? {
        val startOffset = params[0] as Long
        val endOffset = params[1] as Long

        // The range is half-open, so a start of 100 and an end of 164 give a 64-byte buffer.
        val buffer = ByteBuffer.allocate((endOffset - startOffset).toInt())

        try {
            // A positional read leaves the channel's own position unchanged.
            fileChannel.read(buffer, startOffset)
        } catch (e: Exception) {
            Log.e("Colibrio", "PublicationStreamer ReadDataAsync task failed", e)
            // A null result tells onPostExecute to call the error callback.
            return null
        }

        // NO_WRAP keeps the encoded text free of line breaks.
        return Base64.encodeToString(buffer.array(), Base64.NO_WRAP)
    }

    /**
     * AsyncTask runs this on the UI thread, so either callback fires there.
     */
    override fun onPostExecute(result: String?) {
        if (result != null)
            successCb(result)
        else
            errorCb("Failed to read data from dataChannel")
    }
}
