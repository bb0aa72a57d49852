// Stand-in for DataFixerUpper's Codec: turns a value into a plain stored form (a string, a number) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public Object encode(String value) {
            return value;
        }

        @Override
        public String decode(Object stored) {
            return (String) stored;
        }
    };

    /**
     * Unlike DataFixerUpper, there is no DynamicOps or DataResult: values map directly and
     * failures throw.
     */
    Object encode(A value);

    A decode(Object stored);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> inner = this;
        return new Codec<>() {
            @Override
            public Object encode(S value) {
                return inner.encode(from.apply(value));
            }

            @Override
            public S decode(Object stored) {
                return to.apply(inner.decode(stored));
            }
        };
    }
}
