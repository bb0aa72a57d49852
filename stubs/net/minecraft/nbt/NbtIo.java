// Stand-in for Minecraft's NbtIo: writes and reads a CompoundTag as gzipped NBT.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound: " + file);
            in.readUTF();
            return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND);
        }
    }

    private static byte typeOf(Object value) {
        if (value instanceof Tag tag) return tag.getId();
        if (value instanceof Integer) return Tag.TAG_INT;
        if (value instanceof Long) return Tag.TAG_LONG;
        if (value instanceof Float) return Tag.TAG_FLOAT;
        if (value instanceof String) return Tag.TAG_STRING;
        return Tag.TAG_INT_ARRAY;
    }

    private static void writePayload(DataOutputStream out, Object value) throws IOException {
        if (value instanceof CompoundTag compound) {
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeByte(typeOf(entry.getValue()));
                out.writeUTF(entry.getKey());
                writePayload(out, entry.getValue());
            }
            out.writeByte(0);
        } else if (value instanceof ListTag list) {
            out.writeByte(list.isEmpty() ? 0 : list.get(0).getId());
            out.writeInt(list.size());
            for (Tag tag : list) writePayload(out, tag);
        } else if (value instanceof Integer i) {
            out.writeInt(i);
        } else if (value instanceof Long l) {
            out.writeLong(l);
        } else if (value instanceof Float f) {
            out.writeFloat(f);
        } else if (value instanceof String s) {
            out.writeUTF(s);
        } else {
            int[] ints = (int[]) value;
            out.writeInt(ints.length);
            for (int i : ints) out.writeInt(i);
        }
    }

    private static Object readPayload(DataInputStream in, byte type) throws IOException {
        // Only the seven tag types this stub stores are read; vanilla also reads byte, short,
        // double, byte-array and long-array tags, which fail here as unknown types.
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte child = in.readByte(); child != 0; child = in.readByte()) {
                    String key = in.readUTF();
                    compound.values.put(key, readPayload(in, child));
                }
                return compound;
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add((Tag) readPayload(in, elementType));
                return list;
            }
            case Tag.TAG_INT -> {
                return in.readInt();
            }
            case Tag.TAG_LONG -> {
                return in.readLong();
            }
            case Tag.TAG_FLOAT -> {
                return in.readFloat();
            }
            case Tag.TAG_STRING -> {
                return in.readUTF();
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return ints;
            }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }

    private NbtIo() {
    }
}
