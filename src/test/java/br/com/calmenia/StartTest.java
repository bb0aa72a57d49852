/*
 * Loads the mod once for the class while copying standard error into LOG. It then checks what
 * loading left behind: items and their stack sizes, the sheet's data component, four payload
 * types, the tools tab, the config files and one log line naming them. Each test gets its own
 * server, created by join() on a fresh temporary world and stopped afterwards. One test rewrites
 * contagio.json and posts game-bus events by hand to watch diseases begin. Another sends each
 * payload both ways to see that only the intended direction acts.
 */
package br.com.calmenia;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.client.MedicalRecordSheetScreen;
import br.com.calmenia.client.MedicalScreen;
import br.com.calmenia.client.TimingMinigameScreen;
import br.com.calmenia.network.MedicalActionPayload;
import br.com.calmenia.network.OpenMedicalPayload;
import br.com.calmenia.network.OpenMinigamePayload;
import br.com.calmenia.network.OpenReportPayload;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1–J3: the mod's start, its creative tab and its payloads. Not a GameTest: it reads the start-up log. */
class StartTest {
    /** The 21 items in the creative tab's order (the record sheet last, outside the tab), with their stack sizes. */
    static final String[] ITEMS = ("medical_clipboard:1 stethoscope:1 thermometer:1 empty_syringe:16 saline_syringe:8 antibiotic_syringe:8"
            + " antiviral_syringe:8 antipyretic_syringe:8 adrenaline_syringe:8 antidote_syringe:8 broad_antibiotic_syringe:8 chelator_syringe:8"
            + " warm_saline_syringe:8 cooling_saline_syringe:8 decontaminant_syringe:8 bronchodilator_bottle:8 iron_supplement_bottle:8"
            + " neuroprotector_bottle:8 oral_rehydration_bottle:8 splint:8 medical_record_sheet:1").split(" ");
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    @TempDir
    Path world;
    /**
     * Stays null until a test's first join, so a test that never joins starts no server.
     */
    MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        PrintStream err = System.err;
        // Copies each byte to LOG and to the real stream, flushing automatically, so the loading
        // output is still printed as usual.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                LOG.write(b);
                err.write(b);
            }
        }, true));
        // Config is deleted first so that the mod writes every file fresh and logs their paths.
        GameTest.deleteTree(Path.of("config"));
        ModLoader.loadMods(CalmeNia.class);
        // Standard error is restored right after loading, so LOG holds only the start-up output.
        System.setErr(err);
    }

    @AfterEach
    void stop() {
        // A test that never joined has no server to stop.
        if (server != null) server.stopServer();
        Minecraft.getInstance().setScreen(null);
    }

    ServerPlayer join(String name) {
        // The first join creates the server, and later joins reuse it.
        if (server == null) server = new MinecraftServer(world);
        ServerPlayer player = server.join(name, false);
        // Only the first player becomes the local client, so screens opened for that player appear
        // in Minecraft.getInstance().screen.
        if (server.getPlayerList().getPlayers().size() == 1) Minecraft.getInstance().playAs(player);
        return player;
    }

    @Test
    void startRegistersItemsListenersAndConfigFiles() throws Exception {
        for (String entry : ITEMS) {
            String[] idSize = entry.split(":");
            // Looks up each id in the item registry and compares the stack's maximum size with the
            // number after the colon. For example, splint:8 expects 8.
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("calmenia", idSize[0])));
            assertEquals(Integer.parseInt(idSize[1]), stack.getMaxStackSize(), idSize[0]);
        }
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("calmenia:medical_sheet")));
        // Counts payload ids in the calmenia namespace. Any number other than four fails.
        assertEquals(4, NetworkRegistry.PAYLOADS.keySet().stream().filter(id -> id.getNamespace().equals("calmenia")).count());
        assertFalse(ModLoader.CREATIVE_TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).isEmpty());

        Path dir = Path.of("config", "calmenia");
        try (Stream<Path> files = Files.list(dir)) {
            // The listing is sorted so the check does not depend on the file system's order. Any
            // extra file or any absent file fails.
            assertEquals(List.of("LEIA-ME-ANEIS-PROTECAO.txt", "LEIA-ME-CONTAGIO.txt", "LEIA-ME-DOENCAS.txt", "LEIA-ME-MINIGAMES.txt",
                    "LEIA-ME-SONS-DOENCAS.txt", "aneis_protecao.json", "contagio.json", "doencas.json", "minigames.json", "sons_doencas.json"),
                    files.map(f -> f.getFileName().toString()).sorted().toList());
        }
        List<String> paths = Stream.of("minigames", "doencas", "contagio", "sons_doencas", "aneis_protecao")
                .map(f -> dir.resolve(f + ".json").toAbsolutePath().normalize().toString()).toList();
        // At least one log line must contain the absolute, normalized paths of all five JSON
        // files.
        assertTrue(LOG.toString().lines().anyMatch(line -> paths.stream().allMatch(line::contains)), LOG.toString());

        // The game bus: Ana joins under the default login grace; then falls and food always make sick
        // with no incubation, and Bia joins with no grace.
        ServerPlayer ana = join("Ana");
        Path contagio = dir.resolve("contagio.json");
        Files.writeString(contagio, "{\"_schemaVersion\":\"0.9.1\",\"global\":{\"joinGraceSeconds\":0},\"diseases\":{"
                + "\"concussao\":{\"fall\":{\"chance\":1.0,\"incubationSeconds\":0}},"
                + "\"intoxicacao_alimentar\":{\"food\":{\"chance\":1.0,\"incubationSeconds\":0}}}}");
        // The modification time is set ten seconds ahead so the rewrite is newer than the file the
        // mod wrote at start.
        Files.setLastModifiedTime(contagio, FileTime.fromMillis(System.currentTimeMillis() + 10_000));
        ServerPlayer bia = join("Bia");
        // The fall and food events are posted directly to the game bus rather than caused by play.
        NeoForge.EVENT_BUS.post(new LivingFallEvent(ana, 20, 1));
        NeoForge.EVENT_BUS.post(new LivingFallEvent(bia, 20, 1));
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(bia, new ItemStack(Items.CHICKEN)));
        // A second of ticks gives the events time to be handled and their messages time to arrive.
        for (int i = 0; i < 20; i++) server.tickServer();
        // Ana must have seen nothing at all after her fall.
        assertTrue(ana.seen.isEmpty(), String.join("\n", ana.seen));
        String seen = String.join("\n", bia.seen);
        assertTrue(seen.contains("Sua cabeça dói depois do impacto.") && seen.contains("Seu estômago está embrulhado."), seen);
        // The disease ticker shows the worst symptom every 45 s.
        long bars = bia.seen.stream().filter(l -> l.startsWith("[barra]")).count();
        // 45 seconds at 20 ticks a second is 900 ticks, which must add exactly one bar line to
        // what Bia had.
        for (int i = 0; i < 45 * 20; i++) server.tickServer();
        assertEquals(bars + 1, bia.seen.stream().filter(l -> l.startsWith("[barra]")).count());
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/calmenia disease list Bia");
        // The console's command output goes to the server's console log, where the concussion must
        // be listed.
        assertTrue(String.join("\n", server.consoleLog).contains("concussao"), String.join("\n", server.consoleLog));
    }

    @Test
    void toolsTabListsTheTwentyItemsInOrderAndOtherTabsNone() {
        // The first 20 entries, leaving out the record sheet, are each prefixed with the mod's
        // namespace.
        List<String> expected = Arrays.stream(ITEMS, 0, 20).map(e -> "calmenia:" + e.split(":")[0]).toList();
        // Every tab is checked. The tools tab must match the list in order, and every other tab
        // must hold none of these stacks.
        ModLoader.CREATIVE_TABS.forEach((tab, stacks) -> assertEquals(tab == CreativeModeTabs.TOOLS_AND_UTILITIES ? expected : List.of(),
                stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList(), tab.toString()));
    }

    @Test
    void payloadsUnderVersion4TravelOnlyTheirWay() {
        for (String id : List.of("open_medical", "open_minigame", "open_report", "medical_action")) {
            // Each of the four payloads must be registered with the version string 4.
            assertEquals("4", NetworkRegistry.PAYLOADS.get(ResourceLocation.fromNamespaceAndPath("calmenia", id)).version(), id);
        }
        ServerPlayer me = join("Ana");
        Minecraft mc = Minecraft.getInstance();
        String action = "{\"action\":\"?\",\"patientId\":\"" + me.getUUID() + "\"}";
        // Sent the wrong way, with screen payloads going to the server and the action going to the
        // client, nothing may happen: no screen opens and no message appears.
        PacketDistributor.sendToServer(new OpenMedicalPayload("{}"), new OpenMinigamePayload("{}"), new OpenReportPayload("{}"));
        PacketDistributor.sendToPlayer(me, new MedicalActionPayload(action));
        assertNull(mc.screen);
        assertTrue(me.seen.isEmpty());

        // Each screen payload sent to the client opens its screen even with an empty JSON body. An
        // empty minigame payload must give the timing minigame.
        PacketDistributor.sendToPlayer(me, new OpenMedicalPayload("{}"));
        assertInstanceOf(MedicalScreen.class, mc.screen);
        PacketDistributor.sendToPlayer(me, new OpenMinigamePayload("{}"));
        assertInstanceOf(TimingMinigameScreen.class, mc.screen);
        PacketDistributor.sendToPlayer(me, new OpenReportPayload("{}"));
        assertInstanceOf(MedicalRecordSheetScreen.class, mc.screen);
        // With Ana made a doctor, the action named ? now travels the right way and must be
        // answered with the invalid-action message.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/calmenia doctor add Ana");
        PacketDistributor.sendToServer(new MedicalActionPayload(action));
        assertTrue(me.seen.get(me.seen.size() - 1).contains("Ação médica inválida."), String.join("\n", me.seen));
    }
}
