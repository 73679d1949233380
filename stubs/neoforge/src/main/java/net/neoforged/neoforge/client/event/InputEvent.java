// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent: the use or attack key, before the game
// acts on it; cancelling stops the game's action. Game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        /**
         * Only attack or use here; NeoForge's also covers pick block and gives the hand and key.
         */
        private final boolean attack;

        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        /** The stand-in draws no hand, so there is no swing to show. */
        public void setSwingHand(boolean swing) {
        }
    }
}
