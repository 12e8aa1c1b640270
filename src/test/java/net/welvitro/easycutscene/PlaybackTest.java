/*
 * Plays saved cutscenes on players through play, stop and stopAll, then reads each player's log,
 * where lines starting with "teleport " give the position to two decimals plus yaw and pitch, next
 * to game-mode changes and chat. A play keeps going after the command returns, so each test calls
 * awaitFinished before it checks the teleports, the position the player is put back to and the
 * empty effects list.
 */
package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.welvitro.easycutscene.util.CutscenePlayer;

import org.junit.jupiter.api.Test;

class PlaybackTest extends ServerTest {

    /**
     * Keeps only the teleport lines, in order, so the path can be compared one step at a time.
     */
    private static List<String> teleports(class_3222 player) {
        return player.log.stream().filter(line -> line.startsWith("teleport ")).toList();
    }

    @Test
    void cameraLockKeepsTheViewAndCameraFreeTurnsIt() throws Exception {
        // The first point carries yaw 90 pitch 30, yet both the plain play and 'camera lock' keep
        // Steve's starting view of 0 and 0 on every teleport.
        save("pan", "cutscene addpoint pan 0 64 0 2", "cutscene rotate yawpitch pan 0 90 30",
                "cutscene addpoint pan 4 64 0 2");

        for (String play : List.of("cutscene play @s pan", "cutscene play @s pan camera lock")) {
            steve.log.clear();
            run(steve, play);
            awaitFinished(steve);
            assertTrue(teleports(steve).stream().allMatch(line -> line.endsWith("yaw 0.0 pitch 0.0")),
                    play + ": " + steve.log);
        }

        steve.log.clear();
        // 'camera free' applies the rotation, so a teleport at 4.50 64.50 0.50 carries yaw 90.0
        // pitch 30.0.
        run(steve, "cutscene play @s pan camera free");
        awaitFinished(steve);
        assertTrue(teleports(steve).contains("teleport 4.50 64.50 0.50 yaw 90.0 pitch 30.0"), steve.log.toString());
    }

    @Test
    void lookAtAlongPlusXFacesEast() throws Exception {
        // The look-at target 10 64 0 lies along +x from the point, and the teleport at x 4.50
        // shows yaw 270.0 for that direction.
        save("look", "cutscene addpoint look 0 64 0 2", "cutscene rotate lookat look 0 10 64 0",
                "cutscene addpoint look 4 64 0 2");

        run(steve, "cutscene play @s look camera free");
        awaitFinished(steve);

        assertTrue(teleports(steve).stream().anyMatch(line -> line.startsWith("teleport 4.50 64.50 0.50 yaw 270.0")),
                steve.log.toString());
    }

    @Test
    void playMovesEachTargetAlongThePointsAndPutsItBack() throws Exception {
        // Alex, at level 0, is still a target: @a picks both players, and the reply counts 2.
        class_3222 alex = join("Alex", 0);
        save("walk", "cutscene addpoint walk 0 64 0 3", "cutscene addpoint walk 6 64 0 3",
                "cutscene addpoint walk 6 64 6 3");

        assertEquals(1, run(steve, "cutscene play @a walk"));
        assertTrue(steve.log.stream().anyMatch(line -> line.endsWith("для 2 игроков.")), steve.log.toString());
        awaitFinished(steve);
        awaitFinished(alex);

        for (class_3222 player : List.of(steve, alex)) {
            // Each target is switched to spectator, visits the later points at their block
            // centres, is switched back to survival and gets the finish message.
            assertTrue(player.log.containsAll(List.of("game mode spectator", "teleport 6.50 64.50 0.50 yaw 0.0 pitch 0.0",
                    "teleport 6.50 64.50 6.50 yaw 0.0 pitch 0.0", "game mode survival", "§eCutscene finished.")),
                    player.log.toString());
            // The last teleport goes back to 0.50 64.00 0.50, the position held before play, which
            // is why y is 64.00 and not the point's 64.50.
            assertEquals("teleport 0.50 64.00 0.50 yaw 0.0 pitch 0.0", teleports(player).get(teleports(player).size() - 1));
            assertTrue(player.effects.isEmpty());
        }

        // A name with no saved file makes play return 0 and reply that the file was not found.
        assertEquals(0, run(steve, "cutscene play @a nothing"));
        assertTrue(last(steve).contains("Файл не найден"), last(steve));
    }

