// Stand-in for Minecraft's entity: type, position, rotation, bounding box, synced data and pose.
package net.minecraft;

import java.util.Locale;
import java.util.UUID;

public class class_1297 {
    private static int nextId;
    public final int id = ++nextId;
    private final class_1299<?> type;
    private final UUID uuid = UUID.randomUUID();
    protected final class_2945 data = new class_2945();
    public class_1937 world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public int field_6012;
    public boolean invulnerable;
    protected float width;
    protected float height;
    private boolean removed;

    public class_1297(class_1299<?> type) {
        this.type = type;
        this.width = type.width;
        this.height = type.height;
        data.set(0, class_2943.field_13319, (byte) 0);
        data.set(6, class_2943.field_18238, class_4050.STANDING);
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5805() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_2561 method_5477() {
        // Builds the name from the type's id path ("ender_dragon" becomes "ender dragon", then
        // "Ender dragon"); Minecraft uses a custom name if set, else the type's translated name.
        String name = String.join(" ", class_7923.field_41177.method_10221(type).method_12832().split("_"));
        return class_2561.method_43470(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
    }

    public class_4050 method_18376() {
        return data.get(6);
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public class_2945 method_5841() {
        return data;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_1937 method_37908() {
        return world;
    }

    public boolean method_7325() {
        return false;
    }

    /** Whether a crosshair ray can hit it; plain entities can't. */
    public boolean method_5863() {
        return false;
    }

    protected float eyeHeight() {
        return height * 0.85F;
    }

    /**
     * This and the rotation below ignore tickDelta and use the current values; Minecraft
     * interpolates from the previous tick's position and rotation.
     */
    public class_243 method_5836(float tickDelta) {
        return new class_243(x, y + eyeHeight(), z);
    }

    public class_243 method_5828(float tickDelta) {
        double pitchRad = Math.toRadians(pitch), yawRad = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    /** Turns the view to a point, as the runner's look line asks. */
    public void lookAt(class_243 target) {
        class_243 eye = method_5836(1.0F);
        double dx = target.field_1352 - eye.field_1352, dy = target.field_1351 - eye.field_1351, dz = target.field_1350 - eye.field_1350;
        yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /** Block ray: the stand-in world has no blocks, so the ray always misses at its full length. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        return new class_239(class_239.class_240.field_1333, method_5836(tickDelta).method_1019(method_5828(tickDelta).method_1021(maxDistance)));
    }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }
}
