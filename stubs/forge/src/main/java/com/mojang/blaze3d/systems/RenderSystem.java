// Stand-in for the game's RenderSystem: the render thread, its queued calls and the projection matrix.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Queue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();
    private static Thread renderThread;
    private static Matrix4f projection = new Matrix4f();

    private RenderSystem() {}

    /** The host makes the calling thread (the one owning the GL context) the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThreadOrInit() {
        if (renderThread != null && Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void recordRenderCall(Runnable call) {
        QUEUE.add(call);
    }

    /** Runs the calls queued for the render thread; the host calls it once a frame. */
    public static void replayQueue() {
        for (Runnable call; (call = QUEUE.poll()) != null; ) call.run();
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        // Set at once from any thread, whereas the game defers a call from another thread to the
        // render thread.
        projection = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }
}
