/*
 * Checks the mod's JSON config files by reading them directly from config/calmenia, rewriting them
 * with edit(), and then running commands and ticks to see which settings the game uses. edit()
 * sets each file's modification time from a shared static counter, so every rewrite is dated after
 * the previous one. The config directory is cleared only once for the class, so the two tests
 * share the files and the counter.
 */
package br.com.calmenia;

import static org.junit.jupiter.api.Assertions.*;

import br.com.calmenia.client.AlignmentMinigameScreen;
import br.com.calmenia.client.StabilityMinigameScreen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J40: the config files' defaults, edits without a reload, broken files and contagio.json's migration. */
class ConfigFilesTest extends GameTest {
    private static final Path DIR = Path.of("config", "calmenia");
    /**
     * Starts one minute ahead of the wall clock and grows by ten seconds with each edit. The first
     * edit is therefore stamped now + 70 s, the second now + 80 s, and each one is later than the
     * files the mod wrote at load.
     */
    private static long editTime = System.currentTimeMillis() + 60_000;

    /** Saves the file as an editor would, with a new modification time. */
    private static void edit(String file, String text) throws IOException {
        Files.writeString(DIR.resolve(file), text);
        Files.setLastModifiedTime(DIR.resolve(file), FileTime.fromMillis(editTime += 10_000));
    }

    private static JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(DIR.resolve(file))).getAsJsonObject();
    }

    @Test
    void defaultsThenAnEditInEffectAndABrokenFileKeepingIt() throws IOException {
        for (String file : new String[] {"minigames", "doencas", "contagio", "sons_doencas", "aneis_protecao"}) {
            JsonObject json = read(file + ".json");
            // Each default file must hold _schemaVersion and at least two more keys, so a file
            // with only the version in it fails.
            assertTrue(json.has("_schemaVersion") && json.size() > 2, file);
        }
        ServerPlayer doc = join("Doc", true);
        command(doc, "/calmenia testminigame thermometer");
        assertInstanceOf(StabilityMinigameScreen.class, Minecraft.getInstance().screen);
        edit("minigames.json", "{\"_schemaVersion\":\"0.8.0\",\"thermometer\":{\"minigame\":\"alignment\"}}");
        command(doc, "/calmenia testminigame thermometer");
        assertInstanceOf(AlignmentMinigameScreen.class, Minecraft.getInstance().screen);
        // This JSON is never closed. The unreadable file must leave the last good setting,
        // alignment, in force.
        edit("minigames.json", "{\"thermometer\": {\"minigame\": \"timing\"");
        command(doc, "/calmenia testminigame thermometer");
        assertInstanceOf(AlignmentMinigameScreen.class, Minecraft.getInstance().screen);
        // A global that is not an object counts as speed 1.0.
        edit("minigames.json", "{\"_schemaVersion\":\"0.8.0\",\"global\":2}");
        command(doc, "/calmenia testminigame thermometer");
        assertInstanceOf(StabilityMinigameScreen.class, Minecraft.getInstance().screen);
        command(doc, "/calmenia config show");
        // The show command must report the speed as 1.0. The thermometer is back on stability
        // because the new file no longer names it.
        assertTrue(seen(doc).contains("global=1.0 | termômetro=stability"));
    }

    @Test
    void anOldContagioIsBackedUpOnceAndReplacedByTheDefaults() throws IOException {
        String old = "{\"global\":{\"checkSeconds\":5}}";
        // A file with no _schemaVersion is expected to be copied unchanged into the backup within
        // a second of ticks and replaced by the defaults, with checkSeconds back at 60.
        edit("contagio.json", old);
        tick(20);
        assertEquals(old, Files.readString(DIR.resolve("contagio_backup_pre_0.9.1.json")));
        JsonObject migrated = read("contagio.json");
        assertEquals("0.9.1", migrated.get("_schemaVersion").getAsString());
        assertEquals(60, migrated.getAsJsonObject("global").get("checkSeconds").getAsInt());

        // A second old file is migrated again, but the backup must still hold the first text: it
        // is written only once.
        edit("contagio.json", "{\"_schemaVersion\":\"0.8.0\",\"global\":{\"checkSeconds\":7}}");
        tick(20);
        assertEquals(old, Files.readString(DIR.resolve("contagio_backup_pre_0.9.1.json")));
        assertEquals("0.9.1", read("contagio.json").get("_schemaVersion").getAsString());
    }
}
