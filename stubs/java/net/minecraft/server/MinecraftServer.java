// Stand-in for Minecraft's integrated server: one world, its players and queued tasks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class MinecraftServer {
    public final class_3218 world = new class_3218();
    private final boolean hasMod;
    private final PlayerList players = new PlayerList(new ArrayList<>());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(boolean hasMod) {
        this.hasMod = hasMod;
    }

    /** False when the server runs without the mod (--vanilla-server). */
    public boolean hasMod() {
        return hasMod;
    }

    public PlayerList method_3760() {
        return players;
    }

    public class_3222 host() {
        return players.method_14571().getFirst();
    }

    /**
     * Always queued until runTasks; Minecraft runs it at once on the server thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** The server's player list. */
    public record PlayerList(List<class_3222> method_14571) {
    }
}
