/*
 * Covers the file side of CutsceneStorage. save writes cutscenes/<name>.json under the test's
 * temporary world folder and drops the in-memory copy, load brings a file back for editing, and
 * remove deletes it. info, list and the public helpers prefer the copy being edited over the file.
 * Most files are seeded through ServerTest.save, which creates, fills and saves in one go; one
 * test writes the JSON by hand.
 */
package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.welvitro.easycutscene.util.CutsceneStorage;

import org.junit.jupiter.api.Test;

class SavedCutscenesTest extends ServerTest {

    /**
     * Points at the same path the assertions find the saved files at, so tests can read files or
     * plant them directly.
     */
    private Path file(String name) {
        return world.resolve("cutscenes").resolve(name + ".json");
    }

    @Test
    void saveWritesTheFileAndEndsTheEditing() throws Exception {
        run(steve, "cutscene create intro");
        run(steve, "cutscene addpoint intro 1 64 1 20");
        run(steve, "cutscene addpoint intro 2 64 2 30");

        // After save, the JSON holds the name, version 2, a created value above 0, points_count
        // and the duration of each point, and intro is gone both from memory and from Steve's
        // editing slot.
        run(steve, "cutscene save intro");

        assertTrue(last(steve).contains("сохранена в файл"), last(steve));
        JsonObject root = JsonParser.parseString(Files.readString(file("intro"))).getAsJsonObject();
        assertEquals("intro", root.get("name").getAsString());
        assertEquals(2, root.get("version").getAsInt());
        assertTrue(root.get("created").getAsLong() > 0);
        assertEquals(2, root.get("points_count").getAsInt());
        assertEquals(30, root.getAsJsonArray("points").get(1).getAsJsonObject().get("duration").getAsInt());
        assertNull(CutsceneStorage.getPoints("intro"));
        assertNull(CutsceneStorage.getCurrentEditingCutscene(steve));

        // An empty cutscene and an unknown name get the same reply, and no file is written for
        // either.
        run(steve, "cutscene create empty");
        run(steve, "cutscene save empty");
        assertTrue(last(steve).contains("не найдена или пуста"), last(steve));
        run(steve, "cutscene save nothing");
        assertTrue(last(steve).contains("не найдена или пуста"), last(steve));
        assertFalse(Files.exists(file("empty")));
    }

    @Test
    void loadReadsASavedCutsceneBackForEditing() throws Exception {
        save("intro", "cutscene addpoint intro 1 64 1 20", "cutscene rotate yawpitch intro 0 90 10",
                "cutscene addpoint intro 2 64 2 30", "cutscene rotate lookat intro 1 5 64 5",
                "cutscene addpoint intro 3 64 3 40");

        // load restores each point with its kind of rotation, reports 3 points and makes intro
        // Steve's editing cutscene again.
        run(steve, "cutscene load intro");

        assertTrue(last(steve).contains("загружена для редактирования. Всего точек: 3"), last(steve));
        assertEquals("intro", CutsceneStorage.getCurrentEditingCutscene(steve));
        assertEquals(List.of("[1.5, 64.5, 1.5] (20 тиков) поворот: yaw=90.0 pitch=10.0",
                "[2.5, 64.5, 2.5] (30 тиков) смотрит на [5.5, 64.5, 5.5]", "[3.5, 64.5, 3.5] (40 тиков)"),
                points("intro"));

        run(steve, "cutscene load nothing");
        assertTrue(last(steve).contains("Катсцена 'nothing' не найдена"), last(steve));
    }

    @Test
    void aFileWithBothRotationsReadsAsLookAt() throws Exception {
        Files.createDirectories(file("both").getParent());
        // This point has both yaw and pitch and lookAt fields, and the look-at wins. The raw
        // coordinates come back as written (1.0, 2.0, 3.0), without the 0.5 that addpoint adds.
        Files.writeString(file("both"), "{\"name\": \"both\", \"points\": [{\"x\": 1, \"y\": 2, \"z\": 3, \"duration\": 20,"
                + " \"yaw\": 90, \"pitch\": 10, \"lookAtX\": 4, \"lookAtY\": 5, \"lookAtZ\": 6}]}");

        run(steve, "cutscene load both");

        assertEquals("[1.0, 2.0, 3.0] (20 тиков) смотрит на [4.0, 5.0, 6.0]",
                points("both").get(0));
    }

    @Test
    void removeCutsceneDeletesTheSavedFile() throws Exception {
        save("intro", "cutscene addpoint intro 1 64 1 20");

        run(steve, "cutscene remove cutscene intro");
        assertTrue(last(steve).contains("Катсцена 'intro' удалена"), last(steve));
        assertFalse(Files.exists(file("intro")));

        // save has already dropped the memory copy, so once the file is deleted the second remove
        // finds nothing.
        run(steve, "cutscene remove cutscene intro");
        assertTrue(last(steve).contains("Катсцена 'intro' не найдена"), last(steve));
    }

