/*
 * Registers the screen entity type and the screen placer item through deferred registers, which
 * take effect only once the constructor attaches them to the mod event bus. The constructor also
 * hooks two events. Common setup queues network registration, and creative tab building adds the
 * placer to a single tab. Client config screen setup runs only when the running distribution is
 * the client, so a dedicated server never reaches that class through this path.
 */
package dev.mitatix.webdisplays.forge;

import dev.mitatix.webdisplays.forge.client.ClientSetup;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;
import dev.mitatix.webdisplays.forge.item.ScreenPlacerItem;
import dev.mitatix.webdisplays.forge.network.ModNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(WebDisplaysMod.MOD_ID)
public final class WebDisplaysMod {
  public static final String MOD_ID = "webdisplayimproved";

  private final static DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

  private final static DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

  /**
   * The supplier runs only when the entity registry fires, so the type is built lazily. The
   * registry name and the argument of the last builder call are the same string.
   */
  public static final RegistryObject<EntityType<ScreenEntity>> SCREEN = ENTITIES.register(
      "screen_entity",
      () -> EntityType.Builder.m_20704_(ScreenEntity::new, MobCategory.MISC)
          .m_20699_(0.5f, 0.5f)
          .m_20702_(10)
          .m_20717_(20)
          .m_20719_()
          .m_20712_("screen_entity"));

  public static final RegistryObject<Item> SCREEN_PLACER =
      ITEMS.register("screen_placer", () -> new ScreenPlacerItem(new Item.Properties().m_41487_(1)));

  public WebDisplaysMod() {
    final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    // Both registers must be attached before the registry events fire; otherwise SCREEN and
    // SCREEN_PLACER never resolve.
    ENTITIES.register(modBus);
    ITEMS.register(modBus);
    modBus.addListener(this::commonSetup);
    modBus.addListener(this::addToCreativeTab);

    if (FMLEnvironment.dist == Dist.CLIENT) {
      ClientSetup.registerConfigScreen();
    }
  }

  private void commonSetup(FMLCommonSetupEvent event) {
    // enqueueWork defers ModNetwork.register until after the parallel setup phase, keeping network
    // registration out of concurrent mod loading.
    event.enqueueWork(ModNetwork::register);
  }

  private void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
    if (event.getTabKey() == CreativeModeTabs.f_256869_) {
      event.accept(SCREEN_PLACER);
    }
  }
}
