// Plain stand-in for the ad layer: only its name is used (as a log tag).
package com.sina;

public final class SCR {

    private SCR() {
    }
}
