// Stand-in for Minecraft's PlayerList: the online players and the ops; logins and logouts post their events, each player's inventory is saved in <world>/playerdata/<uuid>.dat.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** The offline-mode profile of a name, as a server without sign-in gives it. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /**
     * Ops are kept in memory with no level; vanilla stores each with its level in ops.json.
     */
    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    public void placeNewPlayer(ServerPlayer player) {
        Path file = playerFile(player);
        try {
            // Only the inventory list is loaded; vanilla restores the whole player compound,
            // position and health included.
            if (Files.exists(file)) player.getInventory().load(NbtIo.readCompressed(file).getList("Inventory", Tag.TAG_COMPOUND));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.add(player);
        Minecraft.getInstance().playerJoined(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs the player out and saves its inventory. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag data = new CompoundTag();
        // Saves only the inventory under "Inventory"; vanilla writes the player's full data.
        data.put("Inventory", player.getInventory().save(new ListTag()));
        try {
            Files.createDirectories(playerDataFolder);
            NbtIo.writeCompressed(data, playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.remove(player);
        Minecraft.getInstance().playerLeft(player);
    }

    private Path playerFile(ServerPlayer player) {
        return playerDataFolder.resolve(player.getUUID() + ".dat");
    }
}
