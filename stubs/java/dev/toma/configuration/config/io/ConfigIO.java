// Stand-in for the Configuration library (dev.toma.configuration): only what the mod calls.
package dev.toma.configuration.config.io;

import dev.toma.configuration.config.ConfigHolder;

public final class ConfigIO {
   private ConfigIO() {
   }

   /** Re-reads the holder's file over its config object. */
   public static void reloadClientValues(ConfigHolder<?> holder) {
      holder.reload();
   }
}
