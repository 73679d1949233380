package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.io.File;

import net.minecraftforge.fml.loading.FMLPaths;

/** Loads and saves the client properties file from the config folder. */
public final class ClientSettings {
  private static final File FILE =
      new File(FMLPaths.CONFIGDIR.get().toFile(), "webdisplayimproved-client.properties");

  private static ClientConfig config;

  private ClientSettings() {
  }

  /** The on-disk config, loaded on first use; created with defaults if absent. */
  public static synchronized ClientConfig get() {
    if (config == null) {
      config = ClientConfig.load(FILE);
      // Defaults are written only when the file is missing. An existing file is never rewritten on
      // load.
      if (!FILE.isFile()) config.trySave(FILE);
    }
    return config;
  }

  /** Writes the current values back to disk. */
  public static void save() {
    get().trySave(FILE);
  }
}
