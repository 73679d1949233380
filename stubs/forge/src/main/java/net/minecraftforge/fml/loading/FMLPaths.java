// Stand-in for FML's paths: the game folder (set by the launcher, the working folder by default)
// and its config folder.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    /**
     * Forge also defines other folders, such as MODSDIR.
     */
    GAMEDIR, CONFIGDIR;

    private static Path gameDir = Paths.get("").toAbsolutePath();

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path get() {
        Path p = this == GAMEDIR ? gameDir : gameDir.resolve("config");
        try {
            return Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
