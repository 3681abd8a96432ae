/*
 * Describes a byte source of known size whose chunks are delivered asynchronously as Base64 text.
 */
package be.jalrato.athena.colibrio.io

interface IRandomAccessDataSource {
    val size: Long
    fun fetchChunk(startOffset: Long, endOffset: Long, successCb: (dataBase64: String) -> Unit, errorCb: (message: String) -> Unit)
}
