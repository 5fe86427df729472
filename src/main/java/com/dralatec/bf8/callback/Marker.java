package com.dralatec.bf8.callback;

/**
 * Marks the view side of a contract; it declares no members.
 */
public interface Marker {
}
