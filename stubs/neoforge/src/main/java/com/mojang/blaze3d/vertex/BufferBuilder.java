// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: records the vertices it is given (positions
// after the pose, colour, uv); nothing is rasterised.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public static final class Vertex {
        public final Vector3f position;
        public int color;
        public float u;
        public float v;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }

    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex last() {
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(new Vector3f(x, y, z))));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    /**
     * Packed light is dropped here, while the game's BufferBuilder writes it into the vertex.
     */
    @Override
    public VertexConsumer setLight(int packedLight) {
        return this;
    }
}
