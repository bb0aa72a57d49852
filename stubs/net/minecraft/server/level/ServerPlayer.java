// Stand-in for Minecraft's ServerPlayer: a player on the server, with its op level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public int getPermissionLevel() {
        // Every op gets level 4 here; vanilla uses each op's own configured level.
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        see(message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server, this, getPermissionLevel());
    }
}
