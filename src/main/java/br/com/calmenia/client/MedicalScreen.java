/*
 * Shows one patient's record, built from a JSON snapshot that the constructor parses once and the
 * typed getters read with fallbacks. init lays out five text fields and six action buttons. Before
 * each rebuild, tab switch or send, captureDraft copies what is typed in the fields into draft
 * strings, so typing survives a resize. The buttons send JSON action messages to the server
 * through MedicalActionPayload, and the public revealExam flips one reveal flag by exam kind.
 * Every frame, button availability is recomputed from the player's inventory before either the
 * patient view or the report history is drawn.
 */
package br.com.calmenia.client;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.network.MedicalActionPayload;
import br.com.calmenia.registry.ModItems;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Compact client-side UI for Hollow Medical.
 *
 * The physician editing fields are drafts: they are sent explicitly by either
 * SALVAR DADOS or PRONTUÁRIO. Closing the screen, changing tabs, or requesting
 * an exam never persists textual changes by accident.
 */
public final class MedicalScreen extends NoBlurScreen {
    /**
     * Read-only snapshot: nothing in this class writes to it, so saved edits show only in the text
     * fields and drafts, never in values read back from here.
     */
    private final JsonObject data;

    /**
     * Seeded from the server's done-flags and later set by revealExam; they hide temperature,
     * pulse and the disease list, and also drive button labels and the EXAME unlock.
     */
    private boolean temperatureRevealed;
    private boolean pulseRevealed;
    private boolean diagnosisRevealed;
    /**
     * Being a field, it survives init rebuilds, and init uses it to decide whether the new text
     * boxes start hidden.
     */
    private boolean historyVisible;

    /**
     * Computed in init and reused by every render call, so drawing and widget placement share one
     * geometry.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    private EditBox bloodTypeBox;
    private EditBox allergiesBox;
    private EditBox diagnosisBox;
    private EditBox treatmentBox;
    private EditBox observationsBox;

    private Button historyButton;
    private Button thermometerButton;
    private Button stethoscopeButton;
    private Button clinicalExamButton;
    private Button saveDataButton;
    private Button reportButton;

    /**
     * False until the first init seeds the drafts from JSON; after that, rebuilds keep the drafts
     * instead of resetting them to the server values.
     */
    private boolean draftInitialized;
    private String draftBloodType;
    private String draftAllergies;
    private String draftDiagnosis;
    private String draftTreatment;
    private String draftObservations;

    public MedicalScreen(String json) {
        super(Component.literal("Hollow Medical"));
        // A payload that is not a JSON object makes construction fail.
        this.data = JsonParser.parseString(json).getAsJsonObject();
        this.temperatureRevealed = getBoolean("temperatureDone", false);
        this.pulseRevealed = getBoolean("stethoscopeDone", false);
        this.diagnosisRevealed = getBoolean("clinicalExamDone", false);
    }

