// Stand-in for the game's Options: language, field of view and sound volumes (at their default, full).
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public final class Options {
    public String f_92075_ = "en_us";
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    public float m_92147_(SoundSource source) {
        return 1.0f;
    }
}
