// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

public enum Priority {
    LOW, NORMAL, HIGH
}
