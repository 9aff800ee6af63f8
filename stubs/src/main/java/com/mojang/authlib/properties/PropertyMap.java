// Stand-in for com.mojang.authlib.properties.PropertyMap (Mojang authlib): several properties under one name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    /**
     * An unknown name gives an immutable empty list here, unlike Guava's live view.
     */
    public List<Property> get(String name) {
        return properties.getOrDefault(name, List.of());
    }
}
