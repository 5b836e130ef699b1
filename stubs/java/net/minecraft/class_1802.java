// Stand-in for Minecraft's item list (a few items).
package net.minecraft;

/**
 * Only a few items are registered, and the sword tag is filled in code here rather than loaded
 * from data packs.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.register("air", new class_1792());
    public static final class_1792 field_8360 = class_7923.field_41178.register("written_book", new class_1792());
    public static final class_1792 field_8802 = class_7923.field_41178.register("diamond_sword", new class_1792());
    public static final class_1792 field_22022 = class_7923.field_41178.register("netherite_sword", new class_1792());
    public static final class_1792 field_8255 = class_7923.field_41178.register("shield", new class_1792());
    public static final class_1792 field_8805 = class_7923.field_41178.register("diamond_helmet", new class_1792());
    public static final class_1792 field_8288 = class_7923.field_41178.register("totem_of_undying", new class_1792());

    static {
        class_7923.field_41178.tag("minecraft:swords", field_8802, field_22022);
    }

    private class_1802() {
    }
}
