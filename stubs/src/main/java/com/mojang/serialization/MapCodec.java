// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

/** A codec of a value kept as named fields (a map of plain Java data). */
public abstract class MapCodec<A> {
    public abstract Map<String, Object> encode(A value);

    public abstract A decode(Map<String, Object> fields);

    public static <A> MapCodec<A> of(Function<? super A, Map<String, Object>> encoder, Function<Map<String, Object>, ? extends A> decoder) {
        return new MapCodec<>() {
            @Override
            public Map<String, Object> encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Map<String, Object> fields) {
                return decoder.apply(fields);
            }
        };
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), fields -> to.apply(decode(fields)));
    }
}
