// Plain stand-in for the document engine: the engine's tool kit, here only the callout (pen) manager.
package com.evtavo.office.system;

public class SysKit {

    private final CalloutManager calloutManager = new CalloutManager();

    public CalloutManager getCalloutManager() {
        return calloutManager;
    }
}