    @Test
    void aNameLeadingOutOfTheCutscenesFolderIsRefused() throws Exception {
        // Resolved inside cutscenes, ../x would lead to world/x.json. save errors out, load and
        // remove both act as if the cutscene does not exist, and the planted file keeps its exact
        // content.
        String outside = "{\"name\": \"x\", \"points\": [{\"x\": 1, \"y\": 2, \"z\": 3, \"duration\": 20}]}";
        Files.writeString(world.resolve("x.json"), outside);

        run(steve, "cutscene create ../x");
        run(steve, "cutscene addpoint ../x 9 9 9 20");
        run(steve, "cutscene save ../x");
        assertTrue(last(steve).contains("Ошибка сохранения"), last(steve));
        run(steve, "cutscene load ../x");
        assertTrue(last(steve).contains("не найдена"), last(steve));
        run(steve, "cutscene remove cutscene ../x");
        assertTrue(last(steve).contains("не найдена"), last(steve));

        assertEquals(outside, Files.readString(world.resolve("x.json")));
        // create and addpoint work in memory only, so the one point under ../x is still there.
        assertEquals(1, CutsceneStorage.getPoints("../x").size());
    }

    @Test
    void infoShowsTheCopyBeingEditedElseTheSavedOne() throws Exception {
        save("intro", "cutscene addpoint intro 1 64 1 20", "cutscene rotate yawpitch intro 0 90 10",
                "cutscene addpoint intro 2 64 2 30", "cutscene rotate lookat intro 1 5 64 5");
        run(steve, "cutscene info intro");
        // For the saved copy, the total of 20 + 30 = 50 ticks is shown as 2.5 seconds, at 20 ticks
        // a second.
        assertEquals(List.of("§6=== Информация о катсцене 'intro' ===", "§eТип: §b(сохранена)", "§eВсего точек: §f2",
                "  §a#0: §f[1.5, 64.5, 1.5] §7длит: §e20 тиков §7поворот: yaw=§b90.0§7 pitch=§b10.0",
                "  §a#1: §f[2.5, 64.5, 2.5] §7длит: §e30 тиков §7смотрит на §a[5.5, 64.5, 5.5]",
                "§eОбщая длительность: §f2.5 сек"), steve.log.subList(steve.log.size() - 6, steve.log.size()));

        run(steve, "cutscene load intro");
        run(steve, "cutscene addpoint intro 3 64 3 50");
        run(steve, "cutscene info intro");
        // After load plus a 50-tick point, info shows the copy being edited: 3 points and 100
        // ticks, shown as 5.0 seconds.
        assertTrue(steve.log.containsAll(List.of("§eТип: §a(редактируется)", "§eВсего точек: §f3",
                "§eОбщая длительность: §f5.0 сек")), steve.log.toString());

        run(steve, "cutscene info nothing");
        assertTrue(last(steve).contains("Катсцена 'nothing' не найдена"), last(steve));
    }

    @Test
    void listShowsTheSavedCutscenesAndMarksThoseBeingEdited() throws Exception {
        // With no files, list sends a single line saying there are no saved cutscenes.
        run(steve, "cutscene list");
        assertEquals("§eНет сохраненных катсцен.", last(steve));

        save("intro", "cutscene addpoint intro 1 64 1 20");
        save("outro", "cutscene addpoint outro 1 64 1 20");
        run(steve, "cutscene load outro");
        run(steve, "cutscene list");

        // The order of the list is not fixed, so the last two lines are sorted before the
        // comparison. Only outro, loaded for editing, carries the editing mark.
        assertEquals(List.of("  §e• §fintro", "  §e• §foutro §a(редактируется)"),
                steve.log.subList(steve.log.size() - 2, steve.log.size()).stream().sorted().toList());
    }

    @Test
    void publicCallsSeeMemoryBeforeTheFile() throws Exception {
        save("intro", "cutscene addpoint intro 1 64 1 20");
        run(steve, "cutscene create draft");

        // cutsceneExists finds both a saved file (intro) and a cutscene that exists only in memory
        // (draft).
        assertTrue(CutsceneStorage.cutsceneExists(server, "intro"));
        assertTrue(CutsceneStorage.cutsceneExists(server, "draft"));
        assertFalse(CutsceneStorage.cutsceneExists(server, "nothing"));
        assertTrue(CutsceneStorage.getCutsceneInfo(server, "intro").contains("§b(сохранена)"));
        run(steve, "cutscene load intro");
        // Once intro is loaded, info describes the copy being edited: one 20-tick point, shown as
        // 1.0 seconds.
        assertTrue(CutsceneStorage.getCutsceneInfo(server, "intro").contains("§a(редактируется)"));
        assertTrue(CutsceneStorage.getCutsceneInfo(server, "intro").endsWith("§eОбщая длительность: §f1.0 сек"));
        assertNull(CutsceneStorage.getCutsceneInfo(server, "nothing"));

        // Clearing both in-memory stores forgets draft, which was never saved, and empties Steve's
        // editing slot.
        CutsceneStorage.clearTempCutscenes();
        CutsceneStorage.clearPlayerEditing();
        assertFalse(CutsceneStorage.cutsceneExists(server, "draft"));
        assertNull(CutsceneStorage.getCurrentEditingCutscene(steve));
    }
}
