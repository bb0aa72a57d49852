// Stand-in for Minecraft's DefaultedRegistry: a registry that answers a default key for unknown values.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