    @Override
    protected void init() {
        // On a rebuild the old boxes are still referenced here, so their text is copied into the
        // drafts before new boxes replace them; on the first init all boxes are null and nothing
        // is copied.
        captureDraft();
        super.init();
        if (!draftInitialized) {
            draftBloodType = getString("bloodType", "DESCONHECIDO");
            draftAllergies = getString("allergies", "Nenhuma conhecida");
            draftDiagnosis = getString("clinicalDiagnosis", "");
            draftTreatment = getString("treatmentPlan", "");
            draftObservations = getString("observations", "");
            draftInitialized = true;
        }

        // Keeps a 12 px margin on each side on small windows. For example, a 1000x500 window gives
        // an 820x455 panel at left 90, top 22.
        panelWidth = Math.min(820, width - 24);
        panelHeight = Math.min(455, height - 24);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        // The +35 offset matches renderEditableLabels (section at +23, labels at +12 inside), so
        // fields line up under their labels; the right edge sits 4 px inside that section.
        int rightX = left + panelWidth / 2 + 35;
        int rightW = left + panelWidth - 16 - rightX;
        // Must equal fieldY in renderEditableLabels, which draws each label 11 px above its field;
        // fields are spaced 42 px apart.
        int fieldY = top + 79;

        // The max length is set before the value, so the limit also applies to the preloaded draft
        // text.
        bloodTypeBox = createField(rightX, fieldY, Math.min(105, rightW), 18, 20, draftBloodType);
        allergiesBox = createField(rightX, fieldY + 42, rightW, 18, 100, draftAllergies);
        diagnosisBox = createField(rightX, fieldY + 84, rightW, 18, 160, draftDiagnosis);
        treatmentBox = createField(rightX, fieldY + 126, rightW, 18, 180, draftTreatment);
        observationsBox = createField(rightX, fieldY + 168, rightW, 18, 220, draftObservations);

        // Six equal buttons with five gaps fill the panel minus 12 px margins. With an 820 px
        // panel, (820-24-30)/6 = 127 px each, and integer division leaves the last button ending
        // at left+804.
        int gap = 6;
        int y = top + panelHeight - 28;
        int buttonWidth = (panelWidth - 24 - gap * 5) / 6;
        int x = left + 12;

        // Each button's handler ignores the button argument and calls a screen method; the active
        // flags set later in refreshRequirements decide whether a click can fire.
        thermometerButton = addRenderableWidget(Button.builder(Component.literal("TERMÔMETRO"), b
                -> requestExam("thermometer")).bounds(x, y, buttonWidth, 20).build());
        stethoscopeButton = addRenderableWidget(Button.builder(Component.literal("ESTETOSCÓPIO"), b
                -> requestExam("stethoscope")).bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
        clinicalExamButton = addRenderableWidget(Button.builder(Component.literal("EXAME"), b
                -> requestExam("clinical_exam")).bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
        historyButton = addRenderableWidget(Button.builder(Component.literal("HISTÓRICO"), b
                -> toggleHistory()).bounds(x + (buttonWidth + gap) * 3, y, buttonWidth, 20).build());
        saveDataButton = addRenderableWidget(Button.builder(Component.literal("SALVAR DADOS"), b
                -> updatePatientInfo()).bounds(x + (buttonWidth + gap) * 4, y, buttonWidth, 20).build());
        reportButton = addRenderableWidget(Button.builder(Component.literal("PRONTUÁRIO"), b
                -> saveReport()).bounds(x + (buttonWidth + gap) * 5, y, buttonWidth, 20).build());

        // New boxes start visible, so while the history tab is open they must be hidden again
        // after a rebuild.
        setEditFieldsVisible(!historyVisible);
        // Sets button enablement before the first frame, so buttons do not briefly appear usable.
        refreshRequirements();
    }

    /**
     * A null value becomes an empty box; the box is registered as a renderable widget and returned
     * for the field reference.
     */
    private EditBox createField(int x, int y, int width, int height, int maxLength, String value) {
        EditBox box = new EditBox(font, x, y, width, height, Component.empty());
        box.setMaxLength(maxLength);
        box.setValue(value == null ? "" : value);
        return addRenderableWidget(box);
    }

    /**
     * Drafts are refreshed before the boxes are hidden, and the same button switches its label
     * between opening and closing the history.
     */
    private void toggleHistory() {
        captureDraft();
        historyVisible = !historyVisible;
        setEditFieldsVisible(!historyVisible);
        if (historyButton != null) {
            historyButton.setMessage(Component.literal(historyVisible ? "VOLTAR" : "HISTÓRICO"));
        }
    }

    /**
     * Both flags are cleared so hidden boxes neither draw nor accept clicks or typing. The null
     * check covers calls made before init has created the boxes.
     */
    private void setEditFieldsVisible(boolean visible) {
        EditBox[] fields = {bloodTypeBox, allergiesBox, diagnosisBox, treatmentBox, observationsBox};
        for (EditBox field : fields) {
            if (field != null) {
                field.visible = visible;
                field.active = visible;
            }
        }
    }

    /**
     * Sends only the patient id and exam kind, with no field text; the reveal flag stays unchanged
     * until revealExam is called.
     */
    private void requestExam(String kind) {
        captureDraft();
        JsonObject action = new JsonObject();
        action.addProperty("action", "request_exam");
        action.addProperty("patientId", getString("patientId", ""));
        action.addProperty("kind", kind);
        PacketDistributor.sendToServer(new MedicalActionPayload(action.toString()));
    }

    /**
     * Kind strings match those sent by requestExam, and unknown kinds are ignored. Refreshing
     * right away updates the button labels without waiting for the next frame.
     */
    public void revealExam(String kind) {
        switch (kind) {
            case "thermometer" -> temperatureRevealed = true;
            case "stethoscope" -> pulseRevealed = true;
            case "clinical_exam" -> diagnosisRevealed = true;
            default -> {
            }
        }
        refreshRequirements();
    }

    /**
     * Client-side, this and saveReport send the same field set and differ only in the action name.
     */
    private void updatePatientInfo() {
        captureDraft();
        PacketDistributor.sendToServer(new MedicalActionPayload(buildEditableAction("update_patient_info").toString()));
    }

    private void saveReport() {
        captureDraft();
        PacketDistributor.sendToServer(new MedicalActionPayload(buildEditableAction("save_report").toString()));
    }

    /**
     * Reads the drafts, not the boxes, which is why every caller runs captureDraft first. Values
     * are trimmed, a null becomes "", and a missing patientId is sent as "".
     */
    private JsonObject buildEditableAction(String actionName) {
        JsonObject action = new JsonObject();
        action.addProperty("action", actionName);
        action.addProperty("patientId", getString("patientId", ""));
        action.addProperty("bloodType", safe(draftBloodType));
        action.addProperty("allergies", safe(draftAllergies));
        action.addProperty("clinicalDiagnosis", safe(draftDiagnosis));
        action.addProperty("treatmentPlan", safe(draftTreatment));
        action.addProperty("observations", safe(draftObservations));
        return action;
    }

    /**
     * Each field is copied only if its box exists, so before the first init the drafts keep their
     * seeded or null values.
     */
    private void captureDraft() {
        if (bloodTypeBox != null) {
            draftBloodType = bloodTypeBox.getValue();
        }
        if (allergiesBox != null) {
            draftAllergies = allergiesBox.getValue();
        }
        if (diagnosisBox != null) {
            draftDiagnosis = diagnosisBox.getValue();
        }
        if (treatmentBox != null) {
            draftTreatment = treatmentBox.getValue();
        }
        if (observationsBox != null) {
            draftObservations = observationsBox.getValue();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs every frame because the player's inventory can change while the screen is open.
        refreshRequirements();

        // An opaque full-screen fill hides the world. Then come a translucent 4 px shadow, a 2 px
        // border, the panel body, a 28 px header strip and a 2 px divider.
        graphics.fill(0, 0, width, height, 0xFF0A0E12);
        graphics.fill(left - 4, top - 4, left + panelWidth + 4, top + panelHeight + 4, 0xA0000000);
        graphics.fill(left - 2, top - 2, left + panelWidth + 2, top + panelHeight + 2, 0xFF8A7652);
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xFF11171C);
        graphics.fill(left + 2, top + 2, left + panelWidth - 2, top + 30, 0xFF222B31);
        graphics.fill(left + 2, top + 30, left + panelWidth - 2, top + 32, 0xFF52616A);

        graphics.drawString(font, Component.literal("HOLLOW MEDICAL v" + CalmeNia.VERSION + " // PRONTUÁRIO CLÍNICO"), left + 12, top + 11, 0xFFF0EEE7, false);
        // Placed at a fixed 190 px from the right edge, and the name is not shortened.
        graphics.drawString(font, Component.literal("Paciente: " + getString("patientName", "Paciente")), left + panelWidth - 190, top + 11, 0xFFA6D9C3, false);

        if (historyVisible) {
            renderHistory(graphics);
        } else {
            renderPatient(graphics);
        }

        // Widgets are drawn after the panel so buttons and fields appear on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Stacks four left-column sections, each 8 px below the previous one: patient (58 high),
     * vitals (92), body (132), then diagnosis.
     */
    private void renderPatient(GuiGraphics graphics) {
        int leftPanelX = left + 12;
        // Half the panel plus 8, so with the 12 px start the column ends 3 px before the editable
        // section at +23.
        int leftPanelW = panelWidth / 2 + 8;
        int y = top + 44;

        drawSection(graphics, leftPanelX, y, leftPanelW, 58, "PACIENTE");
        drawPatientFace(graphics, leftPanelX + 10, y + 12, 38);
        graphics.drawString(font, Component.literal(getString("patientName", "Paciente")), leftPanelX + 58, y + 16, 0xFFFFFFFF, false);
        graphics.drawString(font, Component.literal("Último tratamento: " + trim(getString("lastTreatment", "Nenhum"), 50)), leftPanelX + 58, y + 32, 0xFFB4BBC0, false);

        int vitalsY = y + 66;
        drawSection(graphics, leftPanelX, vitalsY, leftPanelW, 92, "SINAIS VITAIS / LSO");
        // A missing temperature becomes NaN, which formatFloat turns into its placeholder text.
        graphics.drawString(font, Component.literal("Temperatura: " + (temperatureRevealed ? formatFloat(getFloat("temperature", Float.NaN)) + " °C" : "???")), leftPanelX + 10, vitalsY + 23, 0xFFE8ECEE, false);
        graphics.drawString(font, Component.literal("Hidratação: " + formatHydration()), leftPanelX + 10, vitalsY + 39, 0xFFE8ECEE, false);
        graphics.drawString(font, Component.literal("Pulso: " + (pulseRevealed ? getInt("pulse", 0) + " BPM" : "???")), leftPanelX + 10, vitalsY + 55, 0xFFE8ECEE, false);
        // Shows the draft, which changes only when captureDraft runs, not on every keystroke in
        // the blood-type box.
        graphics.drawString(font, Component.literal("Tipo sanguíneo: " + safe(draftBloodType)), leftPanelX + 10, vitalsY + 71, 0xFFF0C674, false);

        int bodyY = vitalsY + 100;
        drawSection(graphics, leftPanelX, bodyY, leftPanelW, 132, "INTEGRIDADE CORPORAL (LEGENDARY)");
        // A missing body object makes every limb show as unknown instead of failing.
        JsonObject body = data.has("body") ? data.getAsJsonObject("body") : new JsonObject();
        // Parallel arrays, with labels[i] naming limbs[i]. The first four go in the left column
        // and the rest at col2, in rows 21 px apart chosen by i % 4; for example, i=5 (RIGHT_LEG)
        // is drawn at col2, bodyY+45.
        String[] limbs = {"HEAD", "CHEST", "LEFT_ARM", "RIGHT_ARM", "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT"};
        String[] labels = {"Cabeça", "Torso", "Braço E.", "Braço D.", "Perna E.", "Perna D.", "Pé E.", "Pé D."};
        int col2 = leftPanelX + leftPanelW / 2;

        for (int i = 0; i < limbs.length; i++) {
            // A missing or null limb becomes NaN, shown as gray "N/D"; a present value must be
            // numeric.
            float ratio = body.has(limbs[i]) && !body.get(limbs[i]).isJsonNull() ? body.get(limbs[i]).getAsFloat() : Float.NaN;
            int tx = i < 4 ? leftPanelX + 10 : col2;
            int ty = bodyY + 24 + (i % 4) * 21;
            graphics.drawString(font, Component.literal(labels[i] + ": " + formatRatio(ratio)), tx, ty, ratioColor(ratio), false);
        }

        int diagnosisY = bodyY + 140;
        // Fills down to 42 px above the panel bottom, with at least 62 px. With a 455 px panel,
        // diagnosisY is top+350, which gives 455-42-350 = 63.
        int diagnosisH = Math.max(62, top + panelHeight - 42 - diagnosisY);
        drawSection(graphics, leftPanelX, diagnosisY, leftPanelW, diagnosisH, "EXAME / SINTOMAS AUTOMÁTICOS");

        if (!diagnosisRevealed) {
            graphics.drawString(font, Component.literal("Use EXAME para revelar as condições detectadas."), leftPanelX + 10, diagnosisY + 24, 0xFF9FA9AE, false);
        } else {
            JsonArray diseases = data.has("diseases") ? data.getAsJsonArray("diseases") : new JsonArray();
            if (diseases.isEmpty()) {
                graphics.drawString(font, Component.literal("Nenhuma doença cadastrada."), leftPanelX + 10, diagnosisY + 24, 0xFF8FD6AF, false);
            } else {
                int line = 0;
                for (JsonElement element : diseases) {
                    // At most four diseases are listed, 15 px apart; further entries are not
                    // drawn.
                    if (line >= 4) {
                        break;
                    }
                    JsonObject d = element.getAsJsonObject();
                    // Each disease entry is expected to carry name, stage and a symptoms array.
                    String name = d.get("name").getAsString();
                    int stage = d.get("stage").getAsInt();
                    String symptoms = joinSymptoms(d.getAsJsonArray("symptoms"));
                    graphics.drawString(font, Component.literal("• " + name + " E" + stage + " — " + trim(symptoms, 44)), leftPanelX + 10, diagnosisY + 23 + line * 15, 0xFFE4E8EA, false);
                    line++;
                }
            }
        }

        renderEditableLabels(graphics);
    }

    private void renderEditableLabels(GuiGraphics graphics) {
        // Together with rightW, this must stay consistent with the field geometry in init (fields
        // at +35, 4 px right inset).
        int rightX = left + panelWidth / 2 + 23;
        int rightW = left + panelWidth - 12 - rightX;
        int sectionY = top + 44;
        // Same height as the history box, which leaves the bottom 42 px for the button row.
        int sectionH = panelHeight - 86;
        drawSection(graphics, rightX, sectionY, rightW, sectionH, "ANOTAÇÕES DO MÉDICO — EDITÁVEIS");

        int fieldX = rightX + 12;
        int fieldY = top + 79;
        graphics.drawString(font, Component.literal("Tipo sanguíneo"), fieldX, fieldY - 11, 0xFFBFC8CD, false);
        graphics.drawString(font, Component.literal("Alergias / restrições"), fieldX, fieldY + 31, 0xFFBFC8CD, false);
        graphics.drawString(font, Component.literal("Diagnóstico médico"), fieldX, fieldY + 73, 0xFFBFC8CD, false);
        graphics.drawString(font, Component.literal("Tratamento / conduta"), fieldX, fieldY + 115, 0xFFBFC8CD, false);
        graphics.drawString(font, Component.literal("Observações"), fieldX, fieldY + 157, 0xFFBFC8CD, false);

        // Sums stack sizes across all inventory slots, so the figure is the total number of paper
        // items.
        int paper = clientCount(Items.PAPER);
        graphics.drawString(font, Component.literal("Papel disponível: " + paper), fieldX, fieldY + 188, paper > 0 ? 0xFF86BDA7 : 0xFFFF7777, false);
        graphics.drawString(font, Component.literal("SALVAR DADOS atualiza a ficha sem gerar histórico."), fieldX, fieldY + 202, 0xFF86BDA7, false);
        graphics.drawString(font, Component.literal("PRONTUÁRIO consome 1 papel e gera uma Ficha Médica física."), fieldX, fieldY + 216, 0xFFD6BE85, false);
        graphics.drawString(font, Component.literal("EXAME libera após TERMÔMETRO + ESTETOSCÓPIO concluídos."), fieldX, fieldY + 230, 0xFF8FC7E3, false);
        graphics.drawString(font, Component.literal("Tipo válido: O+, O-, A+, A-, B+, B-, AB+, AB-"), fieldX, fieldY + 244, 0xFF8E989E, false);
    }

    private void renderHistory(GuiGraphics graphics) {
        int boxX = left + 12;
        int boxY = top + 44;
        int boxW = panelWidth - 24;
        int boxH = panelHeight - 86;
        drawSection(graphics, boxX, boxY, boxW, boxH, "HISTÓRICO — " + getString("patientName", "Paciente"));

        JsonArray reports = data.has("reports") ? data.getAsJsonArray("reports") : new JsonArray();
        if (reports.isEmpty()) {
            graphics.drawString(font, Component.literal("Nenhum prontuário salvo."), boxX + 12, boxY + 28, 0xFF9EA5AA, false);
            return;
        }

        int y = boxY + 25;
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
        for (JsonElement element : reports) {
            JsonObject r = element.getAsJsonObject();
            // Each report needs id, createdAt (epoch milliseconds) and doctor; the remaining text
            // keys fall back to "" through getReportString. The date is formatted in the client's
            // default time zone.
            String line1 = "#" + r.get("id").getAsLong() + "  " + fmt.format(new Date(r.get("createdAt").getAsLong())) + "  Dr(a). " + r.get("doctor").getAsString();
            // The trim lengths are chosen so that prefix plus text is about 90 characters on each
            // line; for example, "Diagnóstico: " is 13 characters plus 78.
            String line2 = "Diagnóstico: " + trim(getReportString(r, "diagnosis", ""), 78);
            String line3 = "Tratamento: " + trim(getReportString(r, "treatment", ""), 77);
            String line4 = "Aplicado: " + trim(getReportString(r, "procedures", ""), 80);
            String line5 = "Obs.: " + trim(getReportString(r, "observations", ""), 84);

            graphics.drawString(font, Component.literal(line1), boxX + 12, y, 0xFF8FC7E3, false);
            graphics.drawString(font, Component.literal(line2), boxX + 22, y + 13, 0xFFE5E7E9, false);
            graphics.drawString(font, Component.literal(line3), boxX + 22, y + 26, 0xFFBBC2C6, false);
            graphics.drawString(font, Component.literal(line4), boxX + 22, y + 39, 0xFF9FC8D8, false);
            graphics.drawString(font, Component.literal(line5), boxX + 22, y + 52, 0xFF9FA8AD, false);

            y += 72;
            if (y > boxY + boxH - 52) {
                break;
            }
        }
    }

    /**
     * Bevelled box with lighter top and left edges, darker bottom and right edges, and a 16 px
     * title strip.
     */
    private void drawSection(GuiGraphics graphics, int x, int y, int w, int h, String titleText) {
        graphics.fill(x, y, x + w, y + h, 0xFF151D22);
        graphics.fill(x, y, x + w, y + 1, 0xFF65747C);
        graphics.fill(x, y, x + 1, y + h, 0xFF65747C);
        graphics.fill(x + w - 1, y, x + w, y + h, 0xFF2E393F);
        graphics.fill(x, y + h - 1, x + w, y + h, 0xFF2E393F);
        graphics.fill(x + 1, y + 1, x + w - 1, y + 17, 0xFF1E292F);
        graphics.drawString(font, Component.literal(titleText), x + 8, y + 5, 0xFF9FD4BE, false);
    }

    /**
     * Draws the skin face only for a player currently loaded in the client level. An empty or
     * invalid patientId throws inside the try and falls through to a gray "?" tile.
     */
    private void drawPatientFace(GuiGraphics graphics, int x, int y, int size) {
        try {
            UUID uuid = UUID.fromString(getString("patientId", ""));
            // The pattern match also rejects null, for a UUID with no loaded player.
            if (Minecraft.getInstance().level != null && Minecraft.getInstance().level.getPlayerByUUID(uuid) instanceof AbstractClientPlayer player) {
                PlayerFaceRenderer.draw(graphics, player.getSkin().texture(), x, y, size);
                return;
            }
        } catch (Exception ignored) {
        }
        graphics.fill(x, y, x + size, y + size, 0xFF30373C);
        graphics.drawCenteredString(font, Component.literal("?"), x + size / 2, y + size / 2 - 4, 0xFFFFFFFF);
    }

    /**
     * With no player, it returns early and buttons keep their previous state. Every button
     * requires paper plus the medical clipboard. The exam also needs both vitals revealed, and
     * instruments are checked only for their own buttons. An "OK" label does not disable a button;
     * only missing items do.
     */
    private void refreshRequirements() {
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        boolean hasPaper = clientHas(Items.PAPER);
        boolean hasClipboard = clientHas(ModItems.MEDICAL_CLIPBOARD.get());
        boolean hasThermometer = clientHas(ModItems.THERMOMETER.get());
        boolean hasStethoscope = clientHas(ModItems.STETHOSCOPE.get());
        boolean clipboardReady = hasPaper && hasClipboard;

        if (thermometerButton != null) {
            thermometerButton.active = clipboardReady && hasThermometer;
            thermometerButton.setMessage(Component.literal(temperatureRevealed ? "TEMP. OK" : (hasThermometer ? "TERMÔMETRO" : "SEM TERMÔMETRO")));
        }
        if (stethoscopeButton != null) {
            stethoscopeButton.active = clipboardReady && hasStethoscope;
            stethoscopeButton.setMessage(Component.literal(pulseRevealed ? "AUSCULTA OK" : (hasStethoscope ? "ESTETOSCÓPIO" : "SEM ESTETO.")));
        }
        if (clinicalExamButton != null) {
            clinicalExamButton.active = clipboardReady && temperatureRevealed && pulseRevealed;
            clinicalExamButton.setMessage(Component.literal(diagnosisRevealed ? "EXAME OK" : (temperatureRevealed && pulseRevealed ? "EXAME" : "EXAME BLOQ.")));
        }
        if (saveDataButton != null) {
            saveDataButton.active = clipboardReady;
        }
        if (reportButton != null) {
            reportButton.active = clipboardReady;
            // The label reflects only paper, so a missing clipboard disables the button without
            // its own label.
            reportButton.setMessage(Component.literal(hasPaper ? "PRONTUÁRIO" : "SEM PAPEL"));
        }
    }

    /**
     * Scans every slot the inventory container reports and stops at the first match.
     */
    private boolean clientHas(Item item) {
        if (minecraft == null || minecraft.player == null) {
            return false;
        }
        for (int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
            if (minecraft.player.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    private int clientCount(Item item) {
        if (minecraft == null || minecraft.player == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < minecraft.player.getInventory().getContainerSize(); i++) {
            if (minecraft.player.getInventory().getItem(i).is(item)) {
                count += minecraft.player.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }

    /**
     * Any negative value, including the -1 fallback for a missing key, is shown as unavailable.
     */
    private String formatHydration() {
        int hydration = getInt("hydration", -1);
        return hydration < 0 ? "indisponível" : Integer.toString(hydration);
    }

    /**
     * Bounds are inclusive upward: 0.25 is red, 0.3 orange, 0.6 yellow, and anything above 0.75
     * green; NaN is gray.
     */
    private static int ratioColor(float ratio) {
        if (Float.isNaN(ratio)) {
            return 0xFF858B90;
        }
        if (ratio <= 0.25F) {
            return 0xFFFF6B6B;
        }
        if (ratio <= 0.50F) {
            return 0xFFFFB86C;
        }
        if (ratio <= 0.75F) {
            return 0xFFF0D36C;
        }
        return 0xFF79D79B;
    }

    /**
     * For example, 0.456 becomes 45.6, rounds to 46 and gives "46%".
     */
    private static String formatRatio(float ratio) {
        return Float.isNaN(ratio) ? "N/D" : Math.round(ratio * 100.0F) + "%";
    }

    /**
     * Locale.ROOT forces a dot decimal separator whatever the client locale, so 37.04 prints as
     * "37.0".
     */
    private static String formatFloat(float value) {
        return Float.isNaN(value) ? "indisponível" : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Unlike getBoolean, no exception is caught here (nor in getFloat and getInt), so a key
     * holding a non-primitive or an unparsable value fails the caller.
     */
    private String getString(String key, String fallback) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : fallback;
    }

    private boolean getBoolean(String key, boolean fallback) {
        try {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private float getFloat(String key, float fallback) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsFloat() : fallback;
    }

    private int getInt(String key, int fallback) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsInt() : fallback;
    }

    private static String getReportString(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    /**
     * Used both when sending and when displaying the blood type, so surrounding spaces never reach
     * the server.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Keeps three characters for the ellipsis: a 50-character text with max 44 becomes 41
     * characters plus "...". Math.max keeps a max below 3 from giving a negative index.
     */
    private static String trim(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * Joins with ", ": ["tosse","febre"] gives "tosse, febre", and an empty array gives "". Each
     * element must be a primitive.
     */
    private static String joinSymptoms(JsonArray symptoms) {
        StringBuilder builder = new StringBuilder();
        for (JsonElement element : symptoms) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(element.getAsString());
        }
        return builder.toString();
    }
}
