// Stand-in for Minecraft's SoundManager/SoundSystem: plays sounds from the loaded packs' sounds.json, for as long as their Ogg files last.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import org.slf4j.Logger;

public class class_1144 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<class_1145> listeners = new ArrayList<>();
    private final List<class_3262> packs = new ArrayList<>();
    private final Map<class_2960, class_1146> events = new HashMap<>();
    private final Map<class_1113, int[]> playing = new LinkedHashMap<>(); // {elapsed ticks, length ticks}
    private final Map<class_1113, Integer> restarts = new LinkedHashMap<>(); // repeat delay over at this tick
    private int ticks;

    public void reload(class_3283 repository) {
        method_4875(null, null);
        packs.forEach(class_3262::close);
        packs.clear();
        events.clear();
        Set<class_2960> files = new HashSet<>();
        for (class_3288 profile : repository.enabledPacks()) {
            class_3262 pack = profile.open();
            packs.add(pack);
            int count = 0;
            for (String namespace : pack.method_14406(class_3264.field_14188)) {
                pack.method_14408(class_3264.field_14188, namespace, "sounds", (id, in) -> {
                    if (id.method_12832().endsWith(".ogg")) files.add(id);
                });
                class_7367<InputStream> json = pack.method_14405(class_3264.field_14188, class_2960.method_60655(namespace, "sounds.json"));
                if (json != null) count += readSounds(profile.method_14463(), namespace, json);
            }
            LOGGER.info("Pack {} ({}, \"{}\"): {} sound events", profile.method_14463(),
                    pack.method_56926().title().getString(), profile.metadata().description(), count);
        }
        for (class_1146 event : events.values()) {
            event.sounds.removeIf(name -> {
                boolean missing = !files.contains(file(name));
                if (missing) LOGGER.warn("File {} does not exist, cannot add it to event {}", file(name), event.id);
                return missing;
            });
        }
    }

    private int readSounds(String pack, String namespace, class_7367<InputStream> json) {
        int count = 0;
        try (Reader reader = new InputStreamReader(json.get(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                class_2960 id = class_2960.method_43902(namespace, entry.getKey());
                JsonObject definition = entry.getValue().getAsJsonObject();
                if (id == null) {
                    LOGGER.warn("Invalid sound event {}:{} in pack {}", namespace, entry.getKey(), pack);
                    continue;
                }
                class_1146 event = events.computeIfAbsent(id, class_1146::new);
                if (definition.has("replace") && definition.get("replace").getAsBoolean()) event.sounds.clear();
                if (definition.has("sounds")) {
                    for (JsonElement sound : definition.getAsJsonArray("sounds")) {
                        // Only the name is read; Minecraft also honours each entry's weight,
                        // volume and pitch, and entries of type "event" that point to other
                        // events.
                        String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                        class_2960 parsed = class_2960.method_12829(name);
                        if (parsed != null) event.sounds.add(parsed);
                        else LOGGER.warn("Invalid sound name {} in event {}", name, id);
                    }
                }
                count++;
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Invalid {}:sounds.json in pack {}: {}", namespace, pack, e.toString());
        }
        return count;
    }

    private static class_2960 file(class_2960 name) {
        return class_2960.method_60655(name.method_12836(), "sounds/" + name.method_12832() + ".ogg");
    }

    public void method_4873(class_1113 sound) {
        class_2960 id = sound.method_4775();
        class_1146 event = events.get(id);
        restarts.remove(sound);
        String refused = null;
        int length = 0;
        if (event == null) refused = "unknown sound event";
        else if (event.sounds.isEmpty()) refused = "sound event without sounds";
        else if (sound.volume() <= 0.0F && !sound.method_4785()) refused = "volume is zero";
        else {
            class_2960 file = file(event.sounds.get(sound.random().method_43048(event.sounds.size())));
            String where = class_3264.field_14188.directory + "/" + file.method_12836() + "/" + file.method_12832();
            class_7367<InputStream> supplier = null;
            for (int i = packs.size() - 1; i >= 0 && supplier == null; i--) supplier = packs.get(i).method_14405(class_3264.field_14188, file);
            if (supplier == null) refused = "file " + where + " is missing";
            else {
                try (InputStream in = supplier.get()) {
                    // The sound ends after the file's length rounded up to whole ticks, at least 1
                    // (2.01 s gives ceil(40.2) = 41 ticks); Minecraft ends it when its audio
                    // source stops.
                    length = Math.max(1, (int) Math.ceil(oggSeconds(in) * 20));
                } catch (IOException | RuntimeException e) {
                    refused = "file " + where + " is unreadable (" + e.getMessage() + ")";
                }
            }
        }
        if (refused != null) {
            System.out.println("[sound] " + id + " not played: " + refused);
            return;
        }
        // The 16 blocks are fixed here; Minecraft multiplies by the chosen sound's attenuation
        // distance from sounds.json, which is 16 unless set.
        float range = sound.relative() || sound.attenuation() == class_1113.class_1114.field_5478
                ? Float.POSITIVE_INFINITY : Math.max(sound.volume(), 1.0F) * 16.0F;
        playing.put(sound, new int[] {0, length});
        // Only prints; Minecraft plays the audio through its sound engine.
        System.out.println("[sound] play " + id + " " + sound.method_4774().method_14840() + " vol=" + volume(sound));
        for (class_1145 listener : List.copyOf(listeners)) listener.method_4884(sound, event, range);
    }

    /** Length in seconds of an Ogg Vorbis stream: the last page's granule position over the identification header's sample rate. */
    static double oggSeconds(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        byte[] header = new byte[27];
        long rate = 0;
        long granule = -1;
        int serial = 0;
        int read;
        while ((read = in.readNBytes(header, 0, 27)) > 0) {
            ByteBuffer page = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (read < 27 || page.getInt(0) != 0x5367674F) throw new IOException("not an Ogg file");
            int size = 0;
            for (byte segment : in.readNBytes(header[26] & 0xFF)) size += segment & 0xFF;
            if (rate == 0) {
                byte[] packet = in.readNBytes(size);
                if (packet.length >= 16 && packet[0] == 1 && new String(packet, 1, 6, StandardCharsets.US_ASCII).equals("vorbis")) {
                    rate = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt(12) & 0xFFFFFFFFL;
                    serial = page.getInt(14);
                    if (rate == 0) throw new IOException("sample rate 0");
                }
            } else {
                in.skipNBytes(size);
                if (page.getInt(14) == serial && page.getLong(6) != -1) granule = page.getLong(6);
            }
        }
        if (rate == 0) throw new IOException("no Vorbis stream");
        return Math.max(0, granule) / (double) rate;
    }

    public void method_4870(class_1113 sound) {
        restarts.remove(sound);
        if (playing.remove(sound) != null) System.out.println("[sound] stop " + sound.method_4775() + " " + sound.method_4774().method_14840() + " (stopped)");
    }

    public void method_4875(@Nullable class_2960 id, @Nullable class_3419 category) {
        List<class_1113> all = new ArrayList<>(restarts.keySet());
        all.addAll(playing.keySet());
        for (class_1113 sound : all) {
            if ((id == null || id.equals(sound.method_4775())) && (category == null || category == sound.method_4774())) method_4870(sound);
        }
    }

    public boolean method_4877(class_1113 sound) {
        return playing.containsKey(sound);
    }

    public void method_4878(class_1145 listener) {
        listeners.add(listener);
    }

    public void tick() {
        ticks++;
        for (Map.Entry<class_1113, int[]> entry : List.copyOf(playing.entrySet())) {
            class_1113 sound = entry.getKey();
            int[] time = entry.getValue();
            if (playing.get(sound) != time) continue;
            if (sound instanceof class_1117 tickable) {
                tickable.method_16896();
                if (tickable.method_4793()) {
                    end(sound, "done");
                    continue;
                }
            }
            if (++time[0] < time[1]) continue;
            if (!sound.repeats()) end(sound, "ended");
            else if (sound.repeatDelay() <= 0) time[0] = 0;
            else {
                end(sound, "ended, repeats in " + sound.repeatDelay() + " ticks");
                restarts.put(sound, ticks + sound.repeatDelay());
            }
        }
        for (Map.Entry<class_1113, Integer> entry : List.copyOf(restarts.entrySet())) {
            if (ticks < entry.getValue() || !entry.getValue().equals(restarts.get(entry.getKey()))) continue;
            if (entry.getKey() instanceof class_1117 tickable) tickable.method_16896();
            method_4873(entry.getKey());
        }
    }

    private void end(class_1113 sound, String why) {
        playing.remove(sound);
        System.out.println("[sound] stop " + sound.method_4775() + " " + sound.method_4774().method_14840() + " (" + why + ")");
    }

    public List<String> describePlaying() {
        List<String> lines = new ArrayList<>();
        playing.forEach((sound, time) -> lines.add(String.format(Locale.ROOT, "%s %s vol=%s %.1f/%.1f s%s", sound.method_4775(), sound.method_4774().method_14840(),
                volume(sound), time[0] / 20.0, time[1] / 20.0, sound.repeats() ? " repeating" : "")));
        return lines;
    }

    private static String volume(class_1113 sound) {
        return String.format(Locale.ROOT, "%.2f", sound.volume());
    }

    public void playWorld(class_2960 id, class_3419 category, double x, double y, double z) {
        method_4873(sound(id, category, true, x, y, z));
    }

    /** A plain one-shot: in the world (positional, linear attenuation) or at the listener (relative, no attenuation). */
    static class_1113 sound(class_2960 id, class_3419 category, boolean inWorld, double x, double y, double z) {
        return new class_1101(class_3414.method_47908(id), category, class_5819.method_43047()) {
            {
                field_18936 = !inWorld;
                field_5440 = inWorld ? class_1113.class_1114.field_5476 : class_1113.class_1114.field_5478;
                field_5439 = x;
                field_5450 = y;
                field_5449 = z;
            }

            @Override
            public void method_16896() {
            }
        };
    }
}
