package br.com.calmenia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the game as the launcher does. Each test class runs in its own JVM (see pom.xml), so the
 * mod is loaded once per class, on config files written fresh from its defaults; each test gets a
 * new server on a new world.
 */
public abstract class GameTest {
    protected MinecraftServer server;
    @TempDir
    protected Path world;

    @BeforeAll
    static void loadMod() throws Exception {
        deleteTree(Path.of("config"));
        ModLoader.loadMods(CalmeNia.class);
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(world);
    }

    @AfterEach
    void stopServer() {
        server.stopServer();
        Minecraft.getInstance().setScreen(null);
    }

    /** Joins a player, two blocks along X from the last one, and makes it the local client when it is the first. */
    protected ServerPlayer join(String name, boolean op) {
        ServerPlayer player = server.join(name, op);
        player.setPos(2.0 * (server.getPlayerList().getPlayers().size() - 1), 64, 0);
        if (server.getPlayerList().getPlayers().size() == 1) Minecraft.getInstance().playAs(player);
        return player;
    }

    protected void command(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    protected void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** The last line the player saw, colour codes left out. */
    protected static String last(Player player) {
        return player.seen.isEmpty() ? "" : player.seen.get(player.seen.size() - 1).replaceAll("§.", "");
    }

    /** Every line the player saw, colour codes left out, one a line. */
    protected static String seen(Player player) {
        return String.join("\n", player.seen).replaceAll("§.", "");
    }

    protected static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }
}
