package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.io.File;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads and holds the client config, stored in the config directory. It is created with defaults
 * on first access if the file doesn't exist yet.
 */
public final class ClientSettings {

  private static final File FILE = new File(
      FMLPaths.CONFIGDIR.get().toFile(), "webdisplayimproved-client.properties");

  private static ClientConfig config;

  private ClientSettings() {}

  /**
   * Synchronized so the file is loaded once. Defaults are written only when no file exists yet.
   */
  public static synchronized ClientConfig get() {
    if (config == null) {
      config = ClientConfig.load(FILE);
      if (!FILE.isFile()) {
        config.trySave(FILE);
      }
    }
    return config;
  }

  public static void save() {
    get().trySave(FILE);
  }
}
