// Stand-in for Fabric Loader's FabricLoader: the game directory and its config directory.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
  private static final FabricLoader INSTANCE = new FabricLoader();

  private volatile Path gameDir = Path.of(System.getProperty("user.dir"));

  private FabricLoader() {}

  public static FabricLoader getInstance() {
    return INSTANCE;
  }

  /**
   * Only this stub can change the game directory; Fabric Loader's public API has no such setter.
   */
  public void setGameDir(Path dir) {
    this.gameDir = dir;
  }

  public Path getGameDir() {
    return gameDir;
  }

  public Path getConfigDir() {
    Path dir = gameDir.resolve("config");
    try {
      return Files.createDirectories(dir);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
