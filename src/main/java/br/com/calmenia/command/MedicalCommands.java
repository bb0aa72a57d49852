/*
 * Builds the Brigadier tree for /calmenia, reachable as /hm too, and implements each subcommand as
 * a static handler. Each handler reads or edits the server's MedicalSavedData and messages the
 * sender or the target player. The config, testgui, testminigame, doctor, disease and kit branches
 * are gated at permission level 2 by requires. Help, status and open have no guard, and open
 * checks the doctor flag and the clipboard-and-paper requirement itself. The removal handlers
 * clear a disease's applied effects and pending natural exposures and drop it from the
 * PatientRecord, and every handler that edits a PatientRecord ends by calling changed() on the
 * saved data.
 */
package br.com.calmenia.command;

import br.com.calmenia.CalmeNia;
import br.com.calmenia.config.DiseaseAcquisitionConfig;
import br.com.calmenia.config.DiseaseEffectsConfig;
import br.com.calmenia.config.DiseaseSoundConfig;
import br.com.calmenia.config.MinigameConfig;
import br.com.calmenia.config.RingProtectionConfig;
import br.com.calmenia.data.MedicalSavedData;
import br.com.calmenia.data.PatientRecord;
import br.com.calmenia.disease.DiseaseDefinition;
import br.com.calmenia.disease.DiseaseDefinitions;
import br.com.calmenia.disease.NaturalDiseaseSystem;
import br.com.calmenia.integration.CuriosRingIntegration;
import br.com.calmenia.integration.LegendaryIntegration;
import br.com.calmenia.item.InjectionItem;
import br.com.calmenia.item.MedicalInteractionUtil;
import br.com.calmenia.network.MedicalNetwork;
import br.com.calmenia.registry.ModItems;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the /calmenia command tree and its /hm alias, and holds the handlers behind each
 * subcommand. Every handler returns 1 on success and 0 when it refuses, which is the result
 * Brigadier reports back.
 */
public final class MedicalCommands {
    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private MedicalCommands() {}

