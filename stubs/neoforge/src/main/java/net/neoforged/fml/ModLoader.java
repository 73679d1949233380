// Stand-in for NeoForge's FML mod loading (net.neoforged.fml.ModLoader) on the client: finds the mod named by
// META-INF/neoforge.mods.toml, its @Mod class and its @EventBusSubscriber classes in the same jar or folder, builds
// the mod bus with the real bus library, constructs the mod with its bus and container, registers the subscribers
// on the mod or game bus by their bus and sides, then fires registration and setup as the game starts.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModLoader() {}

    /** Loads the mod found on {@code loader}'s class path into the running client {@code mc}. */
    public static ModContainer loadClient(ClassLoader loader, Minecraft mc) throws Exception {
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        String modId;
        try (InputStream in = toml.openStream()) {
            // Only the first modId match is used, found by a regex; NeoForge parses the TOML and
            // loads every mod entry it lists.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            modId = m.group(1);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(toml)) {
            classes.add(Class.forName(name, false, loader));
        }
        Class<?> main = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
        Language.load(loader, modId);

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        // Only a public (IEventBus, ModContainer) constructor is accepted here; NeoForge also
        // takes other argument orders, a Dist argument or no arguments.
        main.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (Class<?> c : classes) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s != null && Arrays.asList(s.value()).contains(FMLEnvironment.dist)) {
                (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }

        // RegisterEvent is posted only for entity types and items; NeoForge posts one for each
        // registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers.providers.forEach((type, provider) ->
                mc.entityRenderers.put(type, provider.create(new EntityRendererProvider.Context())));
        CreativeModeTabs.TABS.forEach((key, tab) -> modBus.post(new BuildCreativeModeTabContentsEvent(key, tab)));
        modBus.post(new FMLClientSetupEvent());
        return container;
    }

    /** The classes in the jar or folder that holds {@code toml}. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (e.getName().endsWith(".class") && !e.getName().endsWith("module-info.class")) {
                        names.add(e.getName().replace('/', '.').substring(0, e.getName().length() - 6));
                    }
                }
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                    names.add(rel.substring(0, rel.length() - 6));
                });
            }
        }
        return names;
    }
}
