// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, commands, ticks and saving.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final PlayerList playerList;
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    /** Stand-in only: what the console has been told. */
    public final List<String> consoleLog = new ArrayList<>();

    /** Starts on the world in worldFolder and lets the mods register their commands. */
    public MinecraftServer(Path worldFolder) {
        playerList = new PlayerList(this, worldFolder.resolve("playerdata"));
        overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder.resolve("data")));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, 4);
    }

    /** Joins a player by name (an op when asked) and returns it. */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(this, overworld, PlayerList.offlineProfile(name));
        if (op) playerList.op(player.getGameProfile());
        playerList.placeNewPlayer(player);
        return player;
    }

    /** One server tick: the players, then ServerTickEvent.Post. */
    public void tickServer() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Logs everyone out and saves the world. */
    public void stopServer() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
        overworld.getDataStorage().save();
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleLog.add(message.getString());
        System.out.println("[Servidor] " + message.getString().replaceAll("§.", ""));
    }
}
