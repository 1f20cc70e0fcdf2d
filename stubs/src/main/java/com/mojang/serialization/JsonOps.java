// Stand-in for Mojang's JsonOps: DynamicOps over gson JsonElements.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createNumeric(Number n) {
        return new JsonPrimitive(n);
    }

    /**
     * Booleans fail here; Mojang's JsonOps reads them as 1 or 0.
     */
    @Override
    public DataResult<Number> getNumberValue(JsonElement in) {
        return in instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber())
                : DataResult.error(() -> "Not a number: " + in);
    }

    @Override
    public JsonElement emptyMap() {
        return new JsonObject();
    }

    /**
     * JsonNull fails here; Mojang's takes it as an empty map.
     */
    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, String key, JsonElement value) {
        if (!map.isJsonObject()) {
            return DataResult.error(() -> "Not a map: " + map);
        }
        JsonObject out = map.getAsJsonObject().deepCopy();
        out.add(key, value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement map, String key) {
        JsonElement v = map.isJsonObject() ? map.getAsJsonObject().get(key) : null;
        return v != null ? DataResult.success(v) : DataResult.error(() -> "No key " + key + " in " + map);
    }
}
