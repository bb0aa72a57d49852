// Stand-in for Minecraft's BlockPos: the block a position lies in; the world's one biome needs none of its coordinates.
package net.minecraft.core;

public class BlockPos {
    public BlockPos(int x, int y, int z) {
    }
}
