// Stand-in for Minecraft's Level: its players, one biome for the whole world, and sounds heard within 16 blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public final boolean isClientSide;
    private Holder<Biome> biome = biome(ResourceLocation.withDefaultNamespace("plains"));

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract List<? extends Player> players();

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        // Only players are searched in this stub, unlike Minecraft, which looks at every entity in
        // the box.
        for (Player player : players()) {
            if (type.isInstance(player) && player.getBoundingBox().intersects(box) && filter.test(type.cast(player))) {
                found.add(type.cast(player));
            }
        }
        return found;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // The same biome for every position in this stub, unlike Minecraft, which looks it up by
        // position.
        return biome;
    }

    /** Stand-in only: the launcher sets the world's one biome. */
    public void setBiome(ResourceLocation id) {
        biome = biome(id);
    }

    private static Holder<Biome> biome(ResourceLocation id) {
        return new Holder.Reference<>(ResourceKey.create(ResourceLocation.withDefaultNamespace("worldgen/biome"), id), new Biome());
    }

    /** Every player but the one making the sound hears it within 16 blocks. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (Player player : players()) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            // The radius is a fixed 16 blocks in this stub, unlike Minecraft, which widens it for
            // volumes above 1.
            if (player != except && dx * dx + dy * dy + dz * dz <= 16.0 * 16.0) {
                player.see(String.format(java.util.Locale.ROOT, "[som] %s (volume %.2f, tom %.2f)", sound.getLocation(), volume, pitch));
            }
        }
    }
}
