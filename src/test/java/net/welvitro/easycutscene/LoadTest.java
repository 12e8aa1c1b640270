/*
 * Checks that the command tree registered when ServerTest loads the mod is live: create returns 1,
 * confirms in chat, stores intro and makes it Steve's editing cutscene.
 */
package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.welvitro.easycutscene.util.CutsceneStorage;

import org.junit.jupiter.api.Test;

class LoadTest extends ServerTest {

    @Test
    void createRunsThroughTheLoadedMod() throws Exception {
        assertEquals(1, run(steve, "cutscene create intro"));

        assertTrue(last(steve).contains("Катсцена 'intro' создана!"), last(steve));
        assertTrue(CutsceneStorage.hasCutscene("intro"));
        assertEquals("intro", CutsceneStorage.getCurrentEditingCutscene(steve));
    }
}
