// Stand-in for Fabric API's ClientPreAttackCallback: before the client attacks; true consumes it.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_310;

public interface ClientPreAttackCallback {
  Event<ClientPreAttackCallback> EVENT = new Event<>(listeners -> (client, player, clickCount) -> {
    for (ClientPreAttackCallback l : listeners) {
      if (l.onClientPlayerPreAttack(client, player, clickCount)) {
        return true;
      }
    }
    return false;
  });

  boolean onClientPlayerPreAttack(class_310 client, class_1657 player, int clickCount);
}
