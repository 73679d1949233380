// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths: the game folder and its config folder.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only two folders; NeoForge also has MODSDIR and others.
     */
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath();
    }

    public Path get() {
        Path path = gameDir.resolve(relative);
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
