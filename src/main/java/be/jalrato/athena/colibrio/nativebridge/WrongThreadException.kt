/*
 * Thrown when a bridge method runs off the main thread.
 */
package be.jalrato.athena.colibrio.nativebridge

class WrongThreadException(msg: String) : Exception(msg)
