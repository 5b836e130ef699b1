// Stand-in for Minecraft's server-side player.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public final class class_3222 extends class_1657 {
    public final MinecraftServer server;
    private final boolean modClient;
    public int permissionLevel;

    public class_3222(MinecraftServer server, String name, boolean modClient, int permissionLevel) {
        super(name);
        this.server = server;
        this.modClient = modClient;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasModClient() {
        return modClient;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((this == server.host() ? "[chat] " : "[chat " + name + "] ") + class_2561.describe(message));
    }
}
