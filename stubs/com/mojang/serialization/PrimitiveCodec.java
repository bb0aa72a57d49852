// Stand-in for DataFixerUpper's PrimitiveCodec: a codec of one plain value.
package com.mojang.serialization;

public interface PrimitiveCodec<A> extends Codec<A> {
}
