/*
 * Opens the mod's settings screen through the registered config-screen factory. It moves the
 * frame-rate slider to its end and walks the Chromium button through ask, the consent prompt, on
 * and off. Pressing Done must write both browsers.fps and chromium to the client properties file
 * and must also update ClientSettings in memory.
 */
package dev.mitatix.webdisplays.forge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.forge.TestGame;

import java.nio.file.Files;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

/** The settings screen saves changed values on close and turns Chromium on and off. */
class SettingsTest {
  @Test
  void changedValuesAreSavedAndChromiumCanBeSwitched() throws Exception {
    TestGame.load(true);
    Screen settings = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
        .orElseThrow().screenFunction().apply(TestGame.MC, null);
    TestGame.MC.m_91152_(settings);
    AbstractSliderButton fps = (AbstractSliderButton) settings.widgets().stream()
        .filter(w -> w.getMessage().getString().startsWith("Frame rate")).findFirst().orElseThrow();
    // A click where the slider would sit at 1.0 sets the top of its range, which reads 60.
    settings.m_6375_(fps.xFor(1.0), fps.centerY(), 0);
    assertEquals("Frame rate: 60", fps.getMessage().getString());

    TestGame.press("Chromium: ask");
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.f_91080_);
    // Accepting must return to the settings screen that opened the prompt, not to a title screen.
    TestGame.press("Download");
    assertSame(settings, TestGame.MC.f_91080_);
    assertTrue(TestGame.shownText(settings).contains("Chromium: on"));
    // From on, one more press switches Chromium off, which is saved as refused.
    TestGame.press("Chromium: on");
    assertTrue(TestGame.shownText(settings).contains("Chromium: off"));

    TestGame.press("Done");
    // Both changed values must be in the file after Done.
    String saved = Files.readString(FMLPaths.CONFIGDIR.get().resolve("webdisplayimproved-client.properties"));
    assertTrue(saved.contains("browsers.fps=60") && saved.contains("chromium=refused"), saved);
    assertEquals(60, ClientSettings.get().frameRate());
  }
}
