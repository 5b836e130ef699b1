// Stand-in for Minecraft's projectile helpers: the entity ray test.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /** The closest entity in the box, passing the filter, whose box the segment min..max enters within maxDistance (squared). */
    public static class_3966 method_18075(class_1297 from, class_243 min, class_243 max, class_238 box,
            Predicate<class_1297> filter, double maxDistance) {
        class_3966 best = null;
        double bestDistance = maxDistance;
        for (class_1297 entity : from.world.getOtherEntities(from, box, filter)) {
            class_238 bounds = entity.method_5829();
            Optional<class_243> hit = bounds.contains(min) ? Optional.of(min) : bounds.raycast(min, max);
            if (hit.isPresent() && min.method_1025(hit.get()) < bestDistance) {
                best = new class_3966(entity, hit.get());
                bestDistance = min.method_1025(hit.get());
            }
        }
        return best;
    }
}
