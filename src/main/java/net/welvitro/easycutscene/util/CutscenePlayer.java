/*
 * Plays a stored list of points as a camera path for one server player. start records the player's
 * position, rotation and game mode, changes the game mode, adds two effects, and hands the path to
 * a CutsceneTask. That task moves the player between consecutive points each tick.
 * ACTIVE_CUTSCENES maps a player's UUID to its task, and start, stop and forceStop keep it to one
 * task per player. forceStop undoes every change start made, and it runs once per task whether the
 * path ends, the player is gone or stop is called.
 */
package net.welvitro.easycutscene.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class CutscenePlayer {

    /**
     * Holds at most one task per player UUID; start replaces it, while stop and forceStop remove
     * it.
     */
    private static final Map<UUID, CutsceneTask> ACTIVE_CUTSCENES = new HashMap<>();

    /**
     * Defaults lockCamera to false, so any rotation stored on the points is applied.
     */
    public static void start(class_3222 player, String name, List<CutsceneStorage.CutscenePoint> points) {
        start(player, name, points, false);
    }

    public static void start(class_3222 player, String name, List<CutsceneStorage.CutscenePoint> points,
            boolean lockCamera) {
        // A null or empty list only sends a message, and any cutscene already running for the
        // player keeps going.
        if (points == null || points.isEmpty()) {
            player.method_7353(class_2561.method_43470("§cCutscene is empty!"), false);
            return;
        }

        // stop runs forceStop synchronously, so an old cutscene has already put the player back
        // before the return state below is read; otherwise a point on the old path would be saved
        // as the return position.
        stop(player);

        class_243 returnPos = player.method_19538();
        float returnYaw = player.method_36454();
        float returnPitch = player.method_36455();
        class_1934 returnGameMode = player.field_13974.method_14257();

        player.method_7336(class_1934.field_9219);
        player.method_6092(new class_1293(class_1294.field_5907, 999999, 255, false, false, false));
        player.method_6092(new class_1293(class_1294.field_5925, 999999, 0, false, false, false));

        String cameraStatus = lockCamera ? "locked camera" : "free camera";
        player.method_7353(class_2561.method_43470("§aStarting cutscene '" + name + "' with " + cameraStatus + "..."),
                false);

        CutsceneTask task = new CutsceneTask(player, points, returnPos, returnYaw, returnPitch, returnGameMode,
                lockCamera);
        // The entry is stored before the timer starts, so isInCutscene is already true on the
        // first tick.
        ACTIVE_CUTSCENES.put(player.method_5667(), task);
        task.start();
    }

    public static void stop(class_3222 player) {
        CutsceneTask task = ACTIVE_CUTSCENES.remove(player.method_5667());
        if (task != null) {
            task.stop();
        }
    }

    public static void stopAll() {
        // Copy first: stopping a task removes it from the map
        for (CutsceneTask task : new ArrayList<>(ACTIVE_CUTSCENES.values())) {
            task.stop();
        }
        // Each task.stop removes its own entry; clear also drops entries whose task had already
        // stopped.
        ACTIVE_CUTSCENES.clear();
    }

    public static boolean isInCutscene(class_3222 player) {
        return ACTIVE_CUTSCENES.containsKey(player.method_5667());
    }

    private static class CutsceneTask {
        private final class_3222 player;
        private final List<CutsceneStorage.CutscenePoint> points;
        private final class_243 returnPos;
        private final float returnYaw;
        private final float returnPitch;
        private final class_1934 returnGameMode;
        private final class_3218 world;
        private final boolean lockCamera;
        private boolean running = true;
        /**
         * Segment i runs from point i to point i+1 over point i's duration, counted in
         * ticksInSegment.
         */
        private int currentPointIndex = 0;
        private int ticksInSegment = 0;

        /**
         * Starts as the player's rotation and changes only when a segment that had a rotation
         * target ends; each segment begins from it.
         */
        private float currentYaw;
        private float currentPitch;
        private float targetYaw;
        private float targetPitch;
        private float startYaw;
        private float startPitch;
        private boolean hasRotationInSegment = false;

        private Timer timer;
        private boolean isStopped = false;

        public CutsceneTask(class_3222 player,
                List<CutsceneStorage.CutscenePoint> points,
                class_243 returnPos, float returnYaw, float returnPitch,
                class_1934 returnGameMode,
                boolean lockCamera) {
            this.player = player;
            this.points = points;
            this.returnPos = returnPos;
            this.returnYaw = returnYaw;
            this.returnPitch = returnPitch;
            this.returnGameMode = returnGameMode;
            // Captured once, so every teleport, the final restore included, targets the world the
            // cutscene started in.
            this.world = (class_3218) player.method_37908();
            this.lockCamera = lockCamera;

            this.currentYaw = player.method_36454();
            this.currentPitch = player.method_36455();
        }

        /**
         * A look-at point wins over a stored yaw/pitch; with neither, the segment keeps its
         * rotation. Direction is taken from the segment's start point, not the moving camera.
         * Examples: look-at along +X (dx=1, dz=0) gives atan2 0° and yaw (0-90+360)%360 = 270;
         * along +Z gives yaw 0; along -X gives 90. Pitch is negated, so a target above gives a
         * negative pitch.
         */
        private void calculateLookAtRotation(CutsceneStorage.CutscenePoint point, class_243 fromPos) {
            if (point.hasLookAt()) {
                class_243 lookAt = new class_243(point.lookAtX, point.lookAtY, point.lookAtZ);

                double dx = lookAt.field_1352 - fromPos.field_1352;
                double dy = lookAt.field_1351 - fromPos.field_1351;
                double dz = lookAt.field_1350 - fromPos.field_1350;

                double yawRad = Math.atan2(dz, dx);
                double pitchRad = Math.atan2(dy, Math.sqrt(dx * dx + dz * dz));

                targetYaw = (float) Math.toDegrees(yawRad);
                targetPitch = (float) Math.toDegrees(pitchRad);

                targetYaw = (targetYaw - 90 + 360) % 360;
                targetPitch = -targetPitch;

                hasRotationInSegment = true;
            } else if (point.hasYawPitch()) {
                targetYaw = point.yaw;
                targetPitch = point.pitch;
                hasRotationInSegment = true;
            } else {
                hasRotationInSegment = false;
            }
        }

        public void start() {
            if (!points.isEmpty()) {
                CutsceneStorage.CutscenePoint firstPoint = points.get(0);
                // Jumps to the first point but keeps the player's own rotation until a segment
                // sets a target.
                player.method_48105(world, firstPoint.x, firstPoint.y, firstPoint.z,
                        java.util.Set.of(),
                        currentYaw, currentPitch, false);
            }

            // Ticks every 50 ms off-thread; the actual work runs on the server thread
            timer = new Timer();
            // Fires with no delay and then every 50 ms, which is the tick length that durations
            // count in.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The timer cancels itself here, and it posts forceStop only when no stop has
                    // happened yet, so the restore runs at most once.
                    if (!running || player.method_31481() || isStopped) {
                        if (!isStopped) {
                            world.method_8503().execute(() -> forceStop());
                        }
                        timer.cancel();
                        return;
                    }

                    world.method_8503().execute(() -> tick());
                }
            }, 0, 50);
        }

        /**
         * A path of n points has n-1 segments, and the last point's duration is never read. With 3
         * points of duration 40 and 20, ticks 1 to 40 cover segment 0 and ticks 41 to 60 cover
         * segment 1. Tick 61 sees index 2 >= 2 and restores the player, about 3 seconds after
         * start. A single point ends on the first tick.
         */
        private void tick() {
            if (!running || points.isEmpty() || player.method_31481() || isStopped)
                return;

            if (currentPointIndex >= points.size() - 1) {
                forceStop();
                return;
            }

            CutsceneStorage.CutscenePoint currentPoint = points.get(currentPointIndex);
            CutsceneStorage.CutscenePoint nextPoint = points.get(currentPointIndex + 1);

            class_243 currentPos = new class_243(currentPoint.x, currentPoint.y, currentPoint.z);
            class_243 nextPos = new class_243(nextPoint.x, nextPoint.y, nextPoint.z);

            // Tick zero of a segment fixes where the turn starts and picks its target. The target
            // comes from the segment's start point. With lockCamera the rotation never changes
            // from the player's own.
            if (ticksInSegment == 0) {
                startYaw = currentYaw;
                startPitch = currentPitch;

                if (!lockCamera) {
                    calculateLookAtRotation(currentPoint, currentPos);
                } else {
                    hasRotationInSegment = false;
                }
            }

            ticksInSegment++;
            // Float division, so a duration of 0 gives Infinity and the segment ends on its first
            // tick.
            float progress = (float) ticksInSegment / currentPoint.duration;

            // The segment ends exactly on the next point, and the target rotation carries over as
            // the next segment's start.
            if (progress >= 1.0f) {
                currentPointIndex++;
                ticksInSegment = 0;
                if (hasRotationInSegment && !lockCamera) {
                    currentYaw = targetYaw;
                    currentPitch = targetPitch;
                }
                player.method_48105(world, nextPos.field_1352, nextPos.field_1351, nextPos.field_1350,
                        java.util.Set.of(), currentYaw, currentPitch, false);
            } else {
                // Easing changes the pacing but not the path: progress 0.25 gives t = 0.15625, and
                // 0.5 gives 0.5.
                double t = smoothStep(progress);

                double x = currentPos.field_1352 + (nextPos.field_1352 - currentPos.field_1352) * t;
                double y = currentPos.field_1351 + (nextPos.field_1351 - currentPos.field_1351) * t;
                double z = currentPos.field_1350 + (nextPos.field_1350 - currentPos.field_1350) * t;

                float useYaw = currentYaw;
                float usePitch = currentPitch;

                if (hasRotationInSegment && !lockCamera) {
                    // Folding the difference into -180..180 makes the camera turn the short way.
                    // From 350 to 10 the raw difference is -340, which becomes +20. Halfway the
                    // yaw is 360, which normalizeYaw turns into 0.
                    float yawDiff = targetYaw - startYaw;
                    while (yawDiff > 180)
                        yawDiff -= 360;
                    while (yawDiff < -180)
                        yawDiff += 360;
                    useYaw = startYaw + yawDiff * (float) t;
                    usePitch = startPitch + (targetPitch - startPitch) * (float) t;

                    useYaw = normalizeYaw(useYaw);
                    usePitch = Math.max(-90f, Math.min(90f, usePitch));
                }

                player.method_48105(world, x, y, z, java.util.Set.of(), useYaw, usePitch, false);
            }
        }

        /**
         * Java's % keeps the sign, so -30 stays -30 and is then shifted to 330; results lie in [0,
         * 360).
         */
        private float normalizeYaw(float yaw) {
            yaw = yaw % 360;
            if (yaw < 0)
                yaw += 360;
            return yaw;
        }

        /**
         * Equals 3t² - 2t³, mapping 0 to 0 and 1 to 1 with zero slope at both ends.
         */
        private double smoothStep(double t) {
            return t * t * (3 - 2 * t);
        }

        /**
         * Safe to call repeatedly; only the first call cancels the timer, removes the map entry
         * and restores the player. Runs on the server thread, so the restore is done before a new
         * cutscene records its return state.
         */
        private void forceStop() {
            if (isStopped)
                return;
            isStopped = true;
            running = false;

            if (timer != null) {
                timer.cancel();
            }

            // Needed when the stop comes from the path ending or the timer; on a stop call the
            // entry is already gone.
            ACTIVE_CUTSCENES.remove(player.method_5667());

            // A player already removed is not teleported back or changed.
            if (player != null && !player.method_31481()) {
                player.method_48105(world, returnPos.field_1352, returnPos.field_1351, returnPos.field_1350,
                        java.util.Set.of(), returnYaw, returnPitch, false);

                player.method_6016(class_1294.field_5907);
                player.method_6016(class_1294.field_5925);
                player.method_7336(returnGameMode);
                player.method_7353(class_2561.method_43470("§eCutscene finished."), false);
            }
        }

        /**
         * Called directly by CutscenePlayer.stop and stopAll, so the restore happens on the
         * caller's thread before they return.
         */
        public void stop() {
            if (isStopped)
                return;
            forceStop();
        }
    }
}
