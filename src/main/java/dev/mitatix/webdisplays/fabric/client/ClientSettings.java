/*
 * Loads the client config from a properties file in Fabric's config directory on first request and
 * caches it, so later calls share one instance; save writes that instance back.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.io.File;

import net.fabricmc.loader.api.FabricLoader;

/// The client's settings file.
public final class ClientSettings {
  private static final File         FILE = new File(
    FabricLoader.getInstance().getConfigDir().toFile(),
    "webdisplayimproved-client.properties"
  );
  private static       ClientConfig config;
  
  private ClientSettings () {}
  
  /**
   * Synchronized so that concurrent first calls load the file only once.
   */
  public static synchronized ClientConfig get () {
    if (config == null) {
      config = ClientConfig.load(FILE);
      // First launch leaves the defaults on disk.
      if (!FILE.isFile()) {config.trySave(FILE);}
    }
    return config;
  }
  
  /**
   * Going through get means a save before any read loads the file first.
   */
  public static void save () {get().trySave(FILE);}
}
