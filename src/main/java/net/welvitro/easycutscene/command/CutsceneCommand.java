/*
 * Registers one "cutscene" command tree whose subcommands edit, save, inspect and play camera
 * paths kept by CutsceneStorage and run by CutscenePlayer. The create, addpoint, edit, rotate and
 * remove point subcommands work on cutscenes held in memory. Save writes one of them to a file,
 * and load copies a file's points back into memory for more editing. Play always reads the saved
 * file, so new edits reach players only after a save. Every handler first calls checkPermission,
 * reports success or failure as text on the source, and returns 1 or 0 to the dispatcher.
 */
package net.welvitro.easycutscene.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.welvitro.easycutscene.util.CutscenePlayer;
import net.welvitro.easycutscene.util.CutsceneStorage;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static members: the registration entry point, a permission helper, and one private
 * handler for each leaf subcommand, each called from an executes lambda.
 */
public class CutsceneCommand {

    private static final Map<String, java.util.List<CutsceneStorage.CutscenePoint>> TEMP_CUTSCENES =
        CutsceneStorage.getTempCutscenes();

    /**
     * Returns true only when a player is present and passes the level-2 check. A null player fails
     * silently, with no message sent to the source. A player below the level gets an error saying
     * they lack the rights. Every handler returns 0 at once when this fails, so nothing in storage
     * is touched.
     */
    private static boolean checkPermission(class_2168 source, class_3222 player) {
        if (player == null) {
            return false;
        }
        // Uses the same threshold of 2 as the requires gate on the root node in register, so the
        // rule is checked again on the player itself when the command runs.
        if (!player.method_64475(2)) {
            source.method_9213(class_2561.method_43470("§cУ вас нет прав на использование этой команды!"));
            return false;
        }
        return true;
    }

