// Plain stand-in for the document engine: listener type for the engine's dialogs (the stand-in shows none).
package com.evtavo.office.macro;

public interface DialogListener {
}
