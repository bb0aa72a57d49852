// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which op level, on which server.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** Stand-in constructor; player is null for the console. */
    public CommandSourceStack(CommandSource source, MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.source = source;
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return level <= permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** With allowLogging, the other online operators see it too, as [Name: message], and so does the console. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // Unlike the game, no gamerule (sendCommandFeedback, logAdminCommands) or silent flag is
        // checked here, so feedback and the operator broadcast are always sent.
        Component line = message.get();
        source.sendSystemMessage(line);
        if (!allowLogging) return;
        Component admin = Component.literal("§7§o[" + (player != null ? player.getGameProfile().getName() : "Server") + ": " + line.getString() + "§7§o]");
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && server.getPlayerList().isOp(other.getGameProfile())) other.sendSystemMessage(admin);
        }
        if (source != server) server.sendSystemMessage(admin);
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.literal("§c" + message.getString()));
    }
}