    @Test
    void aSegmentEasesInAndOutAndEndsExactlyOnTheNextPoint() throws Exception {
        save("ease", "cutscene addpoint ease 0 64 0 4", "cutscene addpoint ease 8 64 0 4");

        run(steve, "cutscene play @s ease");
        awaitFinished(steve);

        List<String> xs = teleports(steve).stream().map(line -> line.split(" ")[1]).toList();
        // Two points 8 blocks apart over 4 ticks: the x values cover 0, 0.15625, 0.5, 0.84375 and
        // 1 of the distance, which is 3t²−2t³ at t = 0, ¼, ½, ¾ and 1. So the steps are 1.25,
        // 2.75, 2.75 and 1.25, the last frame lands exactly on 8.50, and the final 0.50 is the
        // return to the start.
        assertEquals(List.of("0.50", "1.75", "4.50", "7.25", "8.50", "0.50"), xs);
    }

    @Test
    void yawTurnsTheShorterWayRound() throws Exception {
        // Steve starts at yaw 350 and the point asks for 10. Turning the short way through 360,
        // the halfway teleport at x 2.50 has yaw 350 + 10 = 360, shown as 0.0, rather than 180.
        onServer(() -> steve.method_48105(server.world, 0.5, 64, 0.5, Set.of(), 350, 0, false));
        save("turn", "cutscene addpoint turn 0 64 0 2", "cutscene rotate yawpitch turn 0 10 0",
                "cutscene addpoint turn 4 64 0 2");

        run(steve, "cutscene play @s turn camera free");
        awaitFinished(steve);

        assertTrue(teleports(steve).containsAll(List.of("teleport 2.50 64.50 0.50 yaw 0.0 pitch 0.0",
                "teleport 4.50 64.50 0.50 yaw 10.0 pitch 0.0")), steve.log.toString());
    }

    @Test
    void aNewPlayReplacesTheRunningOneAndTheEndRestoresTheStateBeforeTheFirst() throws Exception {
        // Steve starts at 3 70 3 facing 45 and 10. The second play replaces the first, yet the
        // restore uses the state from before the first play, not from inside the long cutscene.
        onServer(() -> steve.method_48105(server.world, 3, 70, 3, Set.of(), 45, 10, false));
        save("long", "cutscene addpoint long 0 64 0 600", "cutscene addpoint long 9 64 0 600");
        save("short", "cutscene addpoint short 20 64 0 2", "cutscene addpoint short 24 64 0 2");

        run(steve, "cutscene play @s long");
        run(steve, "cutscene play @s short");
        awaitFinished(steve);

        class_243 pos = steve.method_19538();
        assertEquals(List.of(3.0, 70.0, 3.0, 45f, 10f),
                List.of(pos.field_1352, pos.field_1351, pos.field_1350, steve.method_36454(), steve.method_36455()));
        assertEquals(class_1934.field_9215, steve.field_13974.method_14257());
        assertTrue(steve.effects.isEmpty());
        // Both plays send the finish message, the replaced one included.
        assertEquals(2, steve.log.stream().filter("§eCutscene finished."::equals).count());
    }

    @Test
    void aPlayerLeavingDuringACutsceneIsSavedAsBeforeIt() throws Exception {
        save("long", "cutscene addpoint long 0 64 0 600", "cutscene addpoint long 9 64 0 600");
        run(steve, "cutscene play @s long");

        onServer(() -> {
            // Disconnecting mid-cutscene saves the player in survival at the position from before
            // play, not in spectator at a cutscene point, and leaves no effects.
            server.disconnect(steve);
            return null;
        });
        assertEquals("saved in game mode survival at 0.50 64.00 0.50", last(steve));
        assertTrue(steve.effects.isEmpty());
    }

    @Test
    void stopEndsOnlyTheCallersCutsceneAndStopAllEndsEveryOne() throws Exception {
        class_3222 alex = join("Alex", 0);
        save("long", "cutscene addpoint long 0 64 0 600", "cutscene addpoint long 9 64 0 600");
        run(steve, "cutscene play @a long");

        // stop ends only the caller's run; the finish message is second to last in Steve's log,
        // with one more line after it.
        run(steve, "cutscene stop");
        assertFalse(onServer(() -> CutscenePlayer.isInCutscene(steve)));
        assertEquals("§eCutscene finished.", steve.log.get(steve.log.size() - 2));
        assertEquals(class_1934.field_9215, steve.field_13974.method_14257());
        assertTrue(onServer(() -> CutscenePlayer.isInCutscene(alex)));

        onServer(() -> {
            // stopAll ends Alex's run as well, which was untouched by Steve's stop.
            CutscenePlayer.stopAll();
            return null;
        });
        assertFalse(onServer(() -> CutscenePlayer.isInCutscene(alex)));
        assertEquals("§eCutscene finished.", last(alex));
    }
}