    /**
     * Builds the tree when the RegisterCommandsEvent arrives. A bare /calmenia runs showHelp, and
     * each then adds a child node. Argument nodes such as player are parsed and resolved by
     * Brigadier before their executes lambda runs, so a handler receives an online ServerPlayer or
     * is never reached.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The returned root node is kept because the /hm alias below redirects to it. In disease
        // add, IntegerArgumentType.integer(1, 5) rejects any stage outside 1..5 before addDisease
        // is called. Disease remove with no id routes to clearDiseases, the same handler as
        // disease clear. A bare testminigame runs the thermometer test, and the exam literal maps
        // to the clinical_exam kind.
        LiteralCommandNode<CommandSourceStack> root = event.getDispatcher().register(
                Commands.literal("calmenia")
                        .executes(ctx -> showHelp(ctx.getSource()))
                        .then(Commands.literal("status")
                                .executes(ctx -> showStatus(ctx.getSource())))
                        .then(Commands.literal("config")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.literal("reload")
                                        .executes(ctx -> reloadConfig(ctx.getSource())))
                                .then(Commands.literal("show")
                                        .executes(ctx -> showConfig(ctx.getSource())))
                                .then(Commands.literal("diseases")
                                        .executes(ctx -> showDiseaseConfig(ctx.getSource())))
                                .then(Commands.literal("contagion")
                                        .executes(ctx -> showContagionConfig(ctx.getSource())))
                                .then(Commands.literal("sounds")
                                        .executes(ctx -> showSoundConfig(ctx.getSource())))
                                .then(Commands.literal("rings")
                                        .executes(ctx -> showRingConfig(ctx.getSource()))))
                        .then(Commands.literal("testgui")
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> {
                                    // testgui opens the screen with the caller as both doctor and
                                    // patient, without the doctor and clipboard checks that open
                                    // applies. getPlayerOrException throws for a non-player source
                                    // such as the console, and Brigadier reports that as the
                                    // command's failure.
                                    var player = ctx.getSource().getPlayerOrException();
                                    MedicalNetwork.openMedicalScreen(player, player);
                                    return 1;
                                }))
                        .then(Commands.literal("testminigame")
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> testMinigame(ctx.getSource(), "thermometer"))
                                .then(Commands.literal("thermometer")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "thermometer")))
                                .then(Commands.literal("stethoscope")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "stethoscope")))
                                .then(Commands.literal("exam")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "clinical_exam")))
                                .then(Commands.literal("injection")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "injection")))
                                .then(Commands.literal("splint")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "splint")))
                                .then(Commands.literal("timing")
                                        .executes(ctx -> testMinigame(ctx.getSource(), "timing"))))
                        .then(Commands.literal("doctor")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> setDoctor(ctx.getSource().getServer(), EntityArgument.getPlayer(ctx, "player"), true))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> setDoctor(ctx.getSource().getServer(), EntityArgument.getPlayer(ctx, "player"), false)))))
                        .then(Commands.literal("disease")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("id", StringArgumentType.word())
                                                        .then(Commands.argument("stage", IntegerArgumentType.integer(1, 5))
                                                                .executes(ctx -> addDisease(ctx.getSource().getServer(),
                                                                        EntityArgument.getPlayer(ctx, "player"),
                                                                        StringArgumentType.getString(ctx, "id"),
                                                                        IntegerArgumentType.getInteger(ctx, "stage")))))))
                                .then(Commands.literal("remove")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> clearDiseases(ctx.getSource(), ctx.getSource().getServer(), EntityArgument.getPlayer(ctx, "player")))
                                                .then(Commands.argument("id", StringArgumentType.word())
                                                        .executes(ctx -> removeDisease(ctx.getSource(), ctx.getSource().getServer(),
                                                                EntityArgument.getPlayer(ctx, "player"),
                                                                StringArgumentType.getString(ctx, "id"))))))
                                .then(Commands.literal("clearall")
                                        .executes(ctx -> clearAllOnlineDiseases(ctx.getSource(), ctx.getSource().getServer())))
                                .then(Commands.literal("clear")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> clearDiseases(ctx.getSource(), ctx.getSource().getServer(), EntityArgument.getPlayer(ctx, "player")))))
                                .then(Commands.literal("list")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(ctx -> listDiseases(ctx.getSource(), ctx.getSource().getServer(), EntityArgument.getPlayer(ctx, "player"))))))
                        .then(Commands.literal("kit")
                                .requires(src -> src.hasPermission(2))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> giveKit(EntityArgument.getPlayer(ctx, "player")))))
                        .then(Commands.literal("open")
                                .then(Commands.argument("patient", EntityArgument.player())
                                        .executes(ctx -> {
                                            // open has no permission guard, so authorization
                                            // happens here. The sender must be a player, and is
                                            // refused with 0 unless MedicalSavedData marks them as
                                            // a doctor.
                                            var doctor = ctx.getSource().getPlayerOrException();
                                            var patient = EntityArgument.getPlayer(ctx, "patient");
                                            var data = MedicalSavedData.get(ctx.getSource().getServer());
                                            if (!data.isDoctor(doctor)) {
                                                ctx.getSource().sendFailure(Component.literal("Você não é médico autorizado."));
                                                return 0;
                                            }
                                            // The doctor check runs first, so a non-doctor gets
                                            // the explicit refusal above before the clipboard
                                            // requirement is evaluated. When
                                            // requireClipboardAndPaper returns false, the command
                                            // ends with 0 and no screen opens.
                                            if (!MedicalInteractionUtil.requireClipboardAndPaper(doctor)) return 0;
                                            // The patient argument accepts any online player, the
                                            // sender included, so a doctor can open a record on
                                            // themselves.
                                            MedicalNetwork.openMedicalScreen(doctor, patient);
                                            return 1;
                                        })))
        );

        // Because /hm redirects into the same tree, every subcommand reached through /hm passes
        // the same requires(2) checks as under /calmenia. Any new subcommand added above is
        // reachable through both names.
        event.getDispatcher().register(Commands.literal("hm")
                .redirect(root));

        CalmeNia.LOGGER.info("Comandos /calmenia e /hm registrados.");
    }

    /**
     * Sources below permission level 2 see only help, status, open and the shortcut line. The
     * admin block appears only for level 2, matching the requires guards on those branches. The §
     * prefixes are Minecraft formatting codes that color each line, and false keeps every line
     * private to the sender.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6===== Hollow Medical ====="), false);
        source.sendSuccess(() -> Component.literal("§e/calmenia §7- mostra esta ajuda"), false);
        source.sendSuccess(() -> Component.literal("§e/calmenia status §7- mostra versão e integração"), false);
        source.sendSuccess(() -> Component.literal("§e/calmenia open <paciente> §7- abre o prontuário"), false);
        if (source.hasPermission(2)) {
            source.sendSuccess(() -> Component.literal("§e/calmenia doctor add/remove <player>"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia disease add <player> <id> <1-5>"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia disease list <player> §7- lista no seu chat"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia disease remove <player> [id] §7- sem ID remove todas"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia disease clear <player> §7- remove todas do jogador"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia disease clearall §7- limpa doenças/incubações de todos online"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia kit <player>"), false);
            source.sendSuccess(() -> Component.literal("§e/calmenia testgui §7- testa a tela em você"), false);
            source.sendSuccess(() -> Component.literal("§e/hm testminigame <thermometer|stethoscope|exam|injection|splint|timing>"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config show §7- mostra minigames + efeitos das doenças"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config diseases §7- mostra o arquivo de efeitos/sintomas"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config contagion §7- mostra aquisição natural/contágio"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config sounds §7- mostra os sintomas audíveis"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config rings §7- mostra a proteção nativa por anéis"), false);
            source.sendSuccess(() -> Component.literal("§e/hm config reload §7- recarrega todas as configs do Hollow Medical"), false);
        }
        // Because /hm redirects to the same root, each /calmenia form listed above also works as
        // /hm, and the /hm lines work as /calmenia.
        source.sendSuccess(() -> Component.literal("§7Atalho: §e/hm"), false);
        return 1;
    }

    /**
     * The version line goes to any source, console included. The rest depends on the source being
     * a player.
     */
    private static int showStatus(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6===== Hollow Medical Status ====="), false);
        source.sendSuccess(() -> Component.literal("§7Versão carregada: §a" + CalmeNia.VERSION), false);
        // Everything from getPlayerOrException on sits in one try block, and for a console source
        // it throws so the catch prints the hint to run as a player. The catch takes any
        // Exception, so a throw from the Curios calls lands there after the four LSO lines have
        // already been sent.
        try {
            var player = source.getPlayerOrException();
            var data = MedicalSavedData.get(source.getServer());
            boolean doctor = data.isDoctor(player);
            boolean lso = LegendaryIntegration.apiAvailable(player);
            float temperature = LegendaryIntegration.temperature(player);
            int hydration = LegendaryIntegration.hydration(player);
            source.sendSuccess(() -> Component.literal("§7Médico autorizado: " + (doctor ? "§aSIM" : "§cNÃO")), false);
            source.sendSuccess(() -> Component.literal("§7Integração LSO detectada: " + (lso ? "§aSIM" : "§cNÃO")), false);
            // A non-finite temperature prints as unavailable. A finite one is formatted with one
            // decimal under Locale.ROOT, so 36.75f prints as 36.8 with a dot whatever the server
            // locale.
            source.sendSuccess(() -> Component.literal("§7Temperatura LSO: §f" + (Float.isFinite(temperature) ? String.format(Locale.ROOT, "%.1f", temperature) : "indisponível")), false);
            // Only a negative hydration counts as unavailable, so 0 still prints as 0 while -1
            // prints indisponível.
            source.sendSuccess(() -> Component.literal("§7Hidratação LSO: §f" + (hydration >= 0 ? Integer.toString(hydration) : "indisponível")), false);
            Set<String> ringProtections = CuriosRingIntegration.protectedDiseases(player);
            int leatherPieces = CuriosRingIntegration.leatherArmorPieces(player);
            source.sendSuccess(() -> Component.literal("§7Proteções por anel (inventário/Curios): §f" + (ringProtections.isEmpty() ? "nenhuma" : String.join(", ", ringProtections))), false);
            // The count is shown against a fixed 4, so a result of 2 prints 2/4.
            source.sendSuccess(() -> Component.literal("§7Peças de couro vestidas: §f" + leatherPieces + "/4"), false);
        } catch (Exception ignored) {
            source.sendSuccess(() -> Component.literal("§7Execute como jogador para testar a integração LSO."), false);
        }
        return 1;
    }


