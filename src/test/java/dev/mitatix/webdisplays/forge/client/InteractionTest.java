/*
 * Checks how player input reaches a page. Each input is read back from TestGame.pageEvents as a
 * text line such as a down, move, key, wheel or leave event with its pixel and modifiers. Looking
 * at the screen moves the page mouse, an attack sends a down and up pair, and the first key
 * mapping opens InteractionScreen, which forwards clicks, drags, characters, the wheel and side
 * button 3. Escape ends with leave and focus false.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.wdcef.CefApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Hovering moves the page's mouse, an attack clicks it, and R opens the interaction screen. */
class InteractionTest {
  /**
   * Returns the events from index from to the end; callers take the mark from pageEvents().size()
   * just before the step they check.
   */
  private static List<String> eventsSince(int from) {
    List<String> all = TestGame.pageEvents();
    return all.subList(from, all.size());
  }

  @Test
  void thePageTakesHoverClicksKeysAndTheWheel() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity screen = game.place();
    game.serverCopy(screen).setState(screen.state().withUrl("https://example.org/a"));
    assertTrue(game.tickUntil(() -> WebScreenTest.texturedDraw(screen) != null));
    CefBrowser page = CefApp.openBrowsers().get(0);
    assertTrue(game.tickUntil(() -> "https://example.org/a".equals(page.getURL())));
    // The eyes are 0.12 above the centre of the 3 x 2 screen: pixel column 1/2, row 0.44.
    assertTrue(TestGame.pageEvents().stream().anyMatch(e -> e.startsWith("move 426,375")), TestGame.pageEvents().toString());

    // With nothing held, the attack must be taken by the screen, so the post reports the event as
    // cancelled.
    game.hold(null);
    int mark = TestGame.pageEvents().size();
    InputEvent.InteractionKeyMappingTriggered attack = new InputEvent.InteractionKeyMappingTriggered(true);
    assertTrue(MinecraftForge.EVENT_BUS.post(attack));
    // Both events land on the hovered pixel 426,375, but the modifiers differ between down and up.
    assertEquals(List.of("down 426,375 mods=16 button=0 count=1", "up 426,375 mods=0 button=0 count=1"), eventsSince(mark));

    TestGame.keys.mappings().get(0).click();
    game.tick();
    Screen interaction = TestGame.MC.f_91080_;
    assertInstanceOf(InteractionScreen.class, interaction);
    TestGame.render(screen);
    // Sets the cursor to the same 427,240 passed to the handlers below; that point maps to page
    // pixel 426,375.
    TestGame.MC.f_91067_.setPosition(427, 240);
    mark = TestGame.pageEvents().size();
    // Press, drag and release, then a second press and release on the same spot, which the page
    // must see as count=2.
    interaction.m_6375_(427, 240, 0);
    interaction.m_7979_(427, 240, 0, 0, 0);
    interaction.m_6348_(427, 240, 0);
    interaction.m_6375_(427, 240, 0);
    interaction.m_6348_(427, 240, 0);
    interaction.m_5534_('h', 0);
    // Shift turns the first wheel step of 1.0 into a horizontal delta of 120,0 with mods=2.
    // Without shift, -1.0 becomes 0,-120.
    InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
    interaction.m_6050_(427, 240, 1.0);
    InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
    interaction.m_6050_(427, 240, -1.0);
    List<String> got = eventsSince(mark);
    assertTrue(got.get(0).startsWith("down 426,375 mods=16 button=0 count=1"), got.toString());
    assertTrue(got.get(1).startsWith("move 426,375 mods=16"), got.toString());
    assertTrue(got.contains("down 426,375 mods=16 button=0 count=2"), got.toString());
    assertTrue(got.stream().anyMatch(e -> e.startsWith("key ") && e.contains("char=104")), got.toString());
    assertTrue(got.contains("wheel 426,375 mods=2 delta=120,0"), got.toString());
    assertTrue(got.contains("wheel 426,375 mods=0 delta=0,-120"), got.toString());

    // Side button 3 goes back in the page's history.
    game.serverCopy(screen).setState(screen.state().withUrl("https://example.org/b"));
    assertTrue(game.tickUntil(() -> "https://example.org/b".equals(page.getURL())));
    // Button 3 must take the page from b back to a.
    interaction.m_6375_(427, 240, 3);
    assertTrue(game.tickUntil(() -> "https://example.org/a".equals(page.getURL())));

    interaction.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
    assertNull(TestGame.MC.f_91080_);
    // Leave and then focus false must be the last two events after Escape.
    List<String> last = eventsSince(TestGame.pageEvents().size() - 2);
    assertEquals(List.of("leave 426,375 mods=0", "focus false"), last);
  }
}
