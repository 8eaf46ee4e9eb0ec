package com.qualevel.gm99.crop.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A map of request parameters that can travel in an Intent extra. */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;

    private HashMap<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        // Copies into a new HashMap, so later changes to the caller's map do not reach this one;
        // null stays null.
        this.map = map == null ? null : new HashMap<String, String>(map);
    }
}
