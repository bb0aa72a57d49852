/*
 * Client entry points that turn server JSON strings into screens: the medical screen, the record
 * sheet or a minigame. openMinigame reads mode, kind, patient and settings. It builds a title and
 * a success callback that sends a MedicalActionPayload, then picks the minigame class from
 * settings.minigame. After success, inject, medicine and splint go back to the earlier screen; any
 * other mode counts as an exam, which reveals the exam on a MedicalScreen parent and shows a
 * result screen.
 */
package br.com.calmenia.client;

import br.com.calmenia.network.MedicalActionPayload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientBridge {
    public static void openMedical(String json) {
        Minecraft.getInstance().setScreen(new MedicalScreen(json));
    }

    public static void openReport(String json) {
        Minecraft.getInstance().setScreen(new MedicalRecordSheetScreen(json));
    }

    public static void openMinigame(String json) {
        // A string that is not a JSON object throws here, and nothing in this method catches it.
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        String mode = get(data, "mode");
        String kind = get(data, "kind");
        String patientId = get(data, "patientId");
        String patientName = get(data, "patientName");
        // A settings value that is not an object is swapped for an empty one, so the minigame type
        // falls back to "timing".
        JsonObject settings = data.has("settings") && data.get("settings").isJsonObject() ? data.getAsJsonObject("settings") : new JsonObject();
        String minigameType = settings.has("minigame") ? settings.get("minigame").getAsString() : "timing";
        // Captured when the minigame opens: the screen underneath, such as a MedicalScreen, that
        // the callbacks and cancel return to.
        Screen parent = Minecraft.getInstance().screen;
        Runnable success;
        Component title;
        String resultText = null;

        if ("inject".equals(mode)) {
            title = Component.literal("Aplicação de injeção — " + patientName);
            success = () -> {
                JsonObject action = new JsonObject();
                action.addProperty("action", "inject");
                action.addProperty("patientId", patientId);
                action.addProperty("medicine", kind);
                // The server receives only the action name, patientId and medicine; the minigame
                // outcome itself is implied by this being sent.
                PacketDistributor.sendToServer(new MedicalActionPayload(action.toString()));
                Minecraft.getInstance().setScreen(parent);
            };
        } else if ("medicine".equals(mode)) {
            title = Component.literal("Administração de medicamento — " + patientName);
            success = () -> {
                JsonObject action = new JsonObject();
                action.addProperty("action", "oral_medicine");
                action.addProperty("patientId", patientId);
                action.addProperty("medicine", kind);
                PacketDistributor.sendToServer(new MedicalActionPayload(action.toString()));
                Minecraft.getInstance().setScreen(parent);
            };
        } else if ("splint".equals(mode)) {
            title = Component.literal("Imobilização — " + patientName);
            success = () -> {
                JsonObject action = new JsonObject();
                action.addProperty("action", "splint");
                action.addProperty("patientId", patientId);
                PacketDistributor.sendToServer(new MedicalActionPayload(action.toString()));
                Minecraft.getInstance().setScreen(parent);
            };
        } else {
            // Any mode other than the three above, including an empty one, is treated as an exam.
            title = examTitle(kind, patientName);
            if (data.has("resultLabel") && data.has("result")) {
                String label = data.get("resultLabel").getAsString();
                String unit = data.has("unit") ? data.get("unit").getAsString() : "";
                String value = data.get("result").getAsString();
                // The unit is appended with no space: resultLabel "Temperatura", result "38.5",
                // unit "°C" give "Temperatura: 38.5°C".
                resultText = label + ": " + value + unit;
            }
            // resultText is reassigned above, so the lambda can only capture this
            // effectively-final copy.
            String finalResultText = resultText == null ? "Exame concluído." : resultText;
            success = () -> {
                JsonObject action = new JsonObject();
                action.addProperty("action", "exam_completed");
                action.addProperty("patientId", patientId);
                action.addProperty("kind", kind);
                PacketDistributor.sendToServer(new MedicalActionPayload(action.toString()));
                // revealExam runs before the result screen replaces the view, and only when the
                // parent is a MedicalScreen.
                if (parent instanceof MedicalScreen medicalScreen) medicalScreen.revealExam(kind);
                Minecraft.getInstance().setScreen(new MedicalResultScreen(Component.literal(finalResultText), parent));
            };
        }

        Screen minigame = createMinigame(minigameType, title, parent, success, settings);
        Minecraft.getInstance().setScreen(minigame);
    }

    private static Screen createMinigame(String type, Component title, Screen parent, Runnable success, JsonObject settings) {
        // Matching is case-insensitive; "timing" and any unknown name both give
        // TimingMinigameScreen.
        return switch (type == null ? "timing" : type.toLowerCase()) {
            case "stability" -> new StabilityMinigameScreen(title, parent, success, settings);
            case "rhythm" -> new RhythmMinigameScreen(title, parent, success, settings);
            case "sequence" -> new SequenceMinigameScreen(title, parent, success, settings);
            case "precision" -> new PrecisionMinigameScreen(title, parent, success, settings);
            case "alignment" -> new AlignmentMinigameScreen(title, parent, success, settings);
            default -> new TimingMinigameScreen(title, parent, success, settings);
        };
    }

    private static Component examTitle(String kind, String patientName) {
        // kind comes from get, which never returns null, so this string switch cannot throw; ""
        // falls to the default title.
        return switch (kind) {
            case "thermometer" -> Component.literal("Termometria — " + patientName);
            case "stethoscope" -> Component.literal("Ausculta cardíaca — " + patientName);
            case "clinical_exam" -> Component.literal("Exame clínico — " + patientName);
            default -> Component.literal("Exame — " + patientName);
        };
    }

    private static String get(JsonObject data, String key) {
        // A missing key gives "", so a payload may carry an empty patientId or kind.
        return data.has(key) ? data.get(key).getAsString() : "";
    }

    private ClientBridge() {}
}
