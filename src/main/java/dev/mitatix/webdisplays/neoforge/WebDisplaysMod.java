/*
 * Registers the mod's entity type and item through two deferred registers, which fill the public
 * holders once the constructor attaches them to the mod bus. The constructor also subscribes the
 * network setup and a creative-tab listener. On the physical client only, it registers a config
 * screen. When the Tools and Utilities tab is built, the listener adds the placer item to it.
 */
package dev.mitatix.webdisplays.neoforge;

import dev.mitatix.webdisplays.neoforge.client.ClientSetup;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;
import dev.mitatix.webdisplays.neoforge.item.ScreenPlacerItem;
import dev.mitatix.webdisplays.neoforge.network.ModNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod entrypoint. Registers the screen entity, the placer item and the network channel. The mod
 * bus is passed in by the loader.
 */
@Mod(WebDisplaysMod.MOD_ID)
public final class WebDisplaysMod {
  public static final String MOD_ID = "webdisplayimproved";

  private static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
  private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

  /**
   * The entity has a 0.5 by 0.5 hitbox, a client tracking range of 10 and an update interval of 20
   * ticks.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<ScreenEntity>> SCREEN =
      ENTITIES.register(
          "screen_entity",
          () ->
              EntityType.Builder.of(ScreenEntity::new, MobCategory.MISC)
                  .sized(0.5F, 0.5F)
                  .clientTrackingRange(10)
                  .updateInterval(20)
                  .fireImmune()
                  .build("screen_entity"));

  /**
   * A stack size of 1 means each slot holds a single placer.
   */
  public static final DeferredItem<Item> SCREEN_PLACER =
      ITEMS.register("screen_placer", () -> new ScreenPlacerItem(new Item.Properties().stacksTo(1)));

  public WebDisplaysMod(IEventBus modBus, ModContainer container) {
    // The registers must be attached here, or SCREEN and SCREEN_PLACER are never filled and
    // reading them fails.
    ENTITIES.register(modBus);
    ITEMS.register(modBus);
    modBus.addListener(ModNetwork::register);
    modBus.addListener(this::addToCreativeTab);
    // Checking the physical side keeps ClientSetup and its client-only classes from being loaded
    // on a dedicated server.
    if (FMLEnvironment.dist == Dist.CLIENT) {
      ClientSetup.registerConfigScreen(container);
    }
  }

  /** Add the placer to the Tools and Utilities creative tab. */
  private void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
    // The event fires once for each tab being built, so this check keeps the placer out of every
    // other tab.
    if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
      event.accept(SCREEN_PLACER);
    }
  }
}
