/*
 * Loads the mod once through its fabric.mod.json entrypoints, then checks that each thing it
 * registers can be found the way the game looks it up. That covers the entity and item by id, the
 * creative tab entry and both client-to-server payload codecs. It also covers the entity renderer,
 * the R key binding and the ModMenu settings screen.
 */
package dev.mitatix.webdisplays.fabric;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.mitatix.webdisplays.fabric.client.ClientSetup;
import dev.mitatix.webdisplays.fabric.client.SettingsScreen;
import dev.mitatix.webdisplays.fabric.network.ModNetwork;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_304;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class LoadTest {
  @Test
  void entrypointsRegisterEntityItemPayloadsAndClientParts() throws Exception {
    TestGame.load();
    // assertSame, not equals: the registries must hold the very objects WebDisplaysMod exposes.
    assertSame(WebDisplaysMod.SCREEN, class_7923.field_41177.get(WebDisplaysMod.id("screen_entity")));
    assertSame(WebDisplaysMod.SCREEN_PLACER, class_7923.field_41178.get(WebDisplaysMod.id("screen_placer")));
    FabricItemGroupEntries tab = new FabricItemGroupEntries();
    // Fires the tab event into a fresh entry collector; the mod must add exactly one item there,
    // the placer.
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(tab);
    assertEquals(List.of(WebDisplaysMod.SCREEN_PLACER), tab.items);
    assertNotNull(PayloadTypeRegistry.playC2S().codec(ModNetwork.UpdateScreen.TYPE));
    assertNotNull(PayloadTypeRegistry.playC2S().codec(ModNetwork.DestroyScreen.TYPE));

    assertNotNull(EntityRendererRegistry.get(WebDisplaysMod.SCREEN));
    // The key press is fed in before the binding is read, and method_1436 must then report it for
    // R.
    class_304.onKeyPressed(GLFW.GLFW_KEY_R);
    assertTrue(ClientSetup.KEY_INTERACT.method_1436());
    ModMenuApi modMenu = (ModMenuApi) TestGame.entrypoint("modmenu");
    // The factory is given a null parent screen and must still build a SettingsScreen.
    assertInstanceOf(SettingsScreen.class, modMenu.getModConfigScreenFactory().create(null));
  }
}
