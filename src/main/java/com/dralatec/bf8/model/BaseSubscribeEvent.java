/*
 * Subscribers receive this event and switch on getTag to tell which case happened; the tag is
 * fixed at construction.
 */
package com.dralatec.bf8.model;

/**
 * An EventBus event that carries only a tag telling subscribers what happened.
 */
public class BaseSubscribeEvent {

    public enum Tag {
        /** A PgcDialogFragment (web page dialog) was dismissed. */
        DISMISS_DIALOG_FRAGMENT_EVENT
    }

    private final Tag tag;

    public BaseSubscribeEvent(Tag tag) {
        this.tag = tag;
    }

    public Tag getTag() {
        return tag;
    }
}
