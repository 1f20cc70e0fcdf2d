// Stand-in for Mojang's Codec: encodes a value into a data format and decodes it back.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = number(Number::floatValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        };
    }

    /** This value under the given key of a map; missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<T> encode(A value, DynamicOps<T> ops, T map) {
                return self.encodeStart(ops, value).flatMap(v -> ops.mergeToMap(map, name, v));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(v -> self.parse(ops, v));
            }
        };
    }

    /** This value under the given key of a map, or empty when the key is missing. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<T> encode(Optional<A> value, DynamicOps<T> ops, T map) {
                return value.isEmpty() ? DataResult.success(map)
                        : self.encodeStart(ops, value.get()).flatMap(v -> ops.mergeToMap(map, name, v));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, T map) {
                DataResult<T> raw = ops.get(map, name);
                return raw.isError() ? DataResult.success(Optional.empty()) : raw.flatMap(v -> self.parse(ops, v)).map(Optional::of);
            }
        };
    }

    /** This value under the given key of a map, or the default when the key is missing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Always writes the value, even when it equals the default; DataFixerUpper's version
        // leaves the key out then.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::of);
    }
}
