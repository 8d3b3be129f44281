// Plain stand-in for the document engine: the engine's few local texts, in English.
package com.evtavo.office.res;

import java.util.HashMap;
import java.util.Map;

public class ResKit {

    private static final ResKit INSTANCE = new ResKit();

    private final Map<String, String> texts = new HashMap<>();

    private ResKit() {
        texts.put("DIALOG_FIND_NOT_FOUND", "Text not found");
        texts.put("DIALOG_FIND_TO_BEGIN", "Reached the beginning of the document");
        texts.put("DIALOG_FIND_TO_END", "Reached the end of the document");
    }

    public static ResKit instance() {
        return INSTANCE;
    }

    /**
     * The text for key, or the key itself when there is none.
     */
    public String getLocalString(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }
}
