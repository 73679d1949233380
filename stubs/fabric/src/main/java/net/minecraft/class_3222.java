// Stand-in for Minecraft's server-side player (intermediary class_3222): a player on a server.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
  private final MinecraftServer server;

  public class_3222(MinecraftServer server, class_1937 level, UUID uuid) {
    super(level, uuid);
    this.server = server;
  }

  public MinecraftServer server() {
    return server;
  }
}
