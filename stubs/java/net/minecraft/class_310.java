// Stand-in for Minecraft's client: the local player, world, screen, HUD, sound engine, music, packs and queued tasks.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.MinecraftServer;

public final class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    private final class_1144 sounds = new class_1144();
    private final class_1142 music = new class_1142(this);
    private final class_3283 packs = new class_3283();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final MinecraftServer server;
    private class_634 connection;

    public class_310(MinecraftServer server) {
        this.server = server;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public class_1142 method_1538() {
        return music;
    }

    public class_3283 method_1520() {
        return packs;
    }

    /**
     * Reloads only the sounds, at once, and returns an already finished future, unlike Minecraft's
     * full background resource reload.
     */
    public CompletableFuture<Void> method_1521() {
        sounds.reload(packs);
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Screens get a fixed 427 by 240 size here, not one taken from the window.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 427, 240);
        System.out.println("[screen] " + (screen == null ? "closed" : "open " + screen.getClass().getSimpleName()));
    }

    public boolean method_33883() {
        return false;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public class_634 method_1562() {
        return connection;
    }

    public void connect(class_634 connection) {
        this.connection = connection;
    }

    /**
     * Always the local player here, not whatever entity the camera follows.
     */
    public class_1297 method_1560() {
        return field_1724;
    }
}
