/*
 * Drives the Mod Menu settings screen through the shared TestGame client the way a user would.
 * Before each test the screen is built by the factory from the modmenu entrypoint over a fixed
 * parent and made current, so slide and TestGame.press find its widgets. Tests then move sliders
 * or press buttons and read the result back from the properties file in the Fabric config dir and
 * from ClientSettings.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.fabric.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Widget;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Mod Menu settings screen: saved to the client properties file on Done, only when changed. */
class SettingsTest {
  /**
   * The screen expected to be current again after Done closes the settings.
   */
  private final class_437 parent = new class_442();
  private Path file;

  @BeforeEach
  void open() throws Exception {
    TestGame.load();
    // The file the settings screen writes to on Done.
    file = FabricLoader.getInstance().getConfigDir().resolve("webdisplayimproved-client.properties");
    TestGame.MC.method_1507(((ModMenuApi) TestGame.entrypoint("modmenu")).getModConfigScreenFactory().create(parent));
  }

  /** Clicks a slider at its left (0) or right (1) end. */
  private static void slide(String label, int end) {
    // Every child whose label starts with the text gets clicked, not only the first one.
    for (Widget w : TestGame.MC.field_1755.children()) {
      if (w.getMessage().getString().startsWith(label)) {
        // The click goes to the screen at an offset of 149 either side of the widget's center, and
        // the screen routes it to the slider.
        TestGame.MC.field_1755.method_25402(w.center()[0] + (end == 0 ? -149 : 149), w.center()[1], 0);
      }
    }
  }

  @Test
  void changedValuesAreSavedOnDone() throws Exception {
    // The left end of Max browsers gives the 1 asserted below, and the right end of Frame rate
    // gives 60.
    slide("Max browsers", 0);
    slide("Frame rate", 1);
    TestGame.press("Done");
    assertSame(parent, TestGame.MC.field_1755);
    String saved = Files.readString(file);
    assertTrue(saved.contains("browsers.max=1") && saved.contains("browsers.fps=60"), saved);
    assertEquals(1, ClientSettings.get().maxBrowsers());
  }

  @Test
  void unchangedValuesWriteNothing() throws Exception {
    // Files.delete throws when the file is absent, so the file must already exist here. Deleting
    // it means any write on Done would show as the file coming back.
    Files.delete(file);
    TestGame.press("Done");
    assertFalse(Files.exists(file));
  }

  @Test
  void chromiumButtonTurnsChromiumOffOrAsks() {
    // Starting from ACCEPTED, one press refuses Chromium outright. A press while it is refused
    // does not turn it on but opens ChromiumConsentScreen.
    ClientSettings.get().setConsent(ChromiumConsent.ACCEPTED);
    // A fresh SettingsScreen is opened so that the button label is built from the consent set just
    // above.
    TestGame.MC.method_1507(new SettingsScreen(parent));
    TestGame.press("Chromium: on");
    assertEquals(ChromiumConsent.REFUSED, ClientSettings.get().consent());
    TestGame.press("Chromium: off");
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.field_1755);
  }
}
