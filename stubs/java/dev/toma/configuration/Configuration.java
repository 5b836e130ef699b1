// Stand-in for the Configuration library (dev.toma.configuration): only what the mod calls.
package dev.toma.configuration;

import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.format.ConfigFormats;

import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

public final class Configuration {
   private Configuration() {
   }

   /** Creates the config object, then reads its file over it, or writes the file when missing. */
   public static <T> ConfigHolder<T> registerConfig(Class<T> type, ConfigFormats format) {
      // File name: the simple class name lowercased with "configuration" removed, plus the
      // format's extension (BossMusicConfiguration + JSON gives config/bossmusic.json).
      String id = type.getSimpleName().toLowerCase(Locale.ROOT).replace("configuration", "");
      if (id.isEmpty()) {
         id = type.getSimpleName().toLowerCase(Locale.ROOT);
      }
      Path file = FabricLoader.getInstance().getConfigDir().resolve(id + "." + format.name().toLowerCase(Locale.ROOT));
      return new ConfigHolder<>(type, file);
   }
}
