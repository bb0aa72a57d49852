/*
 * Carries the medical mod's network traffic in both directions. On the server it builds JSON
 * snapshots and sends them to a doctor's client to open the record, minigame or report screens. It
 * also validates the actions the client sends back and runs each one against PatientRecord data. A
 * client action passes sender, online, distance and doctor checks in handleActionServer, then goes
 * by its "action" string to exam, treatment, splint or record-editing methods, which mark
 * MedicalSavedData changed and use up held items. Two shared concurrent maps keep state between
 * packets: one debounces repeated treatments, and one holds the time-limited self-injection
 * permission that openSelfInjectionMinigame must grant before applyInjection accepts the doctor as
 * patient.
 */
package br.com.calmenia.network;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.config.DiseaseAcquisitionConfig;
import br.com.calmenia.config.DiseaseEffectsConfig;
import br.com.calmenia.config.MinigameConfig;
import br.com.calmenia.data.ConsultationSessionManager;
import br.com.calmenia.data.MedicalReport;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.MedicalSheetData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.disease.NaturalDiseaseSystem;
import br.com.calmenia.integration.LegendaryIntegration;
import br.com.calmenia.item.InjectionItem;
import br.com.calmenia.item.MedicalInteractionUtil;
import br.com.calmenia.item.MedicineBottleItem;
import br.com.calmenia.registry.ModDataComponents;
import br.com.calmenia.registry.ModItems;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class MedicalNetwork {
    /**
     * One shared Gson instance turns every outgoing JsonObject into the string carried by the
     * payloads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Maps "doctorUUID:patientUUID:kind" to the millisecond time of the latest attempt with that
     * key. isDuplicateTreatment reads and overwrites it, and old entries are pruned only once the
     * map holds more than 512 keys.
     */
    private static final Map<String, Long> RECENT_TREATMENT_APPLICATIONS = new ConcurrentHashMap<>();
    /**
     * Maps "doctorUUID:MEDICINE" to an expiry time in milliseconds. An entry is written by
     * openSelfInjectionMinigame and removed when applyInjection consumes it or when
     * hasPendingSelfInjection finds it expired.
     */
    private static final Map<String, Long> PENDING_SELF_INJECTIONS = new ConcurrentHashMap<>();

    private MedicalNetwork() {}

    /**
     * Each payload is registered bidirectionally, but DirectionalPayloadHandler routes receipt on
     * the client to its first handler and receipt on the server to its second. So the three
     * open-screen payloads only act on the client, and the action payload only acts on the server.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The argument is the version string NeoForge uses when it negotiates these payloads
        // between client and server.
        PayloadRegistrar registrar = event.registrar("4");

        registrar.playBidirectional(
                OpenMedicalPayload.TYPE,
                OpenMedicalPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        MedicalNetwork::handleOpenMedicalClient,
                        MedicalNetwork::ignoreOpenMedicalServer
                )
        );
        registrar.playBidirectional(
                OpenMinigamePayload.TYPE,
                OpenMinigamePayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        MedicalNetwork::handleOpenMinigameClient,
                        MedicalNetwork::ignoreOpenMinigameServer
                )
        );
        registrar.playBidirectional(
                OpenReportPayload.TYPE,
                OpenReportPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        MedicalNetwork::handleOpenReportClient,
                        MedicalNetwork::ignoreOpenReportServer
                )
        );
        // The handler order is reversed here: client receipt is ignored and server receipt runs
        // the action pipeline.
        registrar.playBidirectional(
                MedicalActionPayload.TYPE,
                MedicalActionPayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        MedicalNetwork::ignoreActionClient,
                        MedicalNetwork::handleActionServer
                )
        );

        CalmeNia.LOGGER.info("Payloads Hollow Medical registrados.");
    }

    /**
     * ConsultationSessionManager.begin runs before status is read, so the four session flags come
     * from the session as begin leaves it. The snapshot from MedicalSnapshot is then extended with
     * those flags and with facts about the doctor's inventory that the client screen needs. Any
     * Throwable, Errors included, is logged and turned into a chat message, so a failed snapshot
     * never reaches the action handler that called this.
     */
    public static void openMedicalScreen(ServerPlayer doctor, ServerPlayer patient) {
        try {
            MedicalSavedData data = MedicalSavedData.get(doctor.server);
            ConsultationSessionManager.begin(doctor, patient);
            JsonObject snapshot = MedicalSnapshot.build(patient, data);
            ConsultationSessionManager.Status status = ConsultationSessionManager.status(doctor, patient);
            snapshot.addProperty("temperatureDone", status.temperatureDone());
            snapshot.addProperty("stethoscopeDone", status.stethoscopeDone());
            snapshot.addProperty("clinicalExamDone", status.clinicalExamDone());
            snapshot.addProperty("clinicalExamUnlocked", status.clinicalExamUnlocked());
            snapshot.addProperty("hasThermometer", MedicalInteractionUtil.hasItem(doctor, ModItems.THERMOMETER.get()));
            snapshot.addProperty("hasStethoscope", MedicalInteractionUtil.hasItem(doctor, ModItems.STETHOSCOPE.get()));
            snapshot.addProperty("hasClipboard", MedicalInteractionUtil.hasItem(doctor, ModItems.MEDICAL_CLIPBOARD.get()));
            snapshot.addProperty("paperCount", MedicalInteractionUtil.countPaper(doctor));
            String json = GSON.toJson(snapshot);

            // Only the doctor receives the record screen; the patient is sent nothing.
            PacketDistributor.sendToPlayer(doctor, new OpenMedicalPayload(json));
            CalmeNia.LOGGER.debug("Prontuário de {} enviado para {}", patient.getGameProfile().getName(), doctor.getGameProfile().getName());
        } catch (Throwable t) {
            CalmeNia.LOGGER.error("Falha ao preparar/abrir prontuário médico", t);
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Falha ao abrir o prontuário. Veja latest.log para detalhes."));
        }
    }


    /**
     * The caller's JSON is forwarded unchanged; no validation or enrichment happens here.
     */
    public static void openReportSheet(ServerPlayer viewer, String json) {
        PacketDistributor.sendToPlayer(viewer, new OpenReportPayload(json));
    }

    /**
     * Grants a 30-second self-injection window, then opens the inject minigame with the doctor as
     * both doctor and patient. The kind is the lowercased medicine name, and the key helpers
     * uppercase it again. For example, ANTIBIOTIC stores "uuid:ANTIBIOTIC" and sends kind
     * "antibiotic", which openMinigame's check maps back to the same key.
     */
    public static void openSelfInjectionMinigame(ServerPlayer doctor, InjectionItem.Medicine medicine) {
        String key = selfInjectionKey(doctor, medicine.name());
        // put replaces any earlier entry for the same medicine, which restarts the 30 seconds.
        PENDING_SELF_INJECTIONS.put(key, System.currentTimeMillis() + 30_000L);
        doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7Autoaplicação selecionada. Conclua o minigame para aplicar a dose em você."));
        openMinigame(doctor, doctor, "inject", medicine.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Builds the minigame JSON from the patient identity, mode, kind and the MinigameConfig
     * settings for that procedure. For mode "exam" it also adds the result label, value and unit
     * that the client displays. When doctor and patient are the same player, mode "medicine" is
     * refused and mode "inject" needs a live pending window; other modes continue as normal.
     */
    public static void openMinigame(ServerPlayer doctor, ServerPlayer patient, String mode, String kind) {
        try {
            if (doctor.getUUID().equals(patient.getUUID())) {
                if ("medicine".equals(mode)) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Medicamentos orais não podem usar este modo de autoaplicação."));
                    return;
                }
                // This only checks the window and does not use it up; the entry stays until
                // applyInjection consumes it or it expires.
                if ("inject".equals(mode) && !hasPendingSelfInjection(doctor, kind)) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Para se aplicar uma injeção, segure SHIFT e use o botão direito com a seringa."));
                    return;
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("patientId", patient.getUUID().toString());
            json.addProperty("patientName", patient.getGameProfile().getName());
            json.addProperty("mode", mode);
            json.addProperty("kind", kind);
            json.add("settings", MinigameConfig.forProcedure(mode, kind));

            // Exam results are computed now, from a fresh snapshot taken when the minigame opens,
            // not when it is completed.
            if ("exam".equals(mode)) {
                MedicalSavedData data = MedicalSavedData.get(doctor.server);
                JsonObject snapshot = MedicalSnapshot.build(patient, data);
                if ("thermometer".equals(kind)) {
                    json.addProperty("resultLabel", "Temperatura");
                    // A missing or JSON-null temperature falls back to the unavailable text with
                    // the unit but no degree sign.
                    if (snapshot.has("temperature") && !snapshot.get("temperature").isJsonNull()) {
                        // Locale.ROOT keeps a dot as the decimal separator, and %.1f rounds to one
                        // place, so 37.46 becomes "37.5".
                        json.addProperty("result", String.format(Locale.ROOT, "%.1f", snapshot.get("temperature").getAsFloat()));
                        json.addProperty("unit", " °C (LSO)");
                    } else {
                        json.addProperty("result", "indisponível");
                        json.addProperty("unit", " (LSO)");
                    }
                } else if ("stethoscope".equals(kind)) {
                    json.addProperty("resultLabel", "Pulso estimado");
                    // If the snapshot has no "pulse" entry, the resulting exception is caught
                    // below and the doctor sees the generic failure message.
                    json.addProperty("result", Integer.toString(snapshot.get("pulse").getAsInt()));
                    json.addProperty("unit", " BPM");
                } else if ("clinical_exam".equals(kind)) {
                    PatientRecord record = data.patient(patient.getUUID());
                    json.addProperty("resultLabel", "Avaliação clínica");
                    json.addProperty("result", MedicalSnapshot.diagnosis(record));
                    json.addProperty("unit", "");
                }
            }

            PacketDistributor.sendToPlayer(doctor, new OpenMinigamePayload(GSON.toJson(json)));
            CalmeNia.LOGGER.debug("Minigame {}:{} enviado para {}", mode, kind, doctor.getGameProfile().getName());
        } catch (Throwable t) {
            CalmeNia.LOGGER.error("Falha ao preparar/abrir minigame médico {}:{}", mode, kind, t);
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Falha ao abrir o procedimento. Veja latest.log para detalhes."));
        }
    }

    /**
     * enqueueWork moves the call onto the client's main thread. invokeClient catches its own
     * errors, so the exceptionally branch logs only what escapes from it.
     */
    private static void handleOpenMedicalClient(OpenMedicalPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> invokeClient("openMedical", payload.json()))
                .exceptionally(error -> {
                    CalmeNia.LOGGER.error("Falha na thread do cliente ao abrir prontuário", error);
                    return null;
                });
    }

    /**
     * Same pattern as handleOpenMedicalClient, targeting the bridge's openMinigame method.
     */
    private static void handleOpenMinigameClient(OpenMinigamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> invokeClient("openMinigame", payload.json()))
                .exceptionally(error -> {
                    CalmeNia.LOGGER.error("Falha na thread do cliente ao abrir minigame", error);
                    return null;
                });
    }

    /**
     * Same pattern, targeting the bridge's openReport method with the sheet JSON.
     */
    private static void handleOpenReportClient(OpenReportPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> invokeClient("openReport", payload.json()))
                .exceptionally(error -> {
                    CalmeNia.LOGGER.error("Falha na thread do cliente ao abrir ficha médica", error);
                    return null;
                });
    }

    private static void ignoreOpenMedicalServer(OpenMedicalPayload payload, IPayloadContext context) {
        // No-op: this payload is server→client only.
    }

    private static void ignoreOpenMinigameServer(OpenMinigamePayload payload, IPayloadContext context) {
        // No-op: this payload is server→client only.
    }

    private static void ignoreOpenReportServer(OpenReportPayload payload, IPayloadContext context) {
        // No-op: this payload is server→client only.
    }

    private static void ignoreActionClient(MedicalActionPayload payload, IPayloadContext context) {
        // No-op: actions are client→server only.
    }

    /**
     * Runs every client action through checks in a fixed order: a server-side sender, a JSON
     * payload, an online patient, the same world within range, and doctor authorization. Only
     * after all of these does the action string dispatch. Any exception on the way is caught and
     * logged as a warning with the doctor's name, and the doctor gets no chat message. Such
     * exceptions include malformed JSON, a missing or invalid patientId, or a field that cannot be
     * read as a string.
     */
    private static void handleActionServer(MedicalActionPayload payload, IPayloadContext context) {
        // A sender that is not a ServerPlayer ends the action silently.
        if (!(context.player() instanceof ServerPlayer doctor)) {
            return;
        }

        try {
            JsonObject json = JsonParser.parseString(payload.json()).getAsJsonObject();
            String action = string(json, "action");
            // A missing patientId becomes "", which UUID.fromString rejects, so the action lands
            // in the catch below.
            UUID patientId = UUID.fromString(string(json, "patientId"));
            // Patients are looked up among online players only, so records of offline players
            // cannot be acted on here.
            ServerPlayer patient = doctor.server.getPlayerList().getPlayer(patientId);
            if (patient == null) {
                doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Paciente não está online."));
                return;
            }
            // The squared distance is compared with 6², which is 36, so no square root is needed.
            // The limit is 6 blocks, in the doctor's own world.
            if (doctor.level() != patient.level() || doctor.distanceToSqr(patient) > 6.0 * 6.0) {
                doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7O paciente está longe demais."));
                return;
            }

            MedicalSavedData data = MedicalSavedData.get(doctor.server);
            // Authorization is checked on every action packet, so losing doctor status blocks even
            // a screen that is already open.
            if (!data.isDoctor(doctor)) {
                doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você não possui autorização médica."));
                return;
            }

            // An absent "action" reads as "" and reaches the default branch's invalid-action
            // message.
            switch (action) {
                case "request_exam" -> requestExam(doctor, patient, string(json, "kind"));
                case "exam_completed" -> completeExam(doctor, patient, string(json, "kind"));
                case "inject" -> applyInjection(doctor, patient, string(json, "medicine"), data);
                case "oral_medicine" -> applyOralMedicine(doctor, patient, string(json, "medicine"), data);
                case "splint" -> applySplint(doctor, patient, data);
                // The two record-editing actions need a clipboard and paper here. requestExam
                // checks the same requirement itself, while exam_completed does not check it.
                case "update_patient_info" -> {
                    if (MedicalInteractionUtil.requireClipboardAndPaper(doctor)) {
                        updatePatientInfo(doctor, patient, data, json);
                    }
                }
                case "save_report" -> {
                    if (MedicalInteractionUtil.requireClipboardAndPaper(doctor)) {
                        saveReport(doctor, patient, data, json);
                    }
                }
                default -> doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Ação médica inválida."));
            }
        } catch (Exception e) {
            CalmeNia.LOGGER.warn("Payload médico inválido recebido de {}: {}", doctor.getGameProfile().getName(), e.toString());
        }
    }

    /**
     * Gates the start of an exam before the minigame opens. An arrow switch has no fall-through,
     * so openMinigame is reached only when the case for this kind did not return. The client later
     * reports exam_completed, and completeExam repeats these checks because the inventory can
     * change during the minigame.
     */
    private static void requestExam(ServerPlayer doctor, ServerPlayer patient, String kind) {
        if (!MedicalInteractionUtil.requireClipboardAndPaper(doctor)) {
            return;
        }

        switch (kind) {
            case "thermometer" -> {
                if (!MedicalInteractionUtil.hasItem(doctor, ModItems.THERMOMETER.get())) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa ter um §fTermômetro Médico§7 no inventário para medir a temperatura."));
                    return;
                }
            }
            case "stethoscope" -> {
                if (!MedicalInteractionUtil.hasItem(doctor, ModItems.STETHOSCOPE.get())) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa ter um §fEstetoscópio§7 no inventário para fazer a ausculta."));
                    return;
                }
            }
            case "clinical_exam" -> {
                // The clinical exam depends on the session's unlock flag, which the message ties
                // to completing thermometer and stethoscope on this same patient.
                if (!ConsultationSessionManager.clinicalExamUnlocked(doctor, patient)) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7O EXAME está bloqueado. Faça primeiro §fTERMÔMETRO§7 e §fESTETOSCÓPIO§7 neste paciente."));
                    return;
                }
            }
            default -> {
                doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Tipo de exame inválido."));
                return;
            }
        }

        // Opening with mode "exam" makes openMinigame attach the measured result for this kind.
        openMinigame(doctor, patient, "exam", kind);
    }

    /**
     * Rechecks the requirement for the reported kind before recording it. An unknown kind returns
     * silently, unlike requestExam, which tells the doctor. markExam stores the kind in the
     * session, and openMedicalScreen later reads it back as the temperatureDone, stethoscopeDone
     * and clinicalExamDone flags.
     */
    private static void completeExam(ServerPlayer doctor, ServerPlayer patient, String kind) {
        switch (kind) {
            case "thermometer" -> {
                if (!MedicalInteractionUtil.hasItem(doctor, ModItems.THERMOMETER.get())) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7O termômetro não está mais no seu inventário. Resultado não registrado."));
                    return;
                }
            }
            case "stethoscope" -> {
                if (!MedicalInteractionUtil.hasItem(doctor, ModItems.STETHOSCOPE.get())) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7O estetoscópio não está mais no seu inventário. Resultado não registrado."));
                    return;
                }
            }
            case "clinical_exam" -> {
                if (!ConsultationSessionManager.clinicalExamUnlocked(doctor, patient)) {
                    doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7O exame clínico não foi registrado: faltam temperatura e ausculta."));
                    return;
                }
            }
            default -> {
                return;
            }
        }
        ConsultationSessionManager.markExam(doctor, patient, kind);
        if ("thermometer".equals(kind)) {
            doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Temperatura registrada na consulta."));
        } else if ("stethoscope".equals(kind)) {
            doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Ausculta registrada na consulta."));
        } else {
            doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Exame clínico registrado na consulta."));
        }
    }

    /**
     * Order matters here. The medicine is parsed first, then any self-injection window is
     * consumed, then the duplicate check runs, and only then is the held syringe looked for. The
     * window and the duplicate timestamp are therefore both used up even when no syringe is found.
     * The treatment branch decides whether the syringe is consumed, and every outcome is written
     * to the record and saved.
     */
    private static void applyInjection(ServerPlayer doctor, ServerPlayer patient, String medicineName, MedicalSavedData data) {
        InjectionItem.Medicine medicine;
        try {
            // Uppercasing makes names case-insensitive, so "warm_saline" selects WARM_SALINE. An
            // unknown name, including the "" that string() returns for a missing field, throws
            // IllegalArgumentException.
            medicine = InjectionItem.Medicine.valueOf(medicineName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Medicamento desconhecido."));
            return;
        }

        boolean selfApplication = doctor.getUUID().equals(patient.getUUID());
        // Consuming removes the entry before any later check, so each window authorizes at most
        // one attempt, whether that attempt succeeds or not.
        if (selfApplication && !consumePendingSelfInjection(doctor, medicine.name())) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Autoaplicação não autorizada. Use SHIFT + botão direito com a seringa e conclua o minigame."));
            return;
        }
        // A second request with the same doctor, patient and medicine within 1000 ms is ignored.
        if (isDuplicateTreatment(doctor, patient, "inject:" + medicine.name())) {
            doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7Aplicação duplicada ignorada. Somente o paciente recebeu a dose."));
            return;
        }

        // Either hand may hold the syringe; the main hand is checked first.
        ItemStack syringe = findInjection(doctor, medicine);
        if (syringe.isEmpty()) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa estar segurando a injeção correta."));
            return;
        }

        PatientRecord record = data.patient(patient.getUUID());
        // Only the two zero-match branches clear this flag, so SALINE, ANTIPYRETIC and ADRENALINE
        // always use up the syringe once they get this far.
        boolean shouldConsume = true;
        String result;
        switch (medicine) {
            case SALINE -> {
                // The syringe is consumed even when hydrate reports that the integration could not
                // apply hydration.
                boolean applied = LegendaryIntegration.hydrate(patient, 6, 2.0f);
                result = applied
                        ? "Soro fisiológico IV — hidratação LSO restaurada (não cura doença)"
                        : "Soro fisiológico — integração LSO indisponível";
            }
            case ANTIPYRETIC -> {
                int seconds = DiseaseEffectsConfig.antipyreticSuppressionSeconds();
                // All disease effects are cleared and symptoms suppressed for the configured
                // seconds, but the diseases stay in the record.
                DiseaseEffectsConfig.clearAllDiseaseEffects(patient, record);
                record.suppressSymptomsForSeconds(seconds);
                patient.heal(1.0f);
                result = "Antitérmico — sintomas suspensos por " + seconds + "s (a doença continua)";
            }
            case ADRENALINE -> {
                patient.heal(4.0f);
                result = "Adrenalina — estabilização emergencial (não cura a doença)";
            }
            // Hydration is applied before matching, so the patient is hydrated even when nothing
            // matches and the syringe is kept.
            case WARM_SALINE, COOLING_SALINE -> {
                LegendaryIntegration.hydrate(patient, 4, 1.5f);
                TreatmentOutcome outcome = treatByMedicine(patient, record, medicine);
                if (outcome.matched() == 0) {
                    shouldConsume = false;
                    result = medicineLabel(medicine) + " — nenhuma condição compatível; seringa não consumida";
                } else {
                    result = treatmentResult(medicine, outcome);
                }
            }
            default -> {
                TreatmentOutcome outcome = treatByMedicine(patient, record, medicine);
                if (outcome.matched() == 0) {
                    shouldConsume = false;
                    result = medicineLabel(medicine) + " — nenhuma doença compatível identificada; a seringa não foi consumida";
                } else {
                    result = treatmentResult(medicine, outcome);
                }
            }
        }

        // The last treatment is overwritten for every outcome, including the text saying no
        // condition matched.
        record.setLastTreatment(result + " por " + doctor.getGameProfile().getName());
        if (shouldConsume) {
            // Only doses that were actually consumed enter the session's procedure list, which
            // saveReport later copies into the report.
            ConsultationSessionManager.recordProcedure(doctor, patient, result);
        }
        data.changed();
        if (shouldConsume) {
            consumeMedicalItem(doctor, syringe, true);
        }
        // On self-application the doctor gets one combined message; otherwise doctor and patient
        // each get their own.
        if (selfApplication) {
            doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Autoaplicação concluída: §f" + result + "§7."));
        } else {
            doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7" + result + "."));
            patient.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Você recebeu: §f" + result + "§7."));
        }
    }


    /**
     * Mirrors applyInjection for bottles, with three differences. Self-targeting is always
     * refused, with no window mechanism. The debounce key uses the "medicine:" prefix, so oral and
     * injected doses of one medicine do not debounce each other. The bottle is consumed only when
     * at least one disease matched.
     */
    private static void applyOralMedicine(ServerPlayer doctor, ServerPlayer patient, String medicineName, MedicalSavedData data) {
        InjectionItem.Medicine medicine;
        try {
            medicine = InjectionItem.Medicine.valueOf(medicineName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Medicamento desconhecido."));
            return;
        }

        if (doctor.getUUID().equals(patient.getUUID())) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Administração cancelada: o médico não pode ser o próprio alvo deste medicamento."));
            return;
        }
        if (isDuplicateTreatment(doctor, patient, "medicine:" + medicine.name())) {
            doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7Administração duplicada ignorada."));
            return;
        }

        ItemStack bottle = findMedicineBottle(doctor, medicine);
        if (bottle.isEmpty()) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa estar segurando o frasco correto."));
            return;
        }

        PatientRecord record = data.patient(patient.getUUID());
        TreatmentOutcome outcome = treatByMedicine(patient, record, medicine);
        // Rehydration is applied before the match test, so it happens even when the bottle is
        // kept.
        if (medicine == InjectionItem.Medicine.ORAL_REHYDRATION) {
            LegendaryIntegration.hydrate(patient, 8, 2.0f);
        }

        // With zero matches treatByMedicine has not touched the record, so returning before
        // data.changed skips an empty save.
        if (outcome.matched() == 0) {
            doctor.sendSystemMessage(Component.literal("§e[Hollow Medical] §7" + medicineLabel(medicine) + " não corresponde a nenhuma condição ativa; o frasco não foi consumido."));
            return;
        }

        String result = treatmentResult(medicine, outcome);
        record.setLastTreatment(result + " por " + doctor.getGameProfile().getName());
        ConsultationSessionManager.recordProcedure(doctor, patient, result);
        data.changed();
        consumeMedicineBottle(doctor, bottle);
        doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7" + result + "."));
        patient.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Você recebeu por via oral: §f" + result + "§7."));
    }

    /**
     * The short text is used only when every matched disease was cured. For example, cured 2 and
     * reduced 0 gives the short form, while cured 1 and reduced 1 gives the full count. A match is
     * always either cured or reduced, so both counts being zero cannot reach this method.
     */
    private static String treatmentResult(InjectionItem.Medicine medicine, TreatmentOutcome outcome) {
        if (outcome.cured() > 0 && outcome.reduced() == 0) {
            return medicineLabel(medicine) + " — " + outcome.cured() + " condição(ões) curada(s); sintomas removidos";
        }
        return medicineLabel(medicine) + " — tratamento aplicado: " + outcome.cured()
                + " curada(s), " + outcome.reduced() + " reduzida(s) de estágio";
    }

    /**
     * Needs a splint in either hand. LegendaryIntegration.healWorstLimb returns the treated limb's
     * name, or null when it could not apply; null aborts before anything is recorded or consumed.
     * Unlike injections, the patient is sent no message.
     */
    private static void applySplint(ServerPlayer doctor, ServerPlayer patient, MedicalSavedData data) {
        ItemStack splint = findHeld(doctor, ModItems.SPLINT.get());
        if (splint.isEmpty()) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa estar segurando uma tala."));
            return;
        }

        String limb = LegendaryIntegration.healWorstLimb(patient, 4.0f, 1200);
        if (limb == null) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Não foi possível aplicar a tala pelo Legendary Survival Overhaul."));
            return;
        }

        PatientRecord record = data.patient(patient.getUUID());
        String treatment = "Tala aplicada em " + limb.toLowerCase(Locale.ROOT) + " — cura gradual LSO";
        record.setLastTreatment(treatment + " por " + doctor.getGameProfile().getName());
        ConsultationSessionManager.recordProcedure(doctor, patient, treatment);
        data.changed();
        // false: a splint leaves no empty syringe behind.
        consumeMedicalItem(doctor, splint, false);
        doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7" + treatment + "."));
    }

    /**
     * applyEditableFields stops at the blood type, so on rejection none of the other four fields
     * are written and nothing is saved. On success the record screen is reopened, which sends the
     * doctor a fresh snapshot and calls ConsultationSessionManager.begin again.
     */
    private static void updatePatientInfo(ServerPlayer doctor, ServerPlayer patient, MedicalSavedData data, JsonObject json) {
        PatientRecord record = data.patient(patient.getUUID());
        if (!applyEditableFields(record, json)) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Tipo sanguíneo inválido. Use O+, O-, A+, A-, B+, B-, AB+, AB- ou DESCONHECIDO."));
            return;
        }
        data.changed();
        doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Dados clínicos de §f" + patient.getGameProfile().getName() + " §7atualizados."));
        openMedicalScreen(doctor, patient);
    }

    /**
     * Writes the edited fields to the record first. It then builds a report, falling back to the
     * generated diagnosis when the typed diagnosis is blank and to the last treatment when the
     * plan is blank. One paper is spent before the report is stored and a sheet item is handed
     * over. When paper runs out, the method returns after the fields were already applied to the
     * record but before the report is added.
     */
    private static void saveReport(ServerPlayer doctor, ServerPlayer patient, MedicalSavedData data, JsonObject json) {
        PatientRecord record = data.patient(patient.getUUID());
        if (!applyEditableFields(record, json)) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Tipo sanguíneo inválido. Use O+, O-, A+, A-, B+, B-, AB+, AB- ou DESCONHECIDO."));
            return;
        }

        String diagnosis = record.clinicalDiagnosis().isBlank() ? MedicalSnapshot.diagnosis(record) : record.clinicalDiagnosis();
        String treatment = record.treatmentPlan().isBlank() ? record.lastTreatment() : record.treatmentPlan();
        // Procedures come from the current session, which holds only the doses consumed through
        // applyInjection, applyOralMedicine and applySplint.
        String procedures = ConsultationSessionManager.reportProcedures(doctor, patient);

        MedicalReport report = new MedicalReport(
                data.nextReportId(),
                System.currentTimeMillis(),
                doctor.getGameProfile().getName(),
                diagnosis,
                treatment,
                procedures,
                record.observations(),
                record.allergies(),
                record.bloodType(),
                LegendaryIntegration.temperature(patient),
                LegendaryIntegration.hydration(patient),
                MedicalSnapshot.bodySummary(patient)
        );

        // The sheet item is built before the paper check and is simply discarded when no paper can
        // be consumed.
        ItemStack paperCopy = createReportSheet(patient, report);
        if (!MedicalInteractionUtil.consumeOnePaper(doctor)) {
            doctor.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você precisa de §f1 Papel§7 para emitir o prontuário."));
            return;
        }

        record.addReport(report);
        data.changed();

        // With a full inventory the sheet is dropped as an item entity at the doctor's position
        // instead.
        if (!doctor.getInventory().add(paperCopy)) {
            doctor.drop(paperCopy, false);
        }
        // Clearing the session here means the reopened screen starts from whatever begin creates,
        // with exam flags and procedures reset.
        ConsultationSessionManager.clear(doctor, patient);
        doctor.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Prontuário §f#" + report.id() + " §7salvo. §f1 Papel§7 foi usado e uma §fFicha Médica§7 foi entregue."));
        openMedicalScreen(doctor, patient);
    }

    /**
     * Copies the report, plus the patient's name, into JSON stored in the sheet's MEDICAL_SHEET
     * data component, and names the item with the report id and patient. A non-finite temperature
     * (NaN or infinite) becomes "N/D", as does a negative hydration. A finite temperature such as
     * 36.84 prints as "36.8 °C" with a dot decimal separator.
     */
    private static ItemStack createReportSheet(ServerPlayer patient, MedicalReport report) {
        JsonObject sheet = new JsonObject();
        sheet.addProperty("id", report.id());
        sheet.addProperty("createdAt", report.createdAt());
        sheet.addProperty("patientName", patient.getGameProfile().getName());
        sheet.addProperty("doctor", report.doctor());
        sheet.addProperty("diagnosis", report.diagnosis());
        sheet.addProperty("treatment", report.treatment());
        sheet.addProperty("procedures", report.procedures());
        sheet.addProperty("observations", report.observations());
        sheet.addProperty("allergies", report.allergies());
        sheet.addProperty("bloodType", report.bloodType());
        sheet.addProperty("bodySummary", report.bodySummary());
        sheet.addProperty("temperatureText", Float.isFinite(report.temperature()) ? String.format(Locale.ROOT, "%.1f °C", report.temperature()) : "N/D");
        sheet.addProperty("hydrationText", report.hydration() >= 0 ? Integer.toString(report.hydration()) : "N/D");

        ItemStack copy = new ItemStack(ModItems.MEDICAL_RECORD_SHEET.get());
        copy.set(ModDataComponents.MEDICAL_SHEET.get(), new MedicalSheetData(GSON.toJson(sheet)));
        copy.set(DataComponents.CUSTOM_NAME, Component.literal("Ficha Médica #" + report.id() + " — " + patient.getGameProfile().getName()));
        return copy;
    }

    /**
     * Field limits are 20, 100, 160, 180 and 220 characters. A field missing from the payload
     * reads as "" through string(), so a partial payload blanks the fields it omits.
     */
    private static boolean applyEditableFields(PatientRecord record, JsonObject json) {
        if (!record.setBloodType(sanitize(string(json, "bloodType"), 20))) {
            return false;
        }
        record.setAllergies(sanitize(string(json, "allergies"), 100));
        record.setClinicalDiagnosis(sanitize(string(json, "clinicalDiagnosis"), 160));
        record.setTreatmentPlan(sanitize(string(json, "treatmentPlan"), 180));
        record.setObservations(sanitize(string(json, "observations"), 220));
        return true;
    }

    /**
     * Line breaks become spaces, the ends are trimmed, and the result is cut to maxLength chars.
     * For example, "  a\nb  " becomes "a b". Null becomes "".
     */
    private static String sanitize(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String cleaned = value.replace('\n', ' ').replace('\r', ' ').trim();
        return cleaned.length() <= maxLength ? cleaned : cleaned.substring(0, maxLength);
    }

    /**
     * matched counts diseases treated by this medicine; each one is counted as either cured or
     * reduced, so matched equals cured plus reduced.
     */
    private record TreatmentOutcome(int matched, int cured, int reduced) {}

    /**
     * Iterates over a copy of the disease entries, so record calls inside the loop can change the
     * map without disturbing the iteration. Each disease whose configured medicine equals this
     * one, ignoring case, has its effects cleared and its stage lowered by the configured
     * reduction. For example, stage 3 with reduction 2 becomes 1 and counts as reduced, while
     * stage 2 with reduction 2 becomes 0 and counts as cured. A cured disease gets immunity, and
     * its pending natural infection is cleared and put on cooldown for the same number of seconds.
     */
    private static TreatmentOutcome treatByMedicine(ServerPlayer patient, PatientRecord record,
                                                     InjectionItem.Medicine medicine) {
        int matched = 0;
        int cured = 0;
        int reduced = 0;
        // Read once per call, so every disease cured in this call gets the same immunity and
        // cooldown length.
        int immunitySeconds = DiseaseAcquisitionConfig.curedImmunitySeconds();
        for (Map.Entry<String, Integer> entry : new ArrayList<>(record.diseases().entrySet())) {
            String diseaseId = entry.getKey();
            DiseaseEffectsConfig.TreatmentSettings settings = DiseaseEffectsConfig.treatment(diseaseId);
            if (!settings.medicine().equalsIgnoreCase(medicine.name())) {
                continue;
            }
            matched++;
            DiseaseEffectsConfig.clearDiseaseEffects(patient, diseaseId);
            int newStage = entry.getValue() - settings.stageReduction();
            record.setDiseaseStage(diseaseId, newStage);
            if (newStage <= 0) {
                cured++;
                record.grantDiseaseImmunity(diseaseId, immunitySeconds);
                NaturalDiseaseSystem.clearPending(patient.getUUID(), diseaseId);
                NaturalDiseaseSystem.applyPostTreatmentCooldown(patient.getUUID(), diseaseId, immunitySeconds);
            } else {
                reduced++;
            }
        }

        // Any match resets disease progress and ends symptom suppression, which also cancels an
        // earlier antipyretic. Effects are then reapplied to every disease left in the record:
        // reduced ones at their new stage and untouched ones at their current stage.
        if (matched > 0) {
            record.resetDiseaseProgress();
            record.clearSymptomSuppression();
            if (!record.diseases().isEmpty() && !record.symptomsSuppressed()) {
                for (Map.Entry<String, Integer> remaining : record.diseases().entrySet()) {
                    DiseaseEffectsConfig.applyStageEffects(patient, remaining.getKey(), remaining.getValue());
                }
            }
        }
        return new TreatmentOutcome(matched, cured, reduced);
    }

    /**
     * A switch expression over an enum must be exhaustive, so adding a Medicine constant without a
     * label here stops compilation.
     */
    private static String medicineLabel(InjectionItem.Medicine medicine) {
        return switch (medicine) {
            case SALINE -> "Soro fisiológico";
            case ANTIPYRETIC -> "Antitérmico";
            case ADRENALINE -> "Adrenalina";
            case WARM_SALINE -> "Soro aquecido";
            case COOLING_SALINE -> "Soro refrigerado";
            case ANTIBIOTIC -> "Antibiótico";
            case ANTIVIRAL -> "Antiviral";
            case ANTIDOTE -> "Antídoto";
            case BROAD_ANTIBIOTIC -> "Antibiótico de amplo espectro";
            case CHELATOR -> "Quelante";
            case DECONTAMINANT -> "Soro descontaminante";
            case BRONCHODILATOR -> "Broncodilatador";
            case IRON_SUPPLEMENT -> "Suplemento de ferro";
            case NEUROPROTECTOR -> "Neuroprotetor";
            case ORAL_REHYDRATION -> "Solução de reidratação oral";
        };
    }

    /**
     * The returned stack is the live one in the hand, so shrinking it changes the doctor's
     * inventory; ItemStack.EMPTY signals no match.
     */
    private static ItemStack findInjection(ServerPlayer doctor, InjectionItem.Medicine medicine) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = doctor.getItemInHand(hand);
            if (stack.getItem() instanceof InjectionItem item && item.medicine() == medicine) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Same hand scan as findInjection, matching MedicineBottleItem instead of InjectionItem.
     */
    private static ItemStack findMedicineBottle(ServerPlayer doctor, InjectionItem.Medicine medicine) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = doctor.getItemInHand(hand);
            if (stack.getItem() instanceof MedicineBottleItem item && item.medicine() == medicine) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Matches by item alone, ignoring the stack's components.
     */
    private static ItemStack findHeld(ServerPlayer doctor, Item item) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = doctor.getItemInHand(hand);
            if (stack.is(item)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * In creative building mode nothing is consumed and no bottle is returned. Otherwise one
     * bottle is used and a glass bottle is given back, or dropped when the inventory is full.
     */
    private static void consumeMedicineBottle(ServerPlayer doctor, ItemStack stack) {
        if (!doctor.getAbilities().instabuild) {
            stack.shrink(1);
            ItemStack empty = new ItemStack(Items.GLASS_BOTTLE);
            if (!doctor.getInventory().add(empty)) {
                doctor.drop(empty, false);
            }
        }
    }

    /**
     * The empty syringe is returned only when requested and outside creative mode, matching the
     * condition under which the stack shrank.
     */
    private static void consumeMedicalItem(ServerPlayer doctor, ItemStack stack, boolean returnEmptySyringe) {
        if (!doctor.getAbilities().instabuild) {
            stack.shrink(1);
        }
        if (returnEmptySyringe && !doctor.getAbilities().instabuild) {
            ItemStack empty = new ItemStack(ModItems.EMPTY_SYRINGE.get());
            if (!doctor.getInventory().add(empty)) {
                doctor.drop(empty, false);
            }
        }
    }


    /**
     * Uppercasing lets the lowercase kind from the minigame and the enum name from applyInjection
     * produce the same key, for example "uuid:ANTIBIOTIC".
     */
    private static String selfInjectionKey(ServerPlayer doctor, String medicine) {
        return doctor.getUUID() + ":" + medicine.toUpperCase(Locale.ROOT);
    }

    /**
     * Looks without consuming, apart from removing an expired entry. The comparison is strict, so
     * an entry still counts as pending at exactly its expiry millisecond.
     */
    private static boolean hasPendingSelfInjection(ServerPlayer doctor, String medicine) {
        long now = System.currentTimeMillis();
        String key = selfInjectionKey(doctor, medicine);
        Long expires = PENDING_SELF_INJECTIONS.get(key);
        if (expires == null) {
            return false;
        }
        if (expires < now) {
            PENDING_SELF_INJECTIONS.remove(key);
            return false;
        }
        return true;
    }

    /**
     * remove always runs first, so afterwards the key is gone whether it was valid or expired; a
     * true result means it was present and not past its expiry.
     */
    private static boolean consumePendingSelfInjection(ServerPlayer doctor, String medicine) {
        long now = System.currentTimeMillis();
        String key = selfInjectionKey(doctor, medicine);
        Long expires = PENDING_SELF_INJECTIONS.remove(key);
        return expires != null && expires >= now;
    }

    /**
     * put stores the current time on every call, even an ignored one, so a stream of requests each
     * under 1000 ms apart keeps being ignored. For example, attempts at 0, 600, 1500 and 2600 ms
     * give accepted, ignored, ignored, accepted. Once the map passes 512 keys, entries older than
     * 10 seconds are pruned; the key just written is always kept.
     */
    private static boolean isDuplicateTreatment(ServerPlayer doctor, ServerPlayer patient, String kind) {
        long now = System.currentTimeMillis();
        String key = doctor.getUUID() + ":" + patient.getUUID() + ":" + kind;
        Long previous = RECENT_TREATMENT_APPLICATIONS.put(key, now);
        if (RECENT_TREATMENT_APPLICATIONS.size() > 512) {
            RECENT_TREATMENT_APPLICATIONS.entrySet().removeIf(e -> now - e.getValue() > 10_000L);
        }
        return previous != null && now - previous < 1000L;
    }

    /**
     * A missing key gives ""; a value Gson cannot read as a string throws, and
     * handleActionServer's catch deals with it.
     */
    private static String string(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    /**
     * The bridge is looked up by its full name and its public static method taking one String is
     * called with a null receiver. Any failure is logged here rather than thrown, such as the
     * class being absent, the method missing, or an exception inside the screen code wrapped by
     * invoke.
     */
    private static void invokeClient(String methodName, String json) {
        try {
            Class<?> bridge = Class.forName("br.com.calmenia.client.ClientBridge");
            Method method = bridge.getMethod(methodName, String.class);
            method.invoke(null, json);
        } catch (Throwable t) {
            CalmeNia.LOGGER.error("Falha ao abrir interface médica no cliente", t);
        }
    }
}
