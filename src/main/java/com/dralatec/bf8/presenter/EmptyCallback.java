/*
 * Declares no members of its own, so it adds nothing to VideoEditEvent.
 */
package com.dralatec.bf8.presenter;

import com.dralatec.bf8.hooks.VideoEditEvent;

public class EmptyCallback implements VideoEditEvent {
}
