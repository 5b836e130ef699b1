// Stand-in for the host: plays Minecraft's client and integrated server and Fabric Loader for the mod, from typed lines.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3872;
import net.minecraft.class_3916;
import net.minecraft.class_3935;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerPlayNetworkHandler;

public final class Main {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final class_310 client;
    private final MinecraftServer server;
    private final class_746 player;
    private final List<class_1297> dying = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // --gameDir is the option name Minecraft's launcher arguments use; --mods and
        // --vanilla-server exist only here.
        Path gameDir = Path.of(option(args, "--gameDir", "run"));
        Set<String> mods = new LinkedHashSet<>(Arrays.asList(option(args, "--mods", "").split(",")));
        mods.remove("");
        Main game = new Main(gameDir, mods, Arrays.asList(args).contains("--vanilla-server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Minecraft's Main opens a game window; this one runs typed lines until input ends or a
        // line asks to quit.
        while ((line = in.readLine()) != null && game.handle(line.stripLeading())) {
            System.out.flush();
        }
        game.quit();
    }

    private static String option(String[] args, String name, String fallback) {
        int at = Arrays.asList(args).indexOf(name);
        return at >= 0 && at + 1 < args.length ? args[at + 1] : fallback;
    }

    /** Loads the mods named by fabric.mod.json, runs their entrypoints and opens a singleplayer world. */
    public Main(Path gameDir, Set<String> otherMods, boolean vanillaServer) throws Exception {
        FabricLoader.setup(gameDir, otherMods);
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        mods.forEach(mod -> namespaces.add(mod.get("id").getAsString()));
        Language.load(namespaces);
        server = new MinecraftServer(!vanillaServer);
        client = new class_310(server);
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        if (server.hasMod()) {
            // This fires once at startup, and only when the server has the mod; in the game,
            // Fabric fires it each time a server's command manager is built.
            CommandRegistrationCallback.EVENT.invoker().register(class_2170.dispatcher(), server, class_2170.Environment.INTEGRATED);
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(ClientCommandManager.dispatcher(), client);
        client.method_1521();
        class_3222 host = new class_3222(server, "Player", true, 4);
        addPlayer(host);
        client.field_1687 = new class_638();
        player = new class_746("Player");
        player.setPos(0, 64, 0);
        client.field_1687.addEntity(player);
        client.field_1724 = player;
        class_634 connection = new class_634();
        client.connect(connection);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking.getSender(), client);
        System.out.println("[world] joined singleplayer world as Player");
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws Exception {
        List<Object> found = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                found.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return found;
    }

    private void addPlayer(class_3222 joined) {
        joined.setPos(0, 64, 0);
        server.world.addEntity(joined);
        server.method_3760().method_14571().add(joined);
    }

    /** Runs one typed line; false once the player quits. */
    public boolean handle(String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line);
        while (matcher.find()) words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        if (words.isEmpty() || line.startsWith("#")) return true;
        String verb = words.getFirst();
        try {
            if (line.startsWith("/")) command(line.substring(1).strip());
            else if (verb.equals("suggest")) suggest(line.substring(line.indexOf(' ') + 1));
            else if (!verb(verb, words.subList(1, words.size()))) return false;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("[error] " + e.getMessage());
        }
        client.runTasks();
        return true;
    }

    private boolean verb(String verb, List<String> a) throws Exception {
        switch (verb) {
            case "tick" -> tick(a.isEmpty() ? 1 : Integer.parseInt(a.getFirst()));
            case "spawn" -> spawn(a);
            case "health" -> living(a.get(0)).setHealth(Float.parseFloat(a.get(1)));
            case "data" -> data(entity(a.get(0)), Integer.parseInt(a.get(1)), a.get(2), a.get(3));
            case "kill" -> kill(entity(a.getFirst()));
            case "remove" -> client.field_1687.removeEntity(entity(a.getFirst()));
            case "tp" -> {
                double x = Double.parseDouble(a.get(0)), y = Double.parseDouble(a.get(1)), z = Double.parseDouble(a.get(2));
                player.setPos(x, y, z);
                server.host().setPos(x, y, z);
            }
            case "look" -> player.lookAt(a.size() == 1 ? center(entity(a.getFirst()))
                    : new class_243(Double.parseDouble(a.get(0)), Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2))));
            case "hold" -> player.equip(class_1304.field_6173, item(a.getFirst()));
            case "equip" -> player.equip(Arrays.stream(class_1304.values()).filter(s -> s.slotName.equals(a.get(0))).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown slot " + a.get(0))), item(a.get(1)));
            case "book" -> player.equip(class_1304.field_6173, new class_1799(class_7923.field_41178.method_10223(id("written_book")))
                    .set(class_9334.field_49606, new class_9302(new class_9262<>(a.get(0), Optional.empty()), a.get(1), 0,
                            a.subList(2, a.size()).stream().map(page -> new class_9262<class_2561>(class_2561.method_43470(page), Optional.empty())).toList(),
                            true)));
            case "effect" -> player.addEffect(new class_1293(class_7923.field_41174.method_55841(id(a.getFirst()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown effect " + a.getFirst()))));
            case "advancement" -> client.method_1562().method_2869().grant(id(a.getFirst()));
            case "weather" -> {
                for (var world : List.of(client.field_1687, server.world)) {
                    world.raining = !a.getFirst().equals("clear");
                    world.thundering = a.getFirst().equals("thunder");
                }
            }
            case "time" -> {
                client.field_1687.timeOfDay = Long.parseLong(a.getFirst());
                server.world.timeOfDay = client.field_1687.timeOfDay;
            }
            case "dimension" -> {
                client.field_1687.dimension = class_5321.of(class_7924.field_41223, id(a.getFirst()));
                server.world.dimension = client.field_1687.dimension;
            }
            case "biome" -> client.field_1687.setBiome(player.method_24515(), Optional.ofNullable(class_7923.BIOME.method_10223(id(a.getFirst())))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown biome " + a.getFirst())));
            case "structure" -> {
                double[] c = a.subList(1, 7).stream().mapToDouble(Double::parseDouble).toArray();
                server.world.placeStructure(Optional.ofNullable(class_7923.STRUCTURE.method_10223(id(a.getFirst())))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown structure " + a.getFirst())),
                        new class_238(Math.min(c[0], c[3]), Math.min(c[1], c[4]), Math.min(c[2], c[5]),
                                Math.max(c[0], c[3]) + 1, Math.max(c[1], c[4]) + 1, Math.max(c[2], c[5]) + 1));
            }
            case "sound" -> client.method_1483().playWorld(id(a.get(0)), Arrays.stream(class_3419.values())
                    .filter(c -> c.method_14840().equals(a.get(1))).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown category " + a.get(1))),
                    Double.parseDouble(a.get(2)), Double.parseDouble(a.get(3)), Double.parseDouble(a.get(4)));
            case "open" -> open(a.getFirst());
            case "key" -> key(Integer.parseInt(a.getFirst()), a.size() > 1 && a.get(1).equals("ctrl"));
            case "screen" -> {
                if (client.field_1755 == null) System.out.println("[screen] none");
                else client.field_1755.describe().forEach(text -> System.out.println("[screen] " + text));
            }
            case "click" -> screen().click(String.join(" ", a));
            case "type" -> screen().type(Integer.parseInt(a.getFirst()), String.join(" ", a.subList(1, a.size())));
            case "close" -> screen().method_25419();
            case "join" -> addPlayer(new class_3222(server, a.getFirst(), false, 0));
            case "op" -> server.host().permissionLevel = Integer.parseInt(a.getFirst());
            case "sounds" -> client.method_1483().describePlaying().forEach(text -> System.out.println("[sounds] " + text));
            case "quit" -> {
                return false;
            }
            default -> System.out.println("[error] unknown line: " + verb);
        }
        return true;
    }

    /** Client commands first, as Fabric does, else the server's, as the player. */
    private void command(String command) {
        if (ClientCommandManager.execute(command)) return;
        class_2170.execute(class_2168.of(server.host(), server), command);
        server.runTasks();
    }

    private void suggest(String typed) throws Exception {
        String input = typed.startsWith("/") ? typed.substring(1) : typed;
        List<String> found = new ArrayList<>();
        ClientCommandManager.dispatcher().getCompletionSuggestions(input, ClientCommandManager.source()).get().getList()
                .forEach(s -> found.add(s.getText()));
        if (server.hasMod()) {
            class_2170.dispatcher().getCompletionSuggestions(input, class_2168.of(server.host(), server)).get().getList()
                    .forEach(s -> found.add(s.getText()));
        }
        System.out.println("[suggest] " + String.join(" ", found));
    }

    /**
     * Time moves only when a tick line asks for it; the real game runs 20 ticks per second on its
     * own.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.runTasks();
            for (class_3222 joined : server.method_3760().method_14571()) joined.field_6012++;
            server.world.time++;
            server.world.timeOfDay++;
            if (server.hasMod()) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            client.runTasks();
            client.field_1687.time++;
            client.field_1687.timeOfDay++;
            for (class_1297 entity : client.field_1687.method_18112()) entity.field_6012++;
            dying.removeIf(entity -> {
                if (entity.field_6012 < 20) return false;
                client.field_1687.removeEntity(entity);
                return true;
            });
            client.field_1705.tick();
            client.method_1538().method_18669();
            client.method_1483().tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private void spawn(List<String> a) {
        class_1299<?> type = class_7923.field_41177.method_10223(id(a.getFirst()));
        if (type == null || type == class_1299.field_6097) throw new IllegalArgumentException("Can't spawn " + a.getFirst());
        class_1297 entity = type.create();
        entity.setPos(Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2)), Double.parseDouble(a.get(3)));
        if (a.size() > 4 && entity instanceof class_1309 living) living.setHealth(Float.parseFloat(a.get(4)));
        client.field_1687.addEntity(entity);
        System.out.println("[world] spawned " + a.getFirst() + " as " + entity.id);
    }

    private void kill(class_1297 entity) {
        if (entity instanceof class_1309 living) {
            living.setHealth(0);
            entity.field_6012 = 0;
            dying.add(entity);
        } else {
            client.field_1687.removeEntity(entity);
        }
    }

    private static <T> void data(class_1297 entity, int id, String type, String value) {
        @SuppressWarnings("unchecked")
        net.minecraft.class_2941<T> serializer = (net.minecraft.class_2941<T>) net.minecraft.class_2943.byName(type);
        entity.method_5841().set(id, serializer, serializer.parser().apply(value));
    }

    private void open(String what) {
        class_1799 stack = player.method_6047();
        class_9302 content = stack.method_57824(class_9334.field_49606);
        if (content == null) throw new IllegalArgumentException("Hold a written book first");
        client.method_1507(what.equals("lectern") ? new class_3935(new class_3916(stack))
                : new class_3872(new class_3872.class_3931(content.method_57525(client.method_33883()))));
    }

    private void key(int code, boolean control) {
        if (client.field_1755 == null) {
            class_304.press(code);
            return;
        }
        class_437.controlDown = control;
        // The scan code is always 0 here, unlike a real key event; 2 is GLFW's control-modifier
        // bit.
        client.field_1755.method_25404(code, 0, control ? 2 : 0);
        class_437.controlDown = false;
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalArgumentException("No screen is open");
        return client.field_1755;
    }

    public void quit() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        for (class_3222 joined : server.method_3760().method_14571()) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerPlayNetworkHandler(joined), server);
        }
        client.runTasks();
        System.out.println("[world] disconnected");
    }

    private class_1297 entity(String number) {
        int id = Integer.parseInt(number);
        for (class_1297 entity : client.field_1687.method_18112()) if (entity.id == id) return entity;
        throw new IllegalArgumentException("No entity " + number);
    }

    private class_1309 living(String number) {
        if (entity(number) instanceof class_1309 living) return living;
        throw new IllegalArgumentException("Entity " + number + " has no health");
    }

    private static class_243 center(class_1297 entity) {
        class_238 box = entity.method_5829();
        return new class_243((box.minX() + box.maxX()) / 2, (box.minY() + box.maxY()) / 2, (box.minZ() + box.maxZ()) / 2);
    }

    private static class_1799 item(String name) {
        var item = class_7923.field_41178.method_10223(id(name));
        if (item == null) throw new IllegalArgumentException("Unknown item " + name);
        return new class_1799(item);
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) throw new IllegalArgumentException("Invalid id " + text);
        return id;
    }
}
