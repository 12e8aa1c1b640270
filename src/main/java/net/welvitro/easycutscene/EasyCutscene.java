/*
 * Registers the mod's startup hooks: the cutscene command each time a command dispatcher is built,
 * a disconnect handler that stops the leaving player's cutscene through CutscenePlayer, and an
 * item-use handler that appends points to whichever cutscene CutsceneStorage reports that player
 * as editing.
 */
package net.welvitro.easycutscene;

import net.welvitro.easycutscene.command.CutsceneCommand;
import net.welvitro.easycutscene.util.CutscenePlayer;
import net.welvitro.easycutscene.util.CutsceneStorage;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyCutscene implements ModInitializer {
	public static final String MOD_ID = "easycutscene";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public static final class_2960 EDITOR_TOOL = class_2960.method_60655(MOD_ID, "editor_tool");

	@Override
	public void onInitialize() {
		LOGGER.info("Инициализация Easy Cutscene мода!");

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			CutsceneCommand.register(dispatcher);
		});

		// A player leaving mid-cutscene is put back before the server saves it
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> CutscenePlayer.stop(handler.field_14140));

		// Sneak + use with the editor item adds the player's position as a point
		UseItemCallback.EVENT.register((player, world, hand) -> {
			class_1799 stack = player.method_5998(hand);
			// For any other item or use, the handler falls through to field_5811 at the end.
			if (stack.method_7909() == class_1802.field_8600 && player.method_5715()) {
				if (!world.field_9236) {
					class_3222 serverPlayer = (class_3222) player;
					// A point is added only when world.field_9236 is false and method_64475(2)
					// returns true; otherwise the player gets no message.
					if (serverPlayer.method_64475(2)) {
						String currentCutscene = CutsceneStorage.getCurrentEditingCutscene(player);
						if (currentCutscene != null) {
							// The 40 becomes this point's duration: CutscenePlayer spends that
							// many 50 ms ticks moving from this point to the next, so each point
							// placed here gives a 2 second segment.
							CutsceneStorage.addPoint(currentCutscene, player.method_24515(), 40);
							player.method_7353(class_2561.method_43470("§a[Редактор] Точка добавлена в катсцену '" + currentCutscene + "'"), false);
						} else {
							player.method_7353(class_2561.method_43470("§c[Редактор] Сначала создай катсцену командой /cutscene create <название>"), false);
						}
					}
				}
				// Returned whenever the item test matched, even if the side or level check stopped
				// a point from being added.
				return class_1269.field_5812;
			}
			return class_1269.field_5811;
		});
	}
}
