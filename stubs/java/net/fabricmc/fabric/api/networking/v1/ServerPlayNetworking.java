// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Whether the player's client runs the mod and registered a receiver for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player.hasModClient() && ClientPlayNetworking.accepts(type);
    }

    /** Encodes the payload; only a client with the mod gets it (decoded, to its receiver). */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().transmit(payload);
        if (player.hasModClient()) ClientPlayNetworking.receive(received);
    }

    /** Stand-in: whether the integrated server runs the mod and registered a receiver for the type. */
    public static boolean accepts(class_8710.class_9154<?> type) {
        MinecraftServer server = class_310.method_1551().server();
        return server != null && server.hasMod() && RECEIVERS.containsKey(type);
    }

    /** Stand-in: a payload from the local player's client reaches the server's receiver, if it accepts the type. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        if (!accepts(payload.method_56479())) return;
        // The receiver runs at once, inside the client's send, whereas Fabric runs server
        // receivers later on the server thread.
        MinecraftServer server = class_310.method_1551().server();
        ((PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479())).receive(payload, new Context(server, server.host()));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, class_3222 player) {
    }
}
