// Stand-in for Minecraft's ItemEntity: a stack dropped in the world, which the player that dropped it has seen.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
