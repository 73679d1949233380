// Stand-in for Forge's InputEvent: the attack or use key pressed in game, before the game acts on it.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /**
     * Forge's event also carries the key mapping and the hand, and reports use and pick-block
     * presses, while this stub knows only attack or not.
     */
    public static final class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        public void setSwingHand(boolean swing) {
            this.swingHand = swing;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
