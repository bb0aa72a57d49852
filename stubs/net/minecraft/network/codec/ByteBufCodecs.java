// Stand-in for Minecraft's ByteBufCodecs: a string as its UTF-8 byte count (a VarInt) and bytes.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    /**
     * Vanilla throws on a VarInt over five bytes or a string over 32767 characters; this checks
     * neither.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            int length = 0;
            int shift = 0;
            byte read;
            do {
                read = buffer.readByte();
                length |= (read & 0x7F) << shift;
                shift += 7;
            } while ((read & 0x80) != 0);
            byte[] bytes = new byte[length];
            buffer.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            while ((length & ~0x7F) != 0) {
                buffer.writeByte(length & 0x7F | 0x80);
                length >>>= 7;
            }
            buffer.writeByte(length);
            buffer.writeBytes(bytes);
        }
    };
}
