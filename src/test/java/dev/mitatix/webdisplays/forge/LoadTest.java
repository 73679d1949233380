/*
 * Boots the Forge build once through TestGame.load(true) and then checks from the outside what
 * loading left behind: registry entries, the handling of a creative-tab event, renderer and key
 * registrations, and the config screen extension point. Everything sits in one test because load
 * only runs its body once per JVM.
 */
package dev.mitatix.webdisplays.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.forge.client.ScreenRenderer;
import dev.mitatix.webdisplays.forge.client.SettingsScreen;
import dev.mitatix.webdisplays.forge.item.ScreenPlacerItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Loading registers the entity, the placer in one tab, the renderer, the R key and the config screen. */
class LoadTest {
  @Test
  void loadingRegistersEverythingTheModOffers() throws Exception {
    TestGame.load(true);
    // Ids live under the webdisplayimproved namespace.
    assertTrue(ForgeRegistries.ENTITY_TYPES.entries().containsKey(new ResourceLocation("webdisplayimproved", "screen_entity")));
    Item placer = ForgeRegistries.ITEMS.getValue(new ResourceLocation("webdisplayimproved", "screen_placer"));
    assertInstanceOf(ScreenPlacerItem.class, placer);
    // The placer does not stack.
    assertEquals(1, placer.maxStackSize());

    // The same event is posted for the tools tab and for combat. Only the tools tab gets the
    // placer, exactly once.
    BuildCreativeModeTabContentsEvent tools = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256869_);
    BuildCreativeModeTabContentsEvent other = new BuildCreativeModeTabContentsEvent(new ResourceLocation("minecraft", "combat"));
    TestGame.MOD_BUS.post(tools);
    TestGame.MOD_BUS.post(other);
    assertEquals(List.of(placer), tools.entries());
    assertTrue(other.entries().isEmpty());

    // The provider registered for SCREEN builds a ScreenRenderer even from a null context.
    assertInstanceOf(ScreenRenderer.class, TestGame.renderers.providers().get(WebDisplaysMod.SCREEN.get()).create(null));
    // The first key mapping defaults to R, and its name resolves through the strings loaded by
    // Language.load.
    assertEquals(GLFW.GLFW_KEY_R, TestGame.keys.mappings().get(0).getKey());
    assertEquals("Interact with screen", net.minecraft.locale.Language.get(TestGame.keys.mappings().get(0).getName()));
    ConfigScreenHandler.ConfigScreenFactory factory =
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
    // The factory is applied with MC and a null parent.
    assertInstanceOf(SettingsScreen.class, factory.screenFunction().apply(TestGame.MC, null));
  }
}
