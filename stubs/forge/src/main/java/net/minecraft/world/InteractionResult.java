// Stand-in for the game's InteractionResult: the outcome of a use or an interaction.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * The game also has FAIL.
     */
    SUCCESS, CONSUME, PASS;

    /** SUCCESS on the client side (the hand swings), CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
