// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: as the game does, it opens a GLFW window (hidden
// here) and makes its OpenGL context current on the render thread.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Window {
    private final long handle;
    private final int width;
    private final int height;

    public Window(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW (is there an X display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("Unable to create the GLFW window");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        this.width = width;
        this.height = height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
