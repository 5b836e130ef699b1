// Stand-in for Minecraft's MusicTracker: starts the game music now and then while none plays.
package net.minecraft;

import javax.annotation.Nullable;

public class class_1142 {
    private static final class_2960 GAME_MUSIC = class_2960.method_60655("minecraft", "music.game");
    private final class_310 client;
    private final class_5819 random = class_5819.method_43047();
    @Nullable
    private class_1113 current;
    private int countdown = 100 + random.method_43048(200);

    public class_1142(class_310 client) {
        this.client = client;
    }

    public void method_18669() {
        if (current != null && !client.method_1483().method_4877(current)) {
            current = null;
            countdown = 200 + random.method_43048(400);
        }
        if (current == null && countdown-- <= 0) {
            // Always the game music with fixed delays here; Minecraft takes the music, and its
            // delays, from the client's current situation.
            current = class_1144.sound(GAME_MUSIC, class_3419.field_15253, false, 0, 0, 0);
            client.method_1483().method_4873(current);
        }
    }

    public void method_4859() {
        if (current != null) {
            client.method_1483().method_4870(current);
            current = null;
        }
        countdown = 200 + random.method_43048(400);
    }
}
