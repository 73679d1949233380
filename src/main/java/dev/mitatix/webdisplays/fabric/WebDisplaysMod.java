package dev.mitatix.webdisplays.fabric;

import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;
import dev.mitatix.webdisplays.fabric.item.ScreenPlacerItem;
import dev.mitatix.webdisplays.fabric.network.ModNetwork;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

/**
 * Fabric common entry point: registers the screen entity type and the screen placer item, adds the
 * item to a creative tab, and registers networking via {@link ModNetwork}.
 */
public final class WebDisplaysMod implements ModInitializer {
    /**
     * This is the namespace of every id() result. Changing it renames the registered entity and
     * item.
     */
    public static final String MOD_ID = "webdisplayimproved";

    /**
     * The type is built at class load, but it is registered only in onInitialize. The
     * "screen_entity" string here, the registry path below and ScreenSaveKeys.ENTITY_ID must stay
     * the same.
     */
    public static final class_1299<ScreenEntity> SCREEN = class_1299.class_1300
            .<ScreenEntity>method_5903(ScreenEntity::new, class_1311.field_17715)
            .method_17687(0.5F, 0.5F)
            .method_27299(10)
            .method_27300(20)
            .method_19947()
            .method_5905("screen_entity");
    public static final class_1792 SCREEN_PLACER = new ScreenPlacerItem(new class_1792.class_1793().method_7889(1));

    @Override
    public void onInitialize() {
        // Registration happens here rather than in static initializers, so it runs when the loader
        // calls onInitialize.
        class_2378.method_10230(class_7923.field_41177, id("screen_entity"), SCREEN);
        class_2378.method_10230(class_7923.field_41178, id("screen_placer"), SCREEN_PLACER);
        // Only the placer item is added to the creative tab. The entity comes into the world
        // through that item.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(SCREEN_PLACER));
        ModNetwork.register();
    }

    /** Maps a registry path to a {@code webdisplayimproved:<path>} identifier. */
    public static class_2960 id(final String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
