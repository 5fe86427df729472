/*
 * Wraps a String-to-String map in a Serializable holder; writing it out only succeeds if the map
 * object set into it is itself serializable.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * A map that can travel in an Intent bundle.
 */
public class SerializableMap implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
