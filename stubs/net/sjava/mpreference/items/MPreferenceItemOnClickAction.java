// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.items;

/**
 * Action run when a preference row is clicked (also used for long clicks).
 */
public interface MPreferenceItemOnClickAction {
    void onClick();
}