    /**
     * Maps the test literal to the screen and kind arguments for openMinigame. The three exam
     * tools share the "exam" screen and keep their own kind. Injection always tests with saline,
     * through openSelfInjectionMinigame, which stores the ticket a self-targeted injection needs.
     * "timing", and any other value, falls to the default branch.
     */
    private static int testMinigame(CommandSourceStack source, String kind) throws CommandSyntaxException {
        // For a non-player source this throws before any screen opens. Each branch below passes
        // the caller as both sides of the test.
        ServerPlayer player = source.getPlayerOrException();
        switch (kind) {
            case "thermometer", "stethoscope", "clinical_exam" ->
                    MedicalNetwork.openMinigame(player, player, "exam", kind);
            case "injection" -> MedicalNetwork.openSelfInjectionMinigame(player, InjectionItem.Medicine.SALINE);
            case "splint" -> MedicalNetwork.openMinigame(player, player, "splint", "splint");
            default -> MedicalNetwork.openMinigame(player, player, "test", "timing");
        }
        return 1;
    }

    /**
     * Each reload result is stored in its own variable before they are combined, so all five
     * reloads run even when an earlier one returns false. The && only decides which message
     * follows. On failure, one message points to latest.log without naming the config that failed,
     * and the command returns 0.
     */
    private static int reloadConfig(CommandSourceStack source) {
        boolean minigamesOk = MinigameConfig.reload();
        boolean diseasesOk = DiseaseEffectsConfig.reload();
        boolean contagionOk = DiseaseAcquisitionConfig.reload();
        boolean soundsOk = DiseaseSoundConfig.reload();
        boolean ringsOk = RingProtectionConfig.reload();
        if (minigamesOk && diseasesOk && contagionOk && soundsOk && ringsOk) {
            source.sendSuccess(() -> Component.literal("§a[Hollow Medical] §7Configurações recarregadas com sucesso."), false);
            source.sendSuccess(() -> Component.literal("§7Minigames: §f" + MinigameConfig.file()), false);
            source.sendSuccess(() -> Component.literal("§7Doenças: §f" + DiseaseEffectsConfig.file()), false);
            source.sendSuccess(() -> Component.literal("§7Contágio: §f" + DiseaseAcquisitionConfig.file()), false);
            source.sendSuccess(() -> Component.literal("§7Sons: §f" + DiseaseSoundConfig.file()), false);
            source.sendSuccess(() -> Component.literal("§7Anéis: §f" + RingProtectionConfig.file()), false);
            source.sendSuccess(() -> Component.literal("§7" + MinigameConfig.summary()), false);
            source.sendSuccess(() -> Component.literal("§7" + DiseaseEffectsConfig.summary()), false);
            source.sendSuccess(() -> Component.literal("§7" + DiseaseAcquisitionConfig.summary()), false);
            source.sendSuccess(() -> Component.literal("§7" + DiseaseSoundConfig.summary()), false);
            source.sendSuccess(() -> Component.literal("§7" + RingProtectionConfig.summary()), false);
            return 1;
        }
        source.sendFailure(Component.literal("§c[Hollow Medical] Uma das configurações falhou ao recarregar. Veja o latest.log."));
        return 0;
    }

