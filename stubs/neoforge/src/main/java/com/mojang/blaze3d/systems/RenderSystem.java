// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the render thread, its queue of recorded
// calls, and the projection and model-view matrices of the frame being drawn.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Queue<Runnable> RECORDED = new ConcurrentLinkedQueue<>();
    private static Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f modelViewMatrix = new Matrix4f();

    private RenderSystem() {}

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThreadOrInit() {
        // Unlike the game, this check makes no exemption for the init phase, so every call fails
        // before initRenderThread.
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread " + Thread.currentThread().getName());
        }
    }

    /** Runs {@code call} on the render thread, at the start of the next frame. */
    public static void recordRenderCall(Runnable call) {
        RECORDED.add(call);
    }

    public static void replayQueue() {
        for (Runnable call; (call = RECORDED.poll()) != null; ) {
            call.run();
        }
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix = matrix;
    }

    public static void setModelViewMatrix(Matrix4f matrix) {
        modelViewMatrix = matrix;
    }
}
