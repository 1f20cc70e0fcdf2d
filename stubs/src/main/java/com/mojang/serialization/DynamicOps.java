// Stand-in for Mojang's DynamicOps: how to build and read values of one data format (JSON, NBT...).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createNumeric(Number n);

    DataResult<Number> getNumberValue(T input);

    T emptyMap();

    /** The map with key set to value (a new map; input is left as it is). */
    DataResult<T> mergeToMap(T map, String key, T value);

    DataResult<T> get(T map, String key);
}
