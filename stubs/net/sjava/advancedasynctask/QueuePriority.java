// Small working replacement for net.sjava.advancedasynctask (not served here), written from this app's calls.
package net.sjava.advancedasynctask;

/**
 * Order in which waiting tasks leave the shared queue: higher first, equal ones first come first served.
 */
public enum QueuePriority {
    LOW, MEDIUM, HIGH
}
