/*
 * Base for the medical minigame screens. It keeps the screen to return to, a success callback and
 * a JSON settings object. Subclasses get typed setting lookups with fallbacks, a completion that
 * fires once, and a cancel button that goes back to the parent.
 */
package br.com.calmenia.client;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

abstract class AbstractMedicalMinigameScreen extends NoBlurScreen {
    protected final Screen parent;
    protected final Runnable onSuccess;
    protected final JsonObject settings;
    protected String status;
    protected boolean completed;

    protected AbstractMedicalMinigameScreen(Component title, Screen parent, Runnable onSuccess, JsonObject settings, String initialStatus) {
        super(title);
        this.parent = parent;
        this.onSuccess = onSuccess;
        // A null settings object becomes an empty one, so every lookup below returns its fallback.
        this.settings = settings == null ? new JsonObject() : settings;
        this.status = initialStatus;
    }

    protected void addCancelButton(int y) {
        addRenderableWidget(Button.builder(Component.literal("CANCELAR"), b -> onClose()).bounds(width / 2 - 55, y, 110, 20).build());
    }

    protected void complete() {
        // The completed flag makes onSuccess run at most once, however often complete() is called.
        if (completed) return;
        completed = true;
        status = "§aProcedimento concluído.";
        onSuccess.run();
    }

    /**
     * A missing key, or a value Gson cannot read as this type (a non-numeric string, an object),
     * yields the fallback.
     */
    protected double d(String key, double fallback) {
        try { return settings.has(key) ? settings.get(key).getAsDouble() : fallback; } catch (Exception ignored) { return fallback; }
    }

    protected int i(String key, int fallback) {
        try { return settings.has(key) ? settings.get(key).getAsInt() : fallback; } catch (Exception ignored) { return fallback; }
    }

    protected String s(String key, String fallback) {
        try { return settings.has(key) ? settings.get(key).getAsString() : fallback; } catch (Exception ignored) { return fallback; }
    }

    /**
     * Clamped to the range 0.1 to 5.0: a value of 8 gives 5.0, and an absent key gives 1.0.
     */
    protected double speed() {
        return Math.max(0.1, Math.min(5.0, d("speed", 1.0)));
    }

    /**
     * Closing, whether by the cancel button or by Escape through Screen's default handling,
     * returns to the parent screen instead of leaving the GUI.
     */
    @Override public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
