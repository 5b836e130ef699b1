// Stand-in for Fabric Loader's FabricLoader: the game's config folder and the loaded mod ids.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path configDir;
    private final Set<String> mods;

    private FabricLoader(Path configDir, Set<String> mods) {
        this.configDir = configDir;
        this.mods = mods;
    }

    /** Called first by the stand-in game: the game folder and the mods present besides bossmusic. */
    public static void setup(Path gameDir, Set<String> otherMods) {
        Set<String> mods = new HashSet<>(otherMods);
        mods.add("bossmusic");
        instance = new FabricLoader(gameDir.resolve("config"), Set.copyOf(mods));
    }

    public static FabricLoader getInstance() {
        // Fabric Loader always has an instance, but this stub throws until setup runs.
        if (instance == null) throw new IllegalStateException("FabricLoader.setup has not run");
        return instance;
    }

    /** The config folder, created when missing (as Fabric Loader does). */
    public Path getConfigDir() {
        try {
            return Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}
