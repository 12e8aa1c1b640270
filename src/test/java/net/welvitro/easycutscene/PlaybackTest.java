package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class PlaybackTest extends ServerTest {

    private static List<String> teleports(class_3222 player) {
        return player.log.stream().filter(line -> line.startsWith("teleport ")).toList();
    }

    @Test
    void cameraLockKeepsTheViewAndCameraFreeTurnsIt() throws Exception {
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
        run(steve, "cutscene play @s pan camera free");
        awaitFinished(steve);
        assertTrue(teleports(steve).contains("teleport 4.50 64.50 0.50 yaw 90.0 pitch 30.0"), steve.log.toString());
    }

    @Test
    void lookAtAlongPlusXFacesEast() throws Exception {
        save("look", "cutscene addpoint look 0 64 0 2", "cutscene rotate lookat look 0 10 64 0",
                "cutscene addpoint look 4 64 0 2");

        run(steve, "cutscene play @s look camera free");
        awaitFinished(steve);

        assertTrue(teleports(steve).stream().anyMatch(line -> line.startsWith("teleport 4.50 64.50 0.50 yaw 270.0")),
                steve.log.toString());
    }
}
