// Plain stand-in for the document engine: search in the text a document view shows.
package com.evtavo.office.system;

public interface IFind {

    /**
     * Looks for the first occurrence of value and makes it the current one.
     */
    boolean find(String value);

    /**
     * Moves to the next occurrence; false when there is none after the current one.
     */
    boolean findForward();

    /**
     * Moves to the previous occurrence; false when there is none before the current one.
     */
    boolean findBackward();
}
