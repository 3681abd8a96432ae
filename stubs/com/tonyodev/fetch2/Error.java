// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

public enum Error {
    NONE, UNKNOWN, NO_STORAGE_SPACE, UNKNOWN_IO_ERROR, REQUEST_NOT_SUCCESSFUL
}
