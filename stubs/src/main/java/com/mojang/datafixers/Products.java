// Stand-in for Mojang's Products: the groups of record fields that RecordCodecBuilder.Instance.group gives.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class Products {
    private Products() {
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        /**
         * Ignores instance here; Mojang's apply builds through it and returns an App.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<F1, O> constructor) {
            return RecordCodecBuilder.combine(List.of(f1), v -> constructor.apply((F1) v.get(0)));
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return RecordCodecBuilder.combine(List.of(f1, f2), v -> constructor.apply((F1) v.get(0), (F2) v.get(1)));
        }
    }
}
