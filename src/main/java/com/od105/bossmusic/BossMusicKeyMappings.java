/*
 * Declares the open-studio key binding with its translation key, default key code and category,
 * hands it to a caller-supplied registrar, and polls it through consumeOpenStudio.
 */
package com.od105.bossmusic;

import java.util.function.Consumer;

import net.minecraft.class_304;

public final class BossMusicKeyMappings {
    private static final class_304 OPEN_STUDIO = new class_304(
            "key.bossmusic.open_studio", 297, "key.categories.bossmusic");

    private BossMusicKeyMappings() {
    }

    public static void register(Consumer<class_304> register) {
        register.accept(OPEN_STUDIO);
    }

    public static boolean consumeOpenStudio() {
        return OPEN_STUDIO.method_1436();
    }
}
