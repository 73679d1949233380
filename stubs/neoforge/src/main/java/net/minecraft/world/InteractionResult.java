// Stand-in for Minecraft's net.minecraft.world.InteractionResult (official names).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;

    /** The client swings the hand (SUCCESS), the server only consumes the action. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
