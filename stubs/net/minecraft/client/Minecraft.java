// Stand-in for Minecraft's client: the open screen at a 1000 x 600 GUI, the players it knows, the font, and the mouse, keyboard and frames that drive it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 1000;
    public static final int GUI_HEIGHT = 600;
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;

    public LocalPlayer player;
    public ClientLevel level;

    private double mouseX;
    private double mouseY;
    private GuiGraphics lastFrame;

    protected Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Stand-in only: the client now plays the given player of the integrated server, with no screen open. */
    public void playAs(ServerPlayer serverPlayer) {
        level = new ClientLevel();
        player = new LocalPlayer(level, serverPlayer);
        level.players().add(player);
        serverPlayer.server.getPlayerList().getPlayers().forEach(this::playerJoined);
        screen = null;
    }

    /** Stand-in only: the client knows each other player on its server, as the game's RemotePlayer. */
    public void playerJoined(ServerPlayer joined) {
        if (player != null && player.serverPlayer() != joined && player.serverPlayer().server == joined.server) {
            level.players().add(new RemotePlayer(level, joined.getGameProfile()));
        }
    }

    /** Stand-in only: and forgets one that left. */
    public void playerLeft(ServerPlayer left) {
        if (level != null) level.players().removeIf(known -> known instanceof RemotePlayer && known.getUUID().equals(left.getUUID()));
    }

    /** Opens the screen (null closes it) and inits it at the GUI size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Draws the open screen (nothing when none is open) into a fresh frame, which becomes the last frame. */
    public GuiGraphics renderFrame() {
        GuiGraphics frame = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        lastFrame = frame;
        if (screen != null) {
            screen.render(frame, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0.0F);
        }
        return frame;
    }

    /** Null before the first frame. */
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** A left click at the mouse's position; true when the screen took it. */
    public boolean click() {
        return screen != null && screen.mouseClicked(mouseX, mouseY, 0);
    }

    public boolean click(double x, double y) {
        moveMouse(x, y);
        return click();
    }

    /** A key press by GLFW key code (256 Esc, 257 Enter, 259 Backspace, 65 A, 262 Right ...). */
    public boolean pressKey(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }

    /** Types the text one character at a time into the screen open at that moment. */
    public void typeText(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (screen != null) {
                screen.charTyped(text.charAt(i), 0);
            }
        }
    }
}
