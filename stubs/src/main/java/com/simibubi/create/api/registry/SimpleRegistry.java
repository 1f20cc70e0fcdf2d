// Stand-in for Create's SimpleRegistry: a plain key-to-value map with one value per key.
package com.simibubi.create.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.Nullable;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new ConcurrentHashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K key, V value) {
        if (values.putIfAbsent(key, value) != null) {
            throw new IllegalArgumentException("Already registered: " + key);
        }
    }

    @Nullable
    public V get(K key) {
        return values.get(key);
    }
}
