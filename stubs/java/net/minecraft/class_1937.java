// Stand-in for Minecraft's world: dimension, game and day time, weather and entities (there are no blocks).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public class_5321<class_1937> dimension = class_5321.of(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public long time;
    public long timeOfDay;
    public boolean raining;
    public boolean thundering;
    protected final List<class_1297> entities = new ArrayList<>();

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8546() {
        return thundering;
    }

    /**
     * Flags only, not the rain gradient Minecraft compares against 0.2.
     */
    public boolean method_8419() {
        return raining || thundering;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    public void addEntity(class_1297 entity) {
        entity.world = this;
        entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entity.remove();
        entities.remove(entity);
    }

    /** Entities (and parts of multipart ones) other than the given one, touching the box and passing the filter. */
    public List<class_1297> getOtherEntities(class_1297 except, class_238 box, Predicate<class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            List<class_1297> pieces = new ArrayList<>(List.of(entity));
            if (entity instanceof class_1510 dragon) pieces.addAll(dragon.parts);
            pieces.stream().filter(piece -> piece != except && piece.method_5829().intersects(box) && filter.test(piece)).forEach(found::add);
        }
        return found;
    }
}
