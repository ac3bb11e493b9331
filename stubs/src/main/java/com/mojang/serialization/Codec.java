// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.serialization;

import java.util.function.Function;

/** The stand-in's codecs turn a value into plain Java data (strings, numbers, lists, maps) and back. */
public interface Codec<A> {
    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<? super A, Object> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default Codec<java.util.List<A>> listOf() {
        return of(list -> list.stream().map(this::encode).toList(), data -> ((java.util.List<?>) data).stream().map(this::decode).toList());
    }
}