    /**
     * Unlike reloadConfig, this handler never calls reload(). It calls ensureCreated for all five
     * configs before printing any path or summary, and always returns 1.
     */
    private static int showConfig(CommandSourceStack source) {
        MinigameConfig.ensureCreated();
        DiseaseEffectsConfig.ensureCreated();
        DiseaseAcquisitionConfig.ensureCreated();
        DiseaseSoundConfig.ensureCreated();
        RingProtectionConfig.ensureCreated();
        source.sendSuccess(() -> Component.literal("§6===== Hollow Medical Config ====="), false);
        source.sendSuccess(() -> Component.literal("§7Minigames: §f" + MinigameConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + MinigameConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Doenças: §f" + DiseaseEffectsConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseEffectsConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Contágio: §f" + DiseaseAcquisitionConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseAcquisitionConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Sons: §f" + DiseaseSoundConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseSoundConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Anéis: §f" + RingProtectionConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + RingProtectionConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§8Use /hm config reload depois de editar os JSONs."), false);
        return 1;
    }

    /**
     * Only the file path and summary come from the config. The two closing lines are fixed help
     * text on the stage count and on the amplifier and chance fields.
     */
    private static int showDiseaseConfig(CommandSourceStack source) {
        DiseaseEffectsConfig.ensureCreated();
        source.sendSuccess(() -> Component.literal("§6===== Efeitos das Doenças ====="), false);
        source.sendSuccess(() -> Component.literal("§7Arquivo: §f" + DiseaseEffectsConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseEffectsConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Cada doença possui 5 estágios com uma lista editável de efeitos."), false);
        source.sendSuccess(() -> Component.literal("§7amplifier: §f0=I, 1=II, 2=III §7| chance: §f0.0 a 1.0"), false);
        return 1;
    }

    /**
     * Same shape as showDiseaseConfig: ensureCreated, then the path and summary, then one fixed
     * line listing the categories to configure.
     */
    private static int showContagionConfig(CommandSourceStack source) {
        DiseaseAcquisitionConfig.ensureCreated();
        source.sendSuccess(() -> Component.literal("§6===== Aquisição Natural / Contágio ====="), false);
        source.sendSuccess(() -> Component.literal("§7Arquivo: §f" + DiseaseAcquisitionConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseAcquisitionConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Configure frio, calor, sede, feridas, comida, quedas, biomas, complicações e transmissão entre jogadores."), false);
        return 1;
    }

    /**
     * The two closing lines are fixed text, printed the same whatever the sound file holds.
     */
    private static int showSoundConfig(CommandSourceStack source) {
        DiseaseSoundConfig.ensureCreated();
        source.sendSuccess(() -> Component.literal("§6===== Sintomas Audíveis ====="), false);
        source.sendSuccess(() -> Component.literal("§7Arquivo: §f" + DiseaseSoundConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + DiseaseSoundConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Gripe, bronquite e pneumonia fazem sons ocasionais por padrão."), false);
        source.sendSuccess(() -> Component.literal("§7Você pode trocar som, chance, intervalo, estágio mínimo e alcance no JSON."), false);
        return 1;
    }

    /**
     * The three ring lines are fixed strings that read the same whatever the ring config file
     * holds. Only the path and summary come from RingProtectionConfig.
     */
    private static int showRingConfig(CommandSourceStack source) {
        RingProtectionConfig.ensureCreated();
        source.sendSuccess(() -> Component.literal("§6===== Proteção por Anéis ====="), false);
        source.sendSuccess(() -> Component.literal("§7Arquivo: §f" + RingProtectionConfig.file()), false);
        source.sendSuccess(() -> Component.literal("§7" + RingProtectionConfig.summary()), false);
        source.sendSuccess(() -> Component.literal("§7Cold Resistance Ring: §fPneumonia"), false);
        source.sendSuccess(() -> Component.literal("§7Heat Resistance Ring: §fInsolação"), false);
        source.sendSuccess(() -> Component.literal("§7Thermal Resistance Ring: §fPneumonia + Insolação"), false);
        return 1;
    }

    /**
     * Writes the doctor flag under the target's UUID and messages only the target, so the sender
     * gets no line back. A repeated add or remove on the same player still returns 1.
     */
    private static int setDoctor(MinecraftServer server, ServerPlayer player, boolean enabled) {
        MedicalSavedData data = MedicalSavedData.get(server);
        data.setDoctor(player.getUUID(), enabled);
        player.sendSystemMessage(Component.literal(enabled ? "§a[Hollow Medical] §7Você foi registrado como médico." : "§c[Hollow Medical] §7Seu registro médico foi removido."));
        return 1;
    }

    /**
     * An id unknown to DiseaseDefinitions returns 0 before the record is looked up, and no message
     * is sent. Otherwise the stage, already limited to 1..5 by the argument, goes to
     * PatientRecord.addDisease, followed by changed().
     */
    private static int addDisease(MinecraftServer server, ServerPlayer player, String id, int stage) {
        DiseaseDefinition definition = DiseaseDefinitions.get(id);
        if (definition == null) return 0;
        MedicalSavedData data = MedicalSavedData.get(server);
        PatientRecord record = data.patient(player.getUUID());
        record.addDisease(id, stage);
        data.changed();
        // The config switch decides what the patient sees. With names shown, stage 3 prints the
        // display name and (E3). Otherwise a generic feeling-ill line is sent, and showSymptom is
        // handed the id, name and stage.
        if (DiseaseEffectsConfig.showDiseaseNameToPatient()) {
            player.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Condição adquirida: §f" + definition.displayName() + " §7(E" + stage + ")."));
        } else {
            player.sendSystemMessage(Component.literal("§c[Hollow Medical] §7Você começou a se sentir mal. Procure atendimento médico se os sintomas persistirem."));
            DiseaseEffectsConfig.showSymptom(player, id, definition.displayName(), stage);
        }
        return 1;
    }

    /**
     * The display name falls back to the raw id when no definition exists, so an id unknown to
     * DiseaseDefinitions can still be removed when the record holds it.
     */
    private static int removeDisease(CommandSourceStack source, MinecraftServer server, ServerPlayer player, String id) {
        MedicalSavedData data = MedicalSavedData.get(server);
        PatientRecord record = data.patient(player.getUUID());
        DiseaseDefinition definition = DiseaseDefinitions.get(id);
        String displayName = definition == null ? id : definition.displayName();
        // The presence check comes before any clearing, so a wrong id changes nothing and ends
        // with a failure line and 0.
        if (!record.diseases().containsKey(id)) {
            source.sendFailure(Component.literal("§c[Hollow Medical] §7" + player.getGameProfile().getName() + " não possui a doença §f" + displayName + "§7."));
            return 0;
        }
        // Applied effects and pending exposures for this id are cleared before the record entry
        // goes. resetDiseaseProgress takes no id, so it resets the whole record's progress even
        // when other diseases remain.
        DiseaseEffectsConfig.clearDiseaseEffects(player, id);
        NaturalDiseaseSystem.clearPending(player.getUUID(), id);
        record.removeDisease(id);
        record.resetDiseaseProgress();
        data.changed();
        // true also broadcasts the confirmation to other operators. The target is told separately
        // on the next line.
        source.sendSuccess(() -> Component.literal("§a[Hollow Medical] §7Doença §f" + displayName + " §7removida de §f" + player.getGameProfile().getName() + "§7."), true);
        player.sendSystemMessage(Component.literal("§a[Hollow Medical] §7A condição §f" + displayName + " §7foi removida por um administrador."));
        return 1;
    }

    private static int clearDiseases(CommandSourceStack source, MinecraftServer server, ServerPlayer player) {
        MedicalSavedData data = MedicalSavedData.get(server);
        PatientRecord record = data.patient(player.getUUID());
        // The key set is copied into a list first because removeDisease edits the record's map
        // inside the loop, and iterating the live key set while removing from it could fail.
        List<String> active = new ArrayList<>(record.diseases().keySet());
        // Pending exposures are cleared before the empty check, so both branches drop incubations.
        NaturalDiseaseSystem.clearAllPending(player.getUUID());
        // With no active disease, the handler still resets progress and symptom suppression, calls
        // changed() and returns 1. The target gets no message, and the sender's line is not
        // broadcast.
        if (active.isEmpty()) {
            record.resetDiseaseProgress();
            record.clearSymptomSuppression();
            data.changed();
            source.sendSuccess(() -> Component.literal("§a[Hollow Medical] §7" + player.getGameProfile().getName() + " não tinha doença ativa; exposições/incubações pendentes foram limpas."), false);
            return 1;
        }
        int removed = 0;
        for (String id : active) {
            DiseaseEffectsConfig.clearDiseaseEffects(player, id);
            NaturalDiseaseSystem.clearPending(player.getUUID(), id);
            // removed counts only the entries removeDisease reports as removed. For example, three
            // copied ids that are all removed put 3 in the message.
            if (record.removeDisease(id)) {
                removed++;
            }
        }
        record.resetDiseaseProgress();
        record.clearSymptomSuppression();
        data.changed();
        // The counter is copied to an effectively final local because the message lambda cannot
        // capture removed, which the loop changes.
        int count = removed;
        source.sendSuccess(() -> Component.literal("§a[Hollow Medical] §7Foram removidas §f" + count + " §7doença(s) de §f" + player.getGameProfile().getName() + "§7."), true);
        player.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Todas as suas doenças ativas foram removidas por um administrador."));
        return 1;
    }


    /**
     * Walks only the players online now, so offline players' records keep their diseases. Every
     * online player is counted and messaged even when nothing is cleared. For example, three
     * online players of whom two hold one disease each report 2 diseases from 3 players.
     */
    private static int clearAllOnlineDiseases(CommandSourceStack source, MinecraftServer server) {
        int players = 0;
        int diseases = 0;
        MedicalSavedData data = MedicalSavedData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PatientRecord record = data.patient(player.getUUID());
            List<String> active = new ArrayList<>(record.diseases().keySet());
            for (String id : active) {
                DiseaseEffectsConfig.clearDiseaseEffects(player, id);
                if (record.removeDisease(id)) {
                    diseases++;
                }
            }
            // Here pending exposures are cleared once per player after the diseases, not per id as
            // in clearDiseases.
            NaturalDiseaseSystem.clearAllPending(player.getUUID());
            record.resetDiseaseProgress();
            record.clearSymptomSuppression();
            players++;
            player.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Seu estado médico natural foi resetado por um administrador."));
        }
        // changed() runs once after the loop and covers every record edited in it. It also runs
        // when no player is online.
        data.changed();
        // Copied to finals so the message lambda can capture them, as in clearDiseases.
        int playerCount = players;
        int diseaseCount = diseases;
        source.sendSuccess(() -> Component.literal("§a[Hollow Medical] §7Reset concluído: §f" + diseaseCount + " §7doença(s) removida(s) de §f" + playerCount + " §7jogador(es) online; incubações também foram limpas."), true);
        return 1;
    }

    /**
     * Read-only: it prints to the sender only and never calls changed(). The header line is sent
     * even when the list is empty.
     */
    private static int listDiseases(CommandSourceStack source, MinecraftServer server, ServerPlayer player) {
        PatientRecord record = MedicalSavedData.get(server).patient(player.getUUID());
        String playerName = player.getGameProfile().getName();
        source.sendSuccess(() -> Component.literal("§6===== Hollow Medical — " + playerName + " ====="), false);
        if (record.diseases().isEmpty()) {
            source.sendSuccess(() -> Component.literal("§aNenhuma doença ativa."), false);
            return 1;
        }
        // Each map value is the disease's stage. An id with no definition is listed under its raw
        // key, so an entry for an unknown id x at stage 2 shows x as both name and key, with
        // estágio 2.
        source.sendSuccess(() -> Component.literal("§fCondições ativas: §e" + record.diseases().size()), false);
        for (var e : record.diseases().entrySet()) {
            DiseaseDefinition d = DiseaseDefinitions.get(e.getKey());
            String displayName = d == null ? e.getKey() : d.displayName();
            String id = e.getKey();
            int stage = e.getValue();
            source.sendSuccess(() -> Component.literal("§7- §f" + displayName + " §8[§7" + id + "§8] §7estágio §c" + stage), false);
        }
        return 1;
    }

    /**
     * Hands the target a fixed set of tools, syringes, bottles, four splints and 16 paper through
     * give, which drops any stack the inventory refuses. Only the target is messaged, and the
     * sender gets no confirmation line.
     */
    private static int giveKit(ServerPlayer player) {
        give(player, new ItemStack(ModItems.MEDICAL_CLIPBOARD.get()));
        give(player, new ItemStack(ModItems.STETHOSCOPE.get()));
        give(player, new ItemStack(ModItems.THERMOMETER.get()));
        give(player, new ItemStack(ModItems.EMPTY_SYRINGE.get(), 8));
        give(player, new ItemStack(ModItems.SALINE_SYRINGE.get(), 4));
        give(player, new ItemStack(ModItems.ANTIBIOTIC_SYRINGE.get(), 4));
        give(player, new ItemStack(ModItems.ANTIVIRAL_SYRINGE.get(), 4));
        give(player, new ItemStack(ModItems.ANTIPYRETIC_SYRINGE.get(), 4));
        give(player, new ItemStack(ModItems.ADRENALINE_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.ANTIDOTE_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.BROAD_ANTIBIOTIC_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.CHELATOR_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.WARM_SALINE_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.COOLING_SALINE_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.DECONTAMINANT_SYRINGE.get(), 2));
        give(player, new ItemStack(ModItems.BRONCHODILATOR_BOTTLE.get(), 2));
        give(player, new ItemStack(ModItems.IRON_SUPPLEMENT_BOTTLE.get(), 2));
        give(player, new ItemStack(ModItems.NEUROPROTECTOR_BOTTLE.get(), 2));
        give(player, new ItemStack(ModItems.ORAL_REHYDRATION_BOTTLE.get(), 2));
        give(player, new ItemStack(ModItems.SPLINT.get(), 4));
        give(player, new ItemStack(Items.PAPER, 16));
        player.sendSystemMessage(Component.literal("§a[Hollow Medical] §7Kit médico entregue com §f16 papéis§7 para prontuários."));
        return 1;
    }

    /**
     * Gives one stack. When Inventory.add returns false, the same stack instance is dropped at the
     * player.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
