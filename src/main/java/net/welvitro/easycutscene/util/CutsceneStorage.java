/*
 * Keeps cutscene drafts in memory as named lists of camera points and moves them to and from JSON
 * files in a "cutscenes" folder under the directory the server returns from method_27050. Drafts
 * live in a static map shared by every caller. A draft is created, gets points added or edited by
 * list index, and is then saved, which writes the file and drops the draft. Each point holds a
 * position, a duration in ticks and at most one orientation: a yaw/pitch pair or a look-at target.
 * A second static map records which draft each player, keyed by UUID, is editing, and every file
 * name passes through one path helper that refuses names resolving outside the folder.
 */
package net.welvitro.easycutscene.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class CutsceneStorage {

    /**
     * Drafts keyed by cutscene name; the list order defines the indexes that every edit and remove
     * method works with.
     */
    private static final Map<String, List<CutscenePoint>> TEMP_CUTSCENES = new HashMap<>();
    /**
     * Maps a player's UUID to the name of the draft they are editing; nothing here checks that the
     * name is present in TEMP_CUTSCENES.
     */
    private static final Map<UUID, String> PLAYER_EDITING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Immutable point, so every edit builds a replacement. The boxed Float and Double fields use
     * null for "not set". Through the yaw/pitch and look-at constructors, a point never has both a
     * yaw/pitch pair and a look-at target, and its look-at coordinates are either all set or all
     * null.
     */
    public static class CutscenePoint {
        public final double x;
        public final double y;
        public final double z;
        public final int duration;
        public final Float yaw;
        public final Float pitch;
        public final Double lookAtX;
        public final Double lookAtY;
        public final Double lookAtZ;

        public CutscenePoint(double x, double y, double z, int duration, Float yaw, Float pitch) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.duration = duration;
            this.yaw = yaw;
            this.pitch = pitch;
            this.lookAtX = null;
            this.lookAtY = null;
            this.lookAtZ = null;
        }

        /**
         * Look-at variant: yaw and pitch stay null, so hasYawPitch() is false for these points.
         */
        public CutscenePoint(double x, double y, double z, int duration,
                             double lookAtX, double lookAtY, double lookAtZ) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.duration = duration;
            this.yaw = null;
            this.pitch = null;
            this.lookAtX = lookAtX;
            this.lookAtY = lookAtY;
            this.lookAtZ = lookAtZ;
        }

        /**
         * Point with no orientation at all; both hasYawPitch() and hasLookAt() return false.
         */
        public CutscenePoint(double x, double y, double z, int duration) {
            this(x, y, z, duration, null, null);
        }

        public CutscenePoint(class_243 pos, int duration) {
            this(pos.field_1352, pos.field_1351, pos.field_1350, duration);
        }

        public class_243 pos() {
            return new class_243(x, y, z);
        }

        /**
         * Returns null unless all three target coordinates are set, so callers must check
         * hasLookAt() or handle null.
         */
        public class_243 lookAtPos() {
            if (lookAtX != null && lookAtY != null && lookAtZ != null) {
                return new class_243(lookAtX, lookAtY, lookAtZ);
            }
            return null;
        }

        public boolean hasYawPitch() {
            return yaw != null && pitch != null;
        }

        public boolean hasLookAt() {
            return lookAtX != null && lookAtY != null && lookAtZ != null;
        }

        /**
         * Always writes x, y, z and duration. Orientation keys appear only when set, so a point
         * without orientation has exactly four keys, which fromJson reads back as the plain
         * constructor.
         */
        public JsonObject toJson() {
            JsonObject obj = new JsonObject();
            obj.addProperty("x", x);
            obj.addProperty("y", y);
            obj.addProperty("z", z);
            obj.addProperty("duration", duration);

            if (yaw != null && pitch != null) {
                obj.addProperty("yaw", yaw);
                obj.addProperty("pitch", pitch);
            }

            if (lookAtX != null && lookAtY != null && lookAtZ != null) {
                obj.addProperty("lookAtX", lookAtX);
                obj.addProperty("lookAtY", lookAtY);
                obj.addProperty("lookAtZ", lookAtZ);
            }

            return obj;
        }

        /**
         * A target wins over yaw/pitch when an object carries both. Because JsonObject.get returns
         * null for a missing key, an object lacking x, y, z or duration throws
         * NullPointerException here.
         */
        public static CutscenePoint fromJson(JsonObject obj) {
            double x = obj.get("x").getAsDouble();
            double y = obj.get("y").getAsDouble();
            double z = obj.get("z").getAsDouble();
            int duration = obj.get("duration").getAsInt();

            if (obj.has("lookAtX") && obj.has("lookAtY") && obj.has("lookAtZ")) {
                return new CutscenePoint(x, y, z, duration,
                        obj.get("lookAtX").getAsDouble(),
                        obj.get("lookAtY").getAsDouble(),
                        obj.get("lookAtZ").getAsDouble());
            }

            if (obj.has("yaw") && obj.has("pitch")) {
                return new CutscenePoint(x, y, z, duration,
                        obj.get("yaw").getAsFloat(),
                        obj.get("pitch").getAsFloat());
            }

            return new CutscenePoint(x, y, z, duration);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(String.format("[%.1f, %.1f, %.1f] (%d тиков)", x, y, z, duration));

            if (hasYawPitch()) {
                sb.append(String.format(" поворот: yaw=%.1f pitch=%.1f", yaw, pitch));
            }
            if (hasLookAt()) {
                sb.append(String.format(" смотрит на [%.1f, %.1f, %.1f]", lookAtX, lookAtY, lookAtZ));
            }

            return sb.toString();
        }
    }

    /**
     * Replaces any existing draft of the same name with an empty list, discarding its points.
     */
    public static void createCutscene(class_1657 player, String name) {
        TEMP_CUTSCENES.put(name, new ArrayList<>());
    }

    /**
     * Each block coordinate gets 0.5 added. For example, 10, 64, -3 becomes 10.5, 64.5, -2.5.
     * Returns false only when no draft has this name; duration is stored as given.
     */
    public static boolean addPoint(String name, class_2338 pos, int duration) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null) {
            double x = pos.method_10263() + 0.5;
            double y = pos.method_10264() + 0.5;
            double z = pos.method_10260() + 0.5;
            points.add(new CutscenePoint(x, y, z, duration));
            return true;
        }
        return false;
    }

    /**
     * Same 0.5 offset as addPoint; yaw and pitch are stored exactly as given.
     */
    public static boolean addPointWithYawPitch(String name, class_2338 pos, int duration, float yaw, float pitch) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null) {
            double x = pos.method_10263() + 0.5;
            double y = pos.method_10264() + 0.5;
            double z = pos.method_10260() + 0.5;
            points.add(new CutscenePoint(x, y, z, duration, yaw, pitch));
            return true;
        }
        return false;
    }

    /**
     * Both the camera position and the look-at block get the 0.5 offset, so the target is the
     * centre of that block.
     */
    public static boolean addPointWithLookAt(String name, class_2338 pos, int duration, class_2338 lookAt) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null) {
            double x = pos.method_10263() + 0.5;
            double y = pos.method_10264() + 0.5;
            double z = pos.method_10260() + 0.5;

            double lookAtX = lookAt.method_10263() + 0.5;
            double lookAtY = lookAt.method_10264() + 0.5;
            double lookAtZ = lookAt.method_10260() + 0.5;

            points.add(new CutscenePoint(x, y, z, duration, lookAtX, lookAtY, lookAtZ));
            return true;
        }
        return false;
    }

    /**
     * Returns the stored list itself, or null when no draft has this name; changes to it change
     * the draft.
     */
    public static List<CutscenePoint> getPoints(String name) {
        return TEMP_CUTSCENES.get(name);
    }

    /**
     * Returns the live map, so callers that modify it alter every draft.
     */
    public static Map<String, List<CutscenePoint>> getTempCutscenes() {
        return TEMP_CUTSCENES;
    }

    public static boolean hasCutscene(String name) {
        return TEMP_CUTSCENES.containsKey(name);
    }

    /**
     * Valid indexes are 0 to size-1; anything else, or an unknown name, returns false and changes
     * nothing. The new position and duration replace the old ones, and whichever orientation the
     * old point had is copied over.
     */
    public static boolean editPoint(String name, int index, class_2338 pos, int duration) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutscenePoint old = points.get(index);
            double x = pos.method_10263() + 0.5;
            double y = pos.method_10264() + 0.5;
            double z = pos.method_10260() + 0.5;

            CutscenePoint newPoint;
            if (old.hasYawPitch()) {
                newPoint = new CutscenePoint(x, y, z, duration, old.yaw, old.pitch);
            } else if (old.hasLookAt()) {
                newPoint = new CutscenePoint(x, y, z, duration, old.lookAtX, old.lookAtY, old.lookAtZ);
            } else {
                newPoint = new CutscenePoint(x, y, z, duration);
            }

            points.set(index, newPoint);
            return true;
        }
        return false;
    }

    /**
     * Keeps position and orientation and swaps only the duration.
     */
    public static boolean editPointDuration(String name, int index, int duration) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutscenePoint old = points.get(index);

            CutscenePoint newPoint;
            if (old.hasYawPitch()) {
                newPoint = new CutscenePoint(old.x, old.y, old.z, duration, old.yaw, old.pitch);
            } else if (old.hasLookAt()) {
                newPoint = new CutscenePoint(old.x, old.y, old.z, duration, old.lookAtX, old.lookAtY, old.lookAtZ);
            } else {
                newPoint = new CutscenePoint(old.x, old.y, old.z, duration);
            }

            points.set(index, newPoint);
            return true;
        }
        return false;
    }

    /**
     * Keeps duration and orientation and moves the point to the offset centre of the given block.
     */
    public static boolean editPointPos(String name, int index, class_2338 pos) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutscenePoint old = points.get(index);
            double x = pos.method_10263() + 0.5;
            double y = pos.method_10264() + 0.5;
            double z = pos.method_10260() + 0.5;

            CutscenePoint newPoint;
            if (old.hasYawPitch()) {
                newPoint = new CutscenePoint(x, y, z, old.duration, old.yaw, old.pitch);
            } else if (old.hasLookAt()) {
                newPoint = new CutscenePoint(x, y, z, old.duration, old.lookAtX, old.lookAtY, old.lookAtZ);
            } else {
                newPoint = new CutscenePoint(x, y, z, old.duration);
            }

            points.set(index, newPoint);
            return true;
        }
        return false;
    }

    /**
     * With both yaw and pitch non-null the point gets that rotation and loses any look-at target.
     * If either is null, the point loses every orientation and becomes a plain point.
     */
    public static boolean setPointYawPitch(String name, int index, Float yaw, Float pitch) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutscenePoint old = points.get(index);
            CutscenePoint newPoint;

            if (yaw != null && pitch != null) {
                newPoint = new CutscenePoint(old.x, old.y, old.z, old.duration, yaw, pitch);
            } else {
                newPoint = new CutscenePoint(old.x, old.y, old.z, old.duration);
            }

            points.set(index, newPoint);
            return true;
        }
        return false;
    }

    /**
     * Replaces any yaw/pitch with the offset target block; position and duration are kept.
     */
    public static boolean setPointLookAt(String name, int index, class_2338 lookAt) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            CutscenePoint old = points.get(index);

            double lookAtX = lookAt.method_10263() + 0.5;
            double lookAtY = lookAt.method_10264() + 0.5;
            double lookAtZ = lookAt.method_10260() + 0.5;

            CutscenePoint newPoint = new CutscenePoint(old.x, old.y, old.z, old.duration, lookAtX, lookAtY, lookAtZ);
            points.set(index, newPoint);
            return true;
        }
        return false;
    }

    /**
     * Removal shifts every later point down one place. Removing index 1 from three points leaves
     * the old index 2 at index 1.
     */
    public static boolean removePoint(String name, int index) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        if (points != null && index >= 0 && index < points.size()) {
            points.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Passing null removes the player's entry instead of storing null.
     */
    public static void setCurrentEditingCutscene(class_1657 player, String cutsceneName) {
        if (cutsceneName == null) {
            PLAYER_EDITING.remove(player.method_5667());
        } else {
            PLAYER_EDITING.put(player.method_5667(), cutsceneName);
        }
    }

    public static String getCurrentEditingCutscene(class_1657 player) {
        return PLAYER_EDITING.get(player.method_5667());
    }

    /**
     * Resolves the "cutscenes" subfolder; the folder is created only by saveToFile.
     */
    private static Path getCutsceneDir(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve("cutscenes");
    }

    /**
     * Builds "<name>.json" inside the folder and normalizes it, returning null when the result is
     * not inside the folder or equals the folder. For example, "../other" resolves to other.json
     * beside the folder, fails startsWith, and gives null, so every caller treats that name as
     * absent.
     */
    private static Path getCutsceneFile(MinecraftServer server, String name) {
        Path dir = getCutsceneDir(server).normalize();
        Path file = dir.resolve(name + ".json").normalize();
        if (!file.startsWith(dir) || file.equals(dir)) {
            return null;
        }
        return file;
    }

    /**
     * Fails without writing when the draft is missing or has no points. The file is written before
     * the draft is removed, so an IOException leaves the draft intact. Files.writeString creates
     * or truncates the file, so saving over an existing saved cutscene replaces it.
     */
    public static boolean saveToFile(MinecraftServer server, String cutsceneName) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(cutsceneName);
        if (points == null || points.isEmpty()) {
            return false;
        }

        try {
            Path file = getCutsceneFile(server, cutsceneName);
            if (file == null) {
                return false;
            }
            Path dir = getCutsceneDir(server);
            Files.createDirectories(dir);

            JsonObject root = new JsonObject();
            root.addProperty("name", cutsceneName);
            root.addProperty("version", 2);
            // Milliseconds since the epoch at save time; loadFromFile reads only "name" and
            // "points", so this, "version" and "points_count" are informational.
            root.addProperty("created", System.currentTimeMillis());
            root.addProperty("points_count", points.size());

            JsonArray pointsArray = new JsonArray();
            for (CutscenePoint point : points) {
                pointsArray.add(point.toJson());
            }
            root.add("points", pointsArray);

            Files.writeString(file, GSON.toJson(root));

            TEMP_CUTSCENES.remove(cutsceneName);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null for a refused name, a missing file or an IOException. The entry key is the
     * "name" stored inside the file, which can differ from expectedName if the file was renamed.
     */
    public static Map.Entry<String, List<CutscenePoint>> loadFromFile(MinecraftServer server, String expectedName) {
        try {
            Path file = getCutsceneFile(server, expectedName);
            if (file == null || !Files.exists(file)) {
                return null;
            }

            String content = Files.readString(file);
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();

            String name = root.get("name").getAsString();
            JsonArray pointsArray = root.getAsJsonArray("points");

            List<CutscenePoint> points = new ArrayList<>();
            // Points are rebuilt in file order, which restores the same indexes the draft had when
            // saved.
            for (JsonElement elem : pointsArray) {
                points.add(CutscenePoint.fromJson(elem.getAsJsonObject()));
            }

            return new AbstractMap.SimpleEntry<>(name, points);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists only saved files, not drafts. Each name is the file name with ".json" removed, and any
     * .json file in the folder is included without reading its content.
     */
    public static List<String> listCutscenes(MinecraftServer server) {
        try {
            Path dir = getCutsceneDir(server);
            if (!Files.exists(dir)) {
                return Collections.emptyList();
            }

            // Files.list holds the directory open, so the try-with-resources closes the stream
            // once collect finishes.
            try (Stream<Path> files = Files.list(dir)) {
                return files
                        .filter(path -> path.toString().endsWith(".json"))
                        .map(path -> path.getFileName().toString().replace(".json", ""))
                        .collect(Collectors.toList());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * Deletes only the saved file; a draft with the same name stays in TEMP_CUTSCENES.
     */
    public static boolean deleteCutscene(MinecraftServer server, String name) {
        try {
            Path file = getCutsceneFile(server, name);
            if (file == null || !Files.exists(file)) {
                return false;
            }
            Files.delete(file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True if either a draft or a saved file has this name; drafts are checked first and need no
     * disk access.
     */
    public static boolean cutsceneExists(MinecraftServer server, String name) {
        if (TEMP_CUTSCENES.containsKey(name)) {
            return true;
        }
        Path file = getCutsceneFile(server, name);
        return file != null && Files.exists(file);
    }

    /**
     * A draft hides a saved file of the same name, so the report shows the version being edited.
     * Returns null when neither a draft nor a readable file has the name. The lines use §
     * formatting codes for colour.
     */
    public static String getCutsceneInfo(MinecraftServer server, String name) {
        List<CutscenePoint> points = TEMP_CUTSCENES.get(name);
        boolean isTemp = true;

        if (points == null) {
            var data = loadFromFile(server, name);
            if (data != null) {
                points = data.getValue();
                isTemp = false;
            }
        }

        if (points == null) {
            return null;
        }

        StringBuilder info = new StringBuilder();
        info.append("§6=== Катсцена '").append(name).append("' ===\n");
        info.append("§eТип: ").append(isTemp ? "§a(редактируется)" : "§b(сохранена)").append("\n");
        info.append("§eВсего точек: §f").append(points.size()).append("\n");

        // Sums durations over all points. For example, points of 40 and 60 ticks give 100,
        // reported as 5.0 seconds.
        double totalDuration = 0;
        for (int i = 0; i < points.size(); i++) {
            CutscenePoint p = points.get(i);
            totalDuration += p.duration;
            info.append(String.format("  §a#%d: §f[%.1f, %.1f, %.1f] §7длит: §e%d тиков",
                    i, p.x, p.y, p.z, p.duration));

            if (p.hasYawPitch()) {
                info.append(String.format(" §7поворот: yaw=§b%.1f§7 pitch=§b%.1f", p.yaw, p.pitch));
            }

            if (p.hasLookAt()) {
                info.append(String.format(" §7смотрит на §a[%.1f, %.1f, %.1f]", p.lookAtX, p.lookAtY, p.lookAtZ));
            }

            info.append("\n");
        }

        // durations are in ticks, 20 ticks per second
        info.append(String.format("§eОбщая длительность: §f%.1f сек", totalDuration / 20.0));

        return info.toString();
    }

    /**
     * Drops every draft for every player; PLAYER_EDITING entries are left and may then name drafts
     * that no longer exist.
     */
    public static void clearTempCutscenes() {
        TEMP_CUTSCENES.clear();
    }

    /**
     * Clears every player's editing selection without touching the drafts themselves.
     */
    public static void clearPlayerEditing() {
        PLAYER_EDITING.clear();
    }
}
