// Stand-in for Minecraft's net.minecraft.client.Options (official names): language, field of view, sound volumes
// and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundSource;

public class Options {
    public String languageCode = "en_us";
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    /** Every volume slider at its default, full. */
    public float getSoundSourceVolume(SoundSource source) {
        return 1.0F;
    }
}
