/*
 * Drives the mod's editing commands and its item-use handler as Steve, who joins at permission
 * level 4, then checks the points CutsceneStorage keeps in memory, each rendered through toString,
 * and the last chat line sent back. Every call runs on the server thread through ServerTest. Each
 * test starts from an empty store because ServerTest's teardown clears the temporary cutscenes and
 * the editing state.
 */
package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.welvitro.easycutscene.util.CutsceneStorage;

import org.junit.jupiter.api.Test;

class EditingTest extends ServerTest {

    /**
     * Fires UseItemCallback through its invoker on the server thread with Steve's world and
     * class_1268.field_5808, so the mod's handler gets the same call an item use would give it.
     */
    private class_1269 use(class_3222 player) throws Exception {
        return onServer(() -> UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808));
    }

    @Test
    void sneakingWithTheStickAddsTheBlockCentreToTheCurrentCutscene() throws Exception {
        // With no cutscene being edited, the handler still returns class_1269.field_5812 but only
        // sends the red error line and adds nothing.
        steve.sneaking = true;
        assertEquals(class_1269.field_5812, use(steve));
        assertTrue(last(steve).startsWith("§c[Редактор] Сначала создай катсцену"), last(steve));

        // create makes intro Steve's current editing cutscene, and that is the cutscene the
        // handler adds points to.
        run(steve, "cutscene create intro");
        // The position 10.7, 64, -3.2 is stored as its block centre: flooring and adding 0.5 gives
        // 10.5, 64.5 and -3.5, with the 40-tick duration shown in the expected list.
        onServer(() -> steve.method_48105(server.world, 10.7, 64, -3.2, Set.of(), 0, 0, false));
        assertEquals(class_1269.field_5812, use(steve));
        assertTrue(last(steve).contains("Точка добавлена в катсцену 'intro'"), last(steve));
        onServer(() -> steve.method_48105(server.world, 2, 65, 2, Set.of(), 0, 0, false));
        use(steve);
        assertEquals(List.of("[10.5, 64.5, -3.5] (40 тиков)", "[2.5, 65.5, 2.5] (40 тиков)"), points("intro"));

        // Both conditions are needed: not sneaking, or holding a fresh class_1792 item, gives
        // class_1269.field_5811 and leaves the count at 2.
        steve.sneaking = false;
        assertEquals(class_1269.field_5811, use(steve));
        steve.sneaking = true;
        steve.mainHandStack = new class_1799(new class_1792());
        assertEquals(class_1269.field_5811, use(steve));
        assertEquals(2, points("intro").size());
    }

    @Test
    void createRefusesANameAlreadyInMemory() throws Exception {
        run(steve, "cutscene create intro");
        run(steve, "cutscene addpoint intro 1 2 3 20");

        // The second create is refused and keeps the existing one-point list, which an overwrite
        // would have emptied.
        run(steve, "cutscene create intro");

        assertTrue(last(steve).contains("уже существует"), last(steve));
        assertEquals(1, points("intro").size());
    }

    @Test
    void addpointAddsThePositionWithADurationWithinBounds() throws Exception {
        run(steve, "cutscene create intro");

        // Whole block coordinates get 0.5 added on each axis (1 2 3 becomes 1.5 2.5 3.5, and -1
        // becomes -0.5), and durations of 1 and 600 are both accepted.
        run(steve, "cutscene addpoint intro 1 2 3 1");
        run(steve, "cutscene addpoint intro 2 64 -1 600");
        assertEquals(List.of("[1.5, 2.5, 3.5] (1 тиков)", "[2.5, 64.5, -0.5] (600 тиков)"), points("intro"));

        // An unknown name is not a syntax error: the command runs and only replies that 'other'
        // was not found.
        run(steve, "cutscene addpoint other 1 2 3 20");
        assertTrue(last(steve).contains("Катсцена 'other' не найдена"), last(steve));
        // 601 is rejected by the argument parser itself, so the command throws before running and
        // nothing is added.
        assertThrows(CommandSyntaxException.class, () -> run(steve, "cutscene addpoint intro 1 2 3 601"));
        assertEquals(2, points("intro").size());
    }

    @Test
    void editReplacesPositionAndDurationAndKeepsTheRotation() throws Exception {
        run(steve, "cutscene create intro");
        run(steve, "cutscene addpoint intro 0 64 0 20");
        run(steve, "cutscene rotate yawpitch intro 0 90 -30");

        // edit point replaces the position and the duration together, while the yaw and pitch set
        // by rotate survive.
        run(steve, "cutscene edit point intro 0 5 70 5 40");
        assertEquals("[5.5, 70.5, 5.5] (40 тиков) поворот: yaw=90.0 pitch=-30.0", points("intro").get(0));
        run(steve, "cutscene edit duration intro 0 60");
        assertEquals("[5.5, 70.5, 5.5] (60 тиков) поворот: yaw=90.0 pitch=-30.0", points("intro").get(0));
        run(steve, "cutscene rotate lookat intro 0 9 64 9");
        // After the switch to lookat, edit pos moves the point but keeps both the look-at target
        // and the 60-tick duration.
        run(steve, "cutscene edit pos intro 0 1 64 1");
        assertEquals("[1.5, 64.5, 1.5] (60 тиков) смотрит на [9.5, 64.5, 9.5]", points("intro").get(0));

        // Index 1 lies past the only point, and 'nothing' is an unknown cutscene; both failures
        // are reported in chat, not thrown.
        run(steve, "cutscene edit duration intro 1 60");
        assertTrue(last(steve).contains("Не удалось изменить длительность"), last(steve));
        run(steve, "cutscene edit point nothing 0 1 1 1 20");
        assertTrue(last(steve).contains("Не удалось изменить точку"), last(steve));
    }

    @Test
    void rotationIsYawPitchOrLookAtOrNone() throws Exception {
        run(steve, "cutscene create intro");
        run(steve, "cutscene addpoint intro 0 64 0 20");

        // A point holds one rotation at most: lookat replaces yaw and pitch, yawpitch replaces
        // lookat again, and clear removes either one. The extremes -180 and 90 are accepted.
        run(steve, "cutscene rotate yawpitch intro 0 -180 90");
        assertEquals("[0.5, 64.5, 0.5] (20 тиков) поворот: yaw=-180.0 pitch=90.0", points("intro").get(0));
        run(steve, "cutscene rotate lookat intro 0 3 65 3");
        assertEquals("[0.5, 64.5, 0.5] (20 тиков) смотрит на [3.5, 65.5, 3.5]", points("intro").get(0));
        run(steve, "cutscene rotate yawpitch intro 0 45 0");
        assertEquals("[0.5, 64.5, 0.5] (20 тиков) поворот: yaw=45.0 pitch=0.0", points("intro").get(0));
        run(steve, "cutscene rotate clear intro 0");
        assertEquals("[0.5, 64.5, 0.5] (20 тиков)", points("intro").get(0));

        // Yaw 181 is outside the argument's range and throws at parse time, while clearing a
        // missing index only sends a reply.
        assertThrows(CommandSyntaxException.class, () -> run(steve, "cutscene rotate yawpitch intro 0 181 0"));
        run(steve, "cutscene rotate clear intro 1");
        assertTrue(last(steve).contains("Не удалось сбросить поворот"), last(steve));
    }

    @Test
    void removePointTakesThePointAtTheIndex() throws Exception {
        run(steve, "cutscene create intro");
        run(steve, "cutscene addpoint intro 1 64 1 20");
        run(steve, "cutscene addpoint intro 2 64 2 20");

        // Removing index 0 shifts the second point down to index 0, so index 1 no longer exists
        // for the next remove.
        run(steve, "cutscene remove point intro 0");
        assertEquals(List.of("[2.5, 64.5, 2.5] (20 тиков)"), points("intro"));

        run(steve, "cutscene remove point intro 1");
        assertTrue(last(steve).contains("Не удалось удалить точку"), last(steve));
        // The index argument rejects -1 at parse time, while 0 is accepted above.
        assertThrows(CommandSyntaxException.class, () -> run(steve, "cutscene remove point intro -1"));
    }

    @Test
    void belowLevelTwoTheCommandIsRefused() throws Exception {
        // Alex joins at level 1, so the dispatcher treats the cutscene node as absent and throws.
        class_3222 alex = join("Alex", 1);

        assertThrows(CommandSyntaxException.class, () -> run(alex, "cutscene create intro"));
        // A source built with level 2 gets past the node's requirement, yet the command itself
        // returns 0, sends the no-permission reply and stores nothing.
        assertEquals(0, onServer(() -> DISPATCHER.execute("cutscene create intro", new class_2168(alex, 2))));
        assertEquals(List.of("§c§cУ вас нет прав на использование этой команды!"), alex.log);
        assertNull(CutsceneStorage.getPoints("intro"));
    }
}
