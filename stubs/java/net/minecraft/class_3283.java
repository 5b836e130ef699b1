// Stand-in for Minecraft's ResourcePackManager: discovers the client's packs (a built-in vanilla pack here).
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class class_3283 {
    /**
     * Only a built-in pack named vanilla is ever discovered in this stub, unlike Minecraft, whose
     * manager gathers its packs from its providers, such as the resource pack folder.
     */
    public Map<String, class_3288> method_29212() {
        Map<String, class_3288> packs = new TreeMap<>();
        class_3288 vanilla = class_3288.method_45275(
                new class_9224("vanilla", class_2561.method_43470("Default"), class_5352.field_25348, Optional.empty()),
                new class_3288.class_7680() {
                    public class_3262 method_52424(class_9224 info) { return new VanillaPack(info); }
                    public class_3262 method_52425(class_9224 info, class_3288.class_7679 metadata) { return new VanillaPack(info); }
                }, class_3264.field_14188, new class_9225(true, class_3288.class_3289.field_14281, true));
        if (vanilla != null) packs.put(vanilla.method_14463(), vanilla);
        return packs;
    }

    /** The packs in use, in load order (bottom first, later ones override): the required ones. */
    List<class_3288> enabledPacks() {
        List<class_3288> enabled = new ArrayList<>();
        for (class_3288 pack : new TreeMap<>(method_29212()).values()) {
            if (!pack.position().required()) continue;
            if (pack.position().position() == class_3288.class_3289.field_14280) enabled.add(pack);
            else enabled.add(0, pack);
        }
        return enabled;
    }

    /** Vanilla's sounds: built-in events of fixed length, served as silent Ogg Vorbis files. */
    private static final class VanillaPack extends class_3255 {
        /**
         * Only three sound events exist in this stub, each playing silence for the given seconds,
         * unlike Minecraft's vanilla pack, which ships recorded audio for every event in its
         * sounds.json.
         */
        private static final Map<String, Integer> SECONDS = Map.of("music.game", 6, "music_disc.cat", 8, "entity.zombie.ambient", 1);

        VanillaPack(class_9224 info) {
            super(info);
        }

        @Override
        public class_7367<InputStream> method_14410(String... path) {
            // The root holds only pack.mcmeta in this stub, while Minecraft's vanilla pack also
            // has its pack.png icon there.
            return path.length == 1 && path[0].equals("pack.mcmeta")
                    ? bytes("{\"pack\":{\"pack_format\":34,\"description\":\"The default look and feel of Minecraft\"}}".getBytes(StandardCharsets.UTF_8))
                    : null;
        }

        @Override
        public class_7367<InputStream> method_14405(class_3264 type, class_2960 id) {
            if (type != class_3264.field_14188 || !id.method_12836().equals("minecraft")) return null;
            String path = id.method_12832();
            if (path.equals("sounds.json")) {
                StringBuilder json = new StringBuilder();
                SECONDS.keySet().forEach(event -> json.append(json.isEmpty() ? "{" : ",")
                        .append("\"%s\":{\"sounds\":[\"minecraft:builtin/%s\"]}".formatted(event, event)));
                return bytes(json.append('}').toString().getBytes(StandardCharsets.UTF_8));
            }
            Integer seconds = path.startsWith("sounds/builtin/") && path.endsWith(".ogg")
                    ? SECONDS.get(path.substring(15, path.length() - 4)) : null;
            return seconds == null ? null : bytes(silentOgg(seconds));
        }

        @Override
        public void method_14408(class_3264 type, String namespace, String prefix, class_3262.class_7664 consumer) {
            if (type != class_3264.field_14188 || !namespace.equals("minecraft") || !"sounds/builtin/".startsWith(prefix)) return;
            SECONDS.forEach((event, seconds) -> consumer.accept(
                    class_2960.method_60655("minecraft", "sounds/builtin/" + event + ".ogg"), bytes(silentOgg(seconds))));
        }

        @Override
        public Set<String> method_14406(class_3264 type) {
            return type == class_3264.field_14188 ? Set.of("minecraft") : Set.of();
        }

        @Override
        public void close() {
        }

        private static class_7367<InputStream> bytes(byte[] data) {
            return () -> new ByteArrayInputStream(data);
        }

        // Two Ogg pages: the Vorbis identification header (mono, 44100 Hz), then an end page whose
        // granule position is the number of samples. No audio packets, checksums left at zero.
        private static byte[] silentOgg(int seconds) {
            ByteBuffer id = ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN);
            id.put((byte) 1).put("vorbis".getBytes(StandardCharsets.US_ASCII)).putInt(0).put((byte) 1).putInt(44100)
                    .putInt(0).putInt(0).putInt(0).put((byte) 0xB8).put((byte) 1);
            ByteBuffer ogg = ByteBuffer.allocate(2 * 28 + 30).order(ByteOrder.LITTLE_ENDIAN);
            page(ogg, 2, 0, 0, id.array());
            page(ogg, 4, 44100L * seconds, 1, new byte[0]);
            return ogg.array();
        }

        private static void page(ByteBuffer out, int flags, long granule, int sequence, byte[] packet) {
            out.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) flags).putLong(granule)
                    .putInt(1).putInt(sequence).putInt(0).put((byte) 1).put((byte) packet.length).put(packet);
        }
    }
}
