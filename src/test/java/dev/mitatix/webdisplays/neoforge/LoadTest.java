/*
 * Boots the NeoForge client through TestGame.load and checks what mod loading leaves behind. It
 * expects the screen entity type under screen_entity, the placer as the only item in the tools tab
 * and nothing in building blocks, the update and destroy payloads, the entity renderer, the
 * interact key and the settings screen factory. TestGame.load returns early when the game already
 * exists, so these checks must hold whichever test loaded it first.
 */
package dev.mitatix.webdisplays.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.neoforge.client.ScreenRenderer;
import dev.mitatix.webdisplays.neoforge.client.SettingsScreen;
import dev.mitatix.webdisplays.neoforge.item.ScreenPlacerItem;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Loading the mod as FML does registers its content, payloads and client parts. */
class LoadTest {
    @Test
    void loadingRegistersContentPayloadsAndClientParts() throws Exception {
        TestGame.load();
        assertEquals(WebDisplaysMod.SCREEN.get(), BuiltInRegistries.ENTITY_TYPE.get(TestGame.id("screen_entity")));
        assertInstanceOf(ScreenPlacerItem.class, TestGame.placer());
        assertEquals(List.of(TestGame.placer()), CreativeModeTabs.TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).displayItems);
        assertTrue(CreativeModeTabs.TABS.get(CreativeModeTabs.BUILDING_BLOCKS).displayItems.isEmpty());
        assertTrue(PayloadRegistrar.isRegistered(TestGame.id("update_screen")));
        assertTrue(PayloadRegistrar.isRegistered(TestGame.id("destroy_screen")));
        assertInstanceOf(ScreenRenderer.class, TestGame.mc.entityRenderers.get(WebDisplaysMod.SCREEN.get()));
        // The mod's key mapping is expected first in the list, and a GLFW click on R registers on
        // it, so R must be its default binding.
        KeyMapping key = TestGame.mc.options.keyMappings.get(0);
        assertEquals("key.webdisplayimproved.interact", key.getName());
        KeyMapping.click(GLFW.GLFW_KEY_R);
        assertTrue(key.consumeClick());
        // The config screen extension is looked up on the container FML built, and createScreen is
        // given a null parent.
        IConfigScreenFactory factory = TestGame.mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertNotNull(factory);
        assertInstanceOf(SettingsScreen.class, factory.createScreen(TestGame.mod, null));
    }
}
