/*
 * Walks the two ways of declining Chromium. Later on the title-screen prompt keeps consent at ASK
 * and does not prompt again in this run. Never, chosen from the settings screen, stores REFUSED
 * and turns web rendering off. It borrows ConsentTest's publish and unpublish, so the same local
 * manifest and server are in place for this class.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.fabric.TestGame;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_442;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "Later" records no choice; "Never" (here from the settings screen) refuses; neither downloads. */
class ConsentRefuseTest {
  @BeforeAll
  static void publish() throws Exception {
    ConsentTest.publish();
  }

  @AfterAll
  static void unpublish() throws Exception {
    ConsentTest.unpublish();
  }

  @Test
  void laterKeepsAskingAndNeverRefuses() {
    class_442 title = new class_442();
    TestGame.MC.method_1507(title);
    // One client tick with the title screen open brings up the prompt that Later then dismisses.
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(TestGame.MC);
    TestGame.press("Later");
    assertSame(title, TestGame.MC.field_1755);
    assertEquals(ChromiumConsent.ASK, ClientSettings.get().consent());
    assertEquals(NativeBootstrap.Phase.WAITING_CONSENT, NativeBootstrap.phase());
    // The prompt shows once per run.
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(TestGame.MC);
    assertSame(title, TestGame.MC.field_1755);
    assertTrue(NativeBootstrap.hoverMessage().getString().contains("press R"));

    SettingsScreen settings = new SettingsScreen(title);
    TestGame.MC.method_1507(settings);
    // Matched by prefix; pressing it opens the consent screen over settings, and Never returns to
    // settings rather than to the title.
    TestGame.press("Chromium: ask");
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.field_1755);
    TestGame.press("Never");
    assertSame(settings, TestGame.MC.field_1755);
    assertEquals(ChromiumConsent.REFUSED, ClientSettings.get().consent());
    assertEquals(NativeBootstrap.Phase.REFUSED, NativeBootstrap.phase());
    assertEquals(false, NativeBootstrap.webEnabled());
  }
}
