/*
 * Puts a web screen in front of the player and follows one page through its life. The textured
 * quad must span the 3-block width, the texture must match ScreenResolution and hold page pixels,
 * and accept-language must follow the game language. The page must be hidden when the player walks
 * away and shown again on return, and removing the server copy must close the browser and free its
 * texture.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.wdcef.CefApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefRequestContext;
import dev.mitatix.webdisplays.core.browser.BrowserLanguage;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

import org.junit.jupiter.api.Test;

/** A web screen gets a browser, its frames reach the screen texture, and the lifecycle follows the player. */
class WebScreenTest {
  /**
   * Renders the screen once and returns the first render type that has a texture, or null while
   * only untextured draws exist. The other client tests poll it to know when a page frame has been
   * uploaded.
   */
  static RenderType texturedDraw(ScreenEntity screen) {
    return TestGame.render(screen).buffers().keySet().stream().filter(t -> t.texture() != null).findFirst().orElse(null);
  }

  @Test
  void aPageIsDrawnFollowsTheLanguageAndIsHiddenAndClosedAsThePlayerLeaves() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity screen = game.place();
    game.serverCopy(screen).setState(screen.state().withUrl("https://example.org/"));
    assertTrue(game.tickUntil(() -> texturedDraw(screen) != null));

    ResourceLocation location = texturedDraw(screen).texture();
    BufferBuilder quad = TestGame.render(screen).buffers().get(texturedDraw(screen));
    assertEquals(4, quad.vertices().size());
    float[] a = quad.vertices().get(0);
    float[] b = quad.vertices().get(1);
    assertEquals(3f, new Vector3f(a[0], a[1], a[2]).distance(b[0], b[1], b[2]), 1e-4);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, TestGame.MC.m_91097_().getTexture(location).glId());
    ScreenResolution res = ScreenResolution.of(screen.state());
    // The texture is as wide as the resolution the state asks for.
    assertEquals(res.width(), GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
    ByteBuffer pixels = BufferUtils.createByteBuffer(res.width() * res.height() * 4);
    GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
    // The middle texel must read -1, with every bit set.
    assertEquals(-1, pixels.getInt(pixels.capacity() / 2));

    // After the game's language option changes, the global context's intl.accept_languages must
    // become the value BrowserLanguage builds for fr_fr.
    TestGame.MC.f_91066_.f_92075_ = "fr_fr";
    String french = BrowserLanguage.acceptLanguages("fr_fr");
    assertTrue(game.tickUntil(() -> french.equals(CefRequestContext.getGlobalContext().getPreference("intl.accept_languages"))));

    CefBrowser page = CefApp.openBrowsers().get(0);
    // Moving away must hide the same browser without closing it, and coming back must show it
    // again.
    game.player.m_6034_(0.5, 64, -38);
    assertTrue(game.tickUntil(page::isHidden));
    game.player.m_6034_(0.5, 64, 0.5);
    assertTrue(game.tickUntil(() -> !page.isHidden()));
    // Removing the server copy alone must close the page and drop its texture.
    game.serverCopy(screen).m_146870_();
    assertTrue(game.tickUntil(page::isClosed));
    assertTrue(TestGame.MC.m_91097_().getTexture(location) == null);
  }
}
