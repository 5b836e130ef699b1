// Stand-in for Minecraft's ResourcePackProfile: a discovered pack, created only when its pack.mcmeta reads.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import org.slf4j.Logger;

public final class class_3288 {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final class_9224 info;
    private final class_7680 factory;
    private final class_7679 metadata;
    private final class_9225 position;

    private class_3288(class_9224 info, class_7680 factory, class_7679 metadata, class_9225 position) {
        this.info = info;
        this.factory = factory;
        this.metadata = metadata;
        this.position = position;
    }

    @Nullable
    public static class_3288 method_45275(class_9224 info, class_7680 factory, class_3264 type, class_9225 position) {
        try (class_3262 pack = factory.method_52424(info)) {
            class_7367<InputStream> meta = pack.method_14410("pack.mcmeta");
            if (meta == null) {
                LOGGER.warn("Missing metadata in pack {}", info.id());
                return null;
            }
            JsonObject json;
            try (Reader reader = new InputStreamReader(meta.get(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack");
            }
            JsonElement description = json.get("description");
            int format = json.get("pack_format").getAsInt();
            // A format other than 34 for assets or 48 for data only logs a warning in this stub,
            // while Minecraft's profile marks such a pack incompatible.
            int expected = type == class_3264.field_14188 ? 34 : 48;
            if (format != expected) LOGGER.warn("Pack {} is made for format {}, this game reads {}", info.id(), format, expected);
            // A description given as a JSON text component is kept as its raw JSON string here,
            // not read as formatted text as in Minecraft.
            String text = description.isJsonPrimitive() ? description.getAsString() : description.toString();
            return new class_3288(info, factory, new class_7679(text, format), position);
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata: {}", info.id(), e.toString());
            return null;
        }
    }

    public String method_14463() {
        return info.id();
    }

    class_9225 position() {
        return position;
    }

    class_7679 metadata() {
        return metadata;
    }

    class_3262 open() {
        return factory.method_52425(info, metadata);
    }

    public interface class_7680 {
        class_3262 method_52424(class_9224 info);

        class_3262 method_52425(class_9224 info, class_7679 metadata);
    }

    public record class_7679(String description, int format) {
    }

    public enum class_3289 { field_14280, field_14281 }
}
