// Stand-in for Minecraft's CreativeModeTab: a tab's item list as it is built.
package net.minecraft.world.item;

public class CreativeModeTab {
}