    /**
     * Builds the tree from literals made by method_9247 and typed arguments made by method_9244; a
     * handler runs only when the whole path down to an executes node is typed. The argument order
     * in each path matches the handler's parameters, e.g. "edit point <name> <index> <pos>
     * <duration>" feeds editPoint(name, index, pos, duration). Names are parsed with word(), so a
     * cutscene name is a single token without spaces.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The parser enforces the ranges before any handler runs. Durations are 1..600 ticks, so
        // zero or negative values never arrive. Indexes have only a lower bound of 0, and storage
        // decides the upper limit. Yaw is -180..180 and pitch -90..90 in whole degrees. For play,
        // the form without a camera keyword goes through playCutscene, and "camera lock" and
        // "camera free" choose the mode explicitly.
        dispatcher.register(
            class_2170.method_9247("cutscene")
                .requires(source -> source.method_9259(2))

                // === EDIT MODE (временное редактирование) ===
                // Создать новую сцену
                .then(class_2170.method_9247("create")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(context -> createCutscene(context,
                            StringArgumentType.getString(context, "name"))))
                )

                // Добавить точку
                .then(class_2170.method_9247("addpoint")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                            .then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
                                .executes(context -> addPoint(context,
                                    StringArgumentType.getString(context, "name"),
                                    class_2262.method_48299(context, "pos"),
                                    IntegerArgumentType.getInteger(context, "duration"))
                                ))
                            )
                        )
                    )

                // Редактировать точку
                .then(class_2170.method_9247("edit")
                    .then(class_2170.method_9247("point")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                    .then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
                                        .executes(context -> editPoint(context,
                                            StringArgumentType.getString(context, "name"),
                                            IntegerArgumentType.getInteger(context, "index"),
                                            class_2262.method_48299(context, "pos"),
                                            IntegerArgumentType.getInteger(context, "duration"))
                                        ))
                                    )
                                )
                            )
                        )

                    // Только длительность
                    .then(class_2170.method_9247("duration")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .then(class_2170.method_9244("duration", IntegerArgumentType.integer(1, 600))
                                    .executes(context -> editPointDuration(context,
                                        StringArgumentType.getString(context, "name"),
                                        IntegerArgumentType.getInteger(context, "index"),
                                        IntegerArgumentType.getInteger(context, "duration"))
                                    ))
                                )
                            )
                        )

                    // Только позиция
                    .then(class_2170.method_9247("pos")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                    .executes(context -> editPointPos(context,
                                        StringArgumentType.getString(context, "name"),
                                        IntegerArgumentType.getInteger(context, "index"),
                                        class_2262.method_48299(context, "pos"))
                                    ))
                                )
                            )
                        )
                    )

                // Поворот точки
                .then(class_2170.method_9247("rotate")
                    .then(class_2170.method_9247("yawpitch")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .then(class_2170.method_9244("yaw", IntegerArgumentType.integer(-180, 180))
                                    .then(class_2170.method_9244("pitch", IntegerArgumentType.integer(-90, 90))
                                        .executes(context -> setPointYawPitch(context,
                                            StringArgumentType.getString(context, "name"),
                                            IntegerArgumentType.getInteger(context, "index"),
                                            IntegerArgumentType.getInteger(context, "yaw"),
                                            IntegerArgumentType.getInteger(context, "pitch"))
                                        ))
                                    )
                                )
                            )
                        )

                    .then(class_2170.method_9247("lookat")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                    .executes(context -> setPointLookAt(context,
                                        StringArgumentType.getString(context, "name"),
                                        IntegerArgumentType.getInteger(context, "index"),
                                        class_2262.method_48299(context, "pos"))
                                    ))
                                )
                            )
                        )

                    .then(class_2170.method_9247("clear")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .executes(context -> clearPointRotation(context,
                                    StringArgumentType.getString(context, "name"),
                                    IntegerArgumentType.getInteger(context, "index"))
                                ))
                            )
                        )
                    )

                // Удалить
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9247("point")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                .executes(context -> removePoint(context,
                                    StringArgumentType.getString(context, "name"),
                                    IntegerArgumentType.getInteger(context, "index"))
                                ))
                            )
                        )
                    .then(class_2170.method_9247("cutscene")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(context -> removeCutscene(context,
                                StringArgumentType.getString(context, "name"))
                            ))
                        )
                    )

                // Информация
                .then(class_2170.method_9247("info")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(context -> showInfo(context,
                            StringArgumentType.getString(context, "name"))
                        ))
                    )

                // Сохранить
                .then(class_2170.method_9247("save")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(context -> saveCutscene(context,
                            StringArgumentType.getString(context, "name"))
                        ))
                    )

                // Загрузить для редактирования
                .then(class_2170.method_9247("load")
                    .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(context -> loadCutscene(context,
                            StringArgumentType.getString(context, "name"))
                        ))
                    )

                // === VIEW MODE (просмотр и проигрывание) ===
                // Проиграть
                .then(class_2170.method_9247("play")
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            // Стандартный режим (без флага)
                            .executes(context -> playCutscene(context,
                                class_2186.method_9312(context, "targets"),
                                StringArgumentType.getString(context, "name")))

                            // С фиксацией камеры
                            .then(class_2170.method_9247("camera")
                                .then(class_2170.method_9247("lock")
                                    .executes(context -> playCutsceneWithCamera(context,
                                        class_2186.method_9312(context, "targets"),
                                        StringArgumentType.getString(context, "name"),
                                        true)) // true = фиксировать камеру
                                )
                                .then(class_2170.method_9247("free")
                                    .executes(context -> playCutsceneWithCamera(context,
                                        class_2186.method_9312(context, "targets"),
                                        StringArgumentType.getString(context, "name"),
                                        false)) // false = свободная камера
                                )
                            )
                        )
                    )
                )

                // Остановить
                .then(class_2170.method_9247("stop")
                    .executes(CutsceneCommand::stopCutscene)
                )
                // Список
                .then(class_2170.method_9247("list")
                    .executes(CutsceneCommand::listCutscenes)
                )
        );
    }

    // === EDIT MODE ===

    private static int createCutscene(CommandContext<class_2168> context, String name) {
        // Refuses a name that CutsceneStorage.hasCutscene already reports, with an error and a
        // return of 0. Otherwise it creates the in-memory cutscene for the player and marks it as
        // that player's current editing target. The success message tells the player to add points
        // with a stick using sneak plus right-click.
        class_2168 source = context.getSource();
        // This is null when the source is not a player; checkPermission then fails without a
        // message.
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.hasCutscene(name)) {
            source.method_9213(class_2561.method_43470(
                "§c❌ Катсцена с именем '" + name + "' уже существует!"));
            return 0;
        }

        // Both calls are needed: the first creates the cutscene's point data, and the second makes
        // it the target the player is editing.
        CutsceneStorage.createCutscene(player, name);
        CutsceneStorage.setCurrentEditingCutscene(player, name);

        source.method_9226(() -> class_2561.method_43470(
            "§a✅ Катсцена '" + name + "' создана! Используй палку (шифт+ПКМ) чтобы добавлять точки."),
            true);
        return 1;
    }

    /**
     * Passes the block position and duration to CutsceneStorage.addPoint. A false result is
     * reported as the cutscene not being found, but the method still returns 1, so only a failed
     * permission check gives 0. Example: "addpoint intro 10 64 -5 40" adds a point at that block
     * lasting 40 ticks, which showInfo counts as 2.0 seconds.
     */
    private static int addPoint(CommandContext<class_2168> context, String name,
                               class_2338 pos, int duration) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.addPoint(name, pos, duration)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Точка добавлена к катсцене '" + name + "'. Длительность: " + duration + " тиков."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Катсцена '" + name + "' не найдена."));
        }
        return 1;
    }

    /**
     * Replaces both the position and the duration of the point at index through
     * CutsceneStorage.editPoint. A false result, which the error text puts down to a wrong name or
     * index, sends an error, but the method still returns 1. The index can't be negative because
     * the parser's minimum is 0.
     */
    private static int editPoint(CommandContext<class_2168> context, String name, int index,
                                 class_2338 pos, int duration) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.editPoint(name, index, pos, duration)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Точка #" + index + " в катсцене '" + name + "' изменена."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось изменить точку. Проверь имя катсцены и индекс."));
        }
        return 1;
    }

    /**
     * Follows the same pattern as editPoint but passes only the new duration, already limited to
     * 1..600 by the parser, to editPointDuration.
     */
    private static int editPointDuration(CommandContext<class_2168> context, String name,
                                         int index, int duration) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.editPointDuration(name, index, duration)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Длительность точки #" + index + " изменена на " + duration + " тиков."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось изменить длительность."));
        }
        return 1;
    }

    /**
     * Passes only the new block position to editPointPos. Reporting and the return value follow
     * the same rule as the other edit handlers.
     */
    private static int editPointPos(CommandContext<class_2168> context, String name,
                                    int index, class_2338 pos) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.editPointPos(name, index, pos)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Позиция точки #" + index + " изменена."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось изменить позицию."));
        }
        return 1;
    }

    /**
     * Casts the whole-degree yaw and pitch to float for storage, so this command sets rotations in
     * 1-degree steps; yaw -90 and pitch 30 become -90.0f and 30.0f. When a point has both a fixed
     * rotation and a look-at target, showInfo shows the rotation.
     */
    private static int setPointYawPitch(CommandContext<class_2168> context, String name,
                                        int index, int yaw, int pitch) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.setPointYawPitch(name, index, (float)yaw, (float)pitch)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Точка #" + index + " теперь имеет поворот yaw=" + yaw + " pitch=" + pitch),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось установить поворот."));
        }
        return 1;
    }

    /**
     * Stores a block position for the point to face and echoes its three integer coordinates in
     * the feedback. Turning that position into a view direction is left to storage and playback
     * code.
     */
    private static int setPointLookAt(CommandContext<class_2168> context, String name,
                                      int index, class_2338 pos) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.setPointLookAt(name, index, pos)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Точка #" + index + " теперь смотрит на [" +
                pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + "]"),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось установить точку взгляда."));
        }
        return 1;
    }

    /**
     * Works on the list from getPoints directly instead of calling a storage helper, so it checks
     * for null and the index bounds itself. The parser only guarantees index >= 0, and an index at
     * or past size() would make get and set throw.
     */
    private static int clearPointRotation(CommandContext<class_2168> context, String name, int index) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        // As in showInfo, a null here means the name is not among the in-memory cutscenes; that
        // case takes the error branch even when a saved file exists.
        java.util.List<CutsceneStorage.CutscenePoint> points = CutsceneStorage.getPoints(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutsceneStorage.CutscenePoint old = points.get(index);
            // Создаем новую точку без поворота
            CutsceneStorage.CutscenePoint newPoint =
                new CutsceneStorage.CutscenePoint(old.x, old.y, old.z, old.duration);
            // The rebuilt point copies only x, y, z and duration, so any yaw, pitch or look-at
            // data is dropped. Using set keeps the list length and order, so the indexes of the
            // other points stay the same for later edit commands.
            points.set(index, newPoint);

            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Поворот точки #" + index + " сброшен"),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось сбросить поворот."));
        }
        return 1;
    }

    /**
     * Removes the point at index through CutsceneStorage.removePoint; both success and failure
     * return 1 after their message.
     */
    private static int removePoint(CommandContext<class_2168> context, String name, int index) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (CutsceneStorage.removePoint(name, index)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Точка #" + index + " удалена из катсцены '" + name + "'."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Не удалось удалить точку."));
        }
        return 1;
    }

    /**
     * Needs the server from the source because deleteCutscene takes it as well as the name. With
     * no server it returns 0 without any message. Storage's false result is reported as the name
     * not being found.
     */
    private static int removeCutscene(CommandContext<class_2168> context, String name) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (source.method_9211() == null) return 0;

        if (CutsceneStorage.deleteCutscene(source.method_9211(), name)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Катсцена '" + name + "' удалена."),
                true);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка: Катсцена '" + name + "' не найдена."));
        }
        return 1;
    }

    /**
     * Looks in memory first and falls back to the saved file. An edited but unsaved cutscene shows
     * its current points and is labelled as being edited; one found only in a file is labelled as
     * saved. It returns 0 only for a failed permission check, a missing server, or a name found in
     * neither place.
     */
    private static int showInfo(CommandContext<class_2168> context, String name) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (source.method_9211() == null) return 0;

        java.util.List<CutsceneStorage.CutscenePoint> points = CutsceneStorage.getPoints(name);
        // isTemp is fixed before points may be replaced by the file's data, so it records where
        // the points came from rather than whether points is null at the end.
        boolean isTemp = points != null;

        if (!isTemp) {
            Map.Entry<String, java.util.List<CutsceneStorage.CutscenePoint>> data =
                CutsceneStorage.loadFromFile(source.method_9211(), name);
            if (data == null) {
                source.method_9213(class_2561.method_43470(
                    "§c❌ Катсцена '" + name + "' не найдена."));
                return 0;
            }
            points = data.getValue();
        }

        // This final copy exists because points is reassigned above, and the message lambdas can
        // only capture effectively final locals.
        final java.util.List<CutsceneStorage.CutscenePoint> finalPoints = points;

        source.method_9226(() -> class_2561.method_43470("§6=== Информация о катсцене '" + name + "' ==="),
            false);
        source.method_9226(() -> class_2561.method_43470(
            "§eТип: " + (isTemp ? "§a(редактируется)" : "§b(сохранена)")),
            false);
        source.method_9226(() -> class_2561.method_43470(
            "§eВсего точек: §f" + finalPoints.size()),
            false);

        // The loop copies i into index because each line is built inside its own lambda, and the
        // changing loop variable can't be captured.
        for (int i = 0; i < finalPoints.size(); i++) {
            CutsceneStorage.CutscenePoint p = finalPoints.get(i);
            int index = i;
            source.method_9226(() -> {
                String baseInfo = String.format(
                    "  §a#%d: §f[%.1f, %.1f, %.1f] §7длит: §e%d тиков",
                    index, p.x, p.y, p.z, p.duration
                );

                // A stored yaw/pitch wins over a look-at target in the display. Look-at
                // coordinates appear only when no yaw/pitch is set, and a point cleared with
                // "rotate clear" shows neither.
                if (p.hasYawPitch()) {
                    return class_2561.method_43470(baseInfo + String.format(
                        " §7поворот: yaw=§b%.1f§7 pitch=§b%.1f", p.yaw, p.pitch
                    ));
                } else if (p.hasLookAt()) {
                    return class_2561.method_43470(baseInfo + String.format(
                        " §7смотрит на §a[%.1f, %.1f, %.1f]", p.lookAtX, p.lookAtY, p.lookAtZ
                    ));
                } else {
                    return class_2561.method_43470(baseInfo);
                }
            }, false);
        }

        // Показываем суммарную длительность
        double totalDuration = finalPoints.stream().mapToDouble(p -> p.duration).sum();
        // The sum is in ticks and is divided by 20 to give seconds: points of 40, 60 and 20 ticks
        // total 120 ticks, which prints as 6.0 сек.
        source.method_9226(() -> class_2561.method_43470(
            String.format("§eОбщая длительность: §f%.1f сек", totalDuration / 20.0)),
            false);

        return 1;
    }

    /**
     * Reads the saved file, copies its points into an in-memory cutscene of the same name, and
     * makes it the player's editing target. It returns 0 with an error when the file can't be
     * loaded. The count in the message comes from the file's data, not from the in-memory list.
     */
    private static int loadCutscene(CommandContext<class_2168> context, String name) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (player == null || source.method_9211() == null) return 0;

        Map.Entry<String, java.util.List<CutsceneStorage.CutscenePoint>> data =
            CutsceneStorage.loadFromFile(source.method_9211(), name);
        if (data == null) {
            source.method_9213(class_2561.method_43470(
                "§c❌ Катсцена '" + name + "' не найдена."));
            return 0;
        }

        // createCutscene runs before getPoints so the name has an in-memory list to fill. If
        // getPoints still returns null, the copy is skipped, but the editing target and success
        // message are set anyway.
        CutsceneStorage.createCutscene(player, name);
        java.util.List<CutsceneStorage.CutscenePoint> points =
            CutsceneStorage.getPoints(name);
        if (points != null) {
            // Clearing before addAll leaves exactly the file's points, with nothing left over from
            // an earlier in-memory version of the same name.
            points.clear();
            points.addAll(data.getValue());
        }
        CutsceneStorage.setCurrentEditingCutscene(player, name);

        source.method_9226(() -> class_2561.method_43470(
            "§a✅ Катсцена '" + name + "' загружена для редактирования. Всего точек: " + data.getValue().size()),
            true);
        return 1;
    }

    /**
     * Writes the named in-memory cutscene through the player's server rather than the source's. On
     * success it clears the player's current editing target by passing null. Storage's false
     * result means, per the error text, that the name is missing or has no points; either way the
     * method returns 1.
     */
    private static int saveCutscene(CommandContext<class_2168> context, String name) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (player == null || player.method_5682() == null) return 1;

        if (CutsceneStorage.saveToFile(player.method_5682(), name)) {
            source.method_9226(() -> class_2561.method_43470(
                "§a✅ Катсцена '" + name + "' сохранена в файл!"), true);
            CutsceneStorage.setCurrentEditingCutscene(player, null);
        } else {
            source.method_9213(class_2561.method_43470(
                "§c❌ Ошибка сохранения. Катсцена '" + name + "' не найдена или пуста."));
        }
        return 1;
    }

    // === VIEW MODE ===

    private static int playCutscene(CommandContext<class_2168> context,
                                   java.util.Collection<class_3222> targets, String name) {
        // Handles the play form with no camera keyword. After the permission check it forwards
        // with lockCamera true, so default playback locks the camera; the forwarded call runs
        // checkPermission again.
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        return playCutsceneWithCamera(context, targets, name, true);
    }

    /**
     * Loads the cutscene from its file once and starts it for each resolved target with the
     * entry's key and points. An empty target collection or a missing server returns 0 without a
     * message, and a failed load returns 0 with an error. The feedback counts targets.size(), so a
     * selector that resolves to 3 players reports 3.
     */
    private static int playCutsceneWithCamera(CommandContext<class_2168> context,
                                             java.util.Collection<class_3222> targets,
                                             String name, boolean lockCamera) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        // Checked before the file load, so an empty selector result skips loading entirely.
        if (targets.isEmpty()) return 0;

        if (source.method_9211() == null) return 0;

        Map.Entry<String, java.util.List<CutsceneStorage.CutscenePoint>> data =
            CutsceneStorage.loadFromFile(source.method_9211(), name);
        if (data == null) {
            source.method_9213(class_2561.method_43470(
                "§c❌ Не удалось загрузить катсцену '" + name + "'. Файл не найден."));
            return 0;
        }

        // CutscenePlayer.start is called once per player, so each target gets its own playback of
        // the same loaded points and camera mode.
        for (class_3222 targetPlayer : targets) {
            CutscenePlayer.start(targetPlayer, data.getKey(), data.getValue(), lockCamera);
        }

        String cameraStatus = lockCamera ? "с фиксацией камеры" : "со свободной камерой";
        source.method_9226(() -> class_2561.method_43470(
            "§a✅ Запуск катсцены '" + name + "' " + cameraStatus + " для " + targets.size() + " игроков."),
            true);
        return 1;
    }

    /**
     * Stops playback only for the player who runs the command, not for other players started
     * through play targets.
     */
    private static int stopCutscene(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (player != null) {
            CutscenePlayer.stop(player);
            source.method_9226(() -> class_2561.method_43470("§e⏹️ Катсцена остановлена."),
                false);
        }
        return 1;
    }

    /**
     * Lists the names that CutsceneStorage.listCutscenes returns for the server and marks each one
     * that also appears in the temp map as being edited. A cutscene that exists only in memory
     * never appears, because the loop walks only the saved list.
     */
    private static int listCutscenes(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();
        if (!checkPermission(source, player)) return 0;

        if (source.method_9211() == null) return 0;

        java.util.List<String> cutscenes = CutsceneStorage.listCutscenes(source.method_9211());
        // An empty list gives a single line saying there are no saved cutscenes instead of a
        // header with no entries.
        if (cutscenes.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§eНет сохраненных катсцен."),
                false);
        } else {
            source.method_9226(() -> class_2561.method_43470("§6=== Сохраненные катсцены ==="),
                false);
            for (String name : cutscenes) {
                // The temp map is read again for each name, so the marks reflect its contents at
                // the moment the command runs.
                boolean isEditing = CutsceneStorage.getTempCutscenes().containsKey(name);
                String status = isEditing ? " §a(редактируется)" : "";
                source.method_9226(() -> class_2561.method_43470("  §e• §f" + name + status),
                    false);
            }
        }
        return 1;
    }
}
