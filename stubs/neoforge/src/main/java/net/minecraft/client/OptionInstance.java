// Stand-in for Minecraft's net.minecraft.client.OptionInstance (official names): one option's value.
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * Fixed at construction; the game's option can be set.
     */
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
