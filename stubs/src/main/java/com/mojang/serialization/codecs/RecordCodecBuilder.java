// Stand-in for Mojang's RecordCodecBuilder: builds a MapCodec from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final List<Field<O, ?>> fields;
    private final Function<List<Object>, F> build;

    private RecordCodecBuilder(List<Field<O, ?>> fields, Function<List<Object>, F> build) {
        this.fields = fields;
        this.build = build;
    }

    private record Field<O, A>(Function<O, A> getter, MapCodec<A> codec) {
        @SuppressWarnings("unchecked")
        <T> DataResult<T> encode(O value, DynamicOps<T> ops, T map) {
            return codec.encode(getter.apply(value), ops, map);
        }
    }

    @SuppressWarnings("unchecked")
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(List.of(new Field<>(getter, codec)), values -> (F) values.get(0));
    }

    /** Combines the field builders into a constructor call (used by the Products). */
    public static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> parts, Function<List<Object>, O> constructor) {
        List<Field<O, ?>> all = new ArrayList<>();
        for (RecordCodecBuilder<O, ?> p : parts) {
            all.addAll(p.fields);
        }
        return new RecordCodecBuilder<>(all, constructor);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> b = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> DataResult<T> encode(O value, DynamicOps<T> ops, T map) {
                DataResult<T> out = DataResult.success(map);
                for (Field<O, ?> f : b.fields) {
                    out = out.flatMap(m -> f.encode(value, ops, m));
                }
                return out;
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                // Decoding stops at the first failing field here; Mojang's builder keeps decoding
                // and joins the field errors.
                List<Object> values = new ArrayList<>();
                for (Field<O, ?> f : b.fields) {
                    DataResult<?> r = f.codec().decode(ops, map);
                    if (r.isError()) {
                        return DataResult.error(() -> r.errorMessage().orElse("error"));
                    }
                    values.add(r.result().orElse(null));
                }
                return DataResult.success(b.build.apply(values));
            }
        };
    }

    /**
     * Only one- and two-field groups exist here; Mojang's Instance offers groups up to sixteen
     * fields.
     */
    public static final class Instance<O> {
        public <F1> Products.P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new Products.P1<>(f1);
        }

        public <F1, F2> Products.P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Products.P2<>(f1, f2);
        }
    }
}
