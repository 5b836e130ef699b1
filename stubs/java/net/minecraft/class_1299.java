// Stand-in for Minecraft's entity type: size, whether it is living, how it is made.
package net.minecraft;

import java.util.function.Function;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = register("player", 0.6F, 1.8F, 20.0F, null);
    public static final class_1299<class_1309> field_6051 = register("zombie", 0.6F, 1.95F, 20.0F, class_1309::new);
    public static final class_1299<class_1309> field_6119 = register("wither", 0.9F, 3.5F, 300.0F, class_1309::new);
    public static final class_1299<class_1510> field_6116 = register("ender_dragon", 16.0F, 8.0F, 200.0F, class_1510::new);
    public static final class_1299<class_1297> field_6122 = register("arrow", 0.5F, 0.5F, 0.0F, class_1297::new);

    static {
        class_7923.field_41177.tag("c:bosses", field_6119, field_6116);
        class_7923.field_41177.tag("minecraft:undead", field_6051, field_6119);
    }

    final float width;
    final float height;
    /**
     * Max health sits on the type here; in Minecraft it comes from the entity's max-health
     * attribute.
     */
    final float maxHealth;
    private final Function<class_1299<T>, T> factory;

    public class_1299(float width, float height, float maxHealth, Function<class_1299<T>, T> factory) {
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.factory = factory;
    }

    private static <T extends class_1297> class_1299<T> register(String id, float width, float height, float maxHealth,
            Function<class_1299<T>, T> factory) {
        return class_7923.field_41177.register(id, new class_1299<>(width, height, maxHealth, factory));
    }

    public T create() {
        return factory.apply(this);
    }

    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.isIn(this, tag);
    }
}
