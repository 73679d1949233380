// Stand-in for Minecraft's RenderSystem: the render thread, the calls queued for it, and the
// projection and model-view matrices of the frame.
package com.mojang.blaze3d.systems;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Matrix4f;

public final class RenderSystem {
  private static final ConcurrentLinkedQueue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();
  private static Thread renderThread;
  private static Matrix4f projection = new Matrix4f();
  private static Matrix4f modelView = new Matrix4f();

  private RenderSystem() {}

  /** Makes the calling thread, which holds the GL context, the render thread. */
  public static void initRenderThread() {
    renderThread = Thread.currentThread();
  }

  public static void assertOnRenderThreadOrInit() {
    // Only the render thread passes, so every call throws before initRenderThread has run;
    // Minecraft's check also lets any thread through while the game is still initialising.
    if (Thread.currentThread() != renderThread) {
      throw new IllegalStateException("Rendersystem called from wrong thread " + Thread.currentThread().getName());
    }
  }

  public static void recordRenderCall(Runnable call) {
    QUEUE.add(call);
  }

  /** Runs the queued calls, as the render thread does each frame. */
  public static void replayQueue() {
    for (Runnable call; (call = QUEUE.poll()) != null; ) {
      call.run();
    }
  }

  public static Matrix4f getProjectionMatrix() {
    return projection;
  }

  public static Matrix4f getModelViewMatrix() {
    return modelView;
  }

  public static void setMatrices(Matrix4f projectionMatrix, Matrix4f modelViewMatrix) {
    projection = projectionMatrix;
    modelView = modelViewMatrix;
  }
}
