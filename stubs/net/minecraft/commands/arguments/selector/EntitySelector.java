// Stand-in for Minecraft's EntitySelector: a parsed player name or @s, resolved against a source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Only @s or a name works; vanilla also takes @p, @a and arguments.
        ServerPlayer player = "@s".equals(text)
                ? source.getPlayer()
                : source.getServer().getPlayerList().getPlayerByName(text);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
