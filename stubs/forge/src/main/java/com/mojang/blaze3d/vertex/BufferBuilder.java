// Stand-in for the game's vertex buffer: records each finished vertex as
// {x, y, z (transformed), r, g, b, a, u, v, light}; nothing is rasterised.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current = new float[10];

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f p = pose.transform(new Vector4f(x, y, z, 1f));
        current[0] = p.x;
        current[1] = p.y;
        current[2] = p.z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current[3] = r;
        current[4] = g;
        current[5] = b;
        current[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u;
        current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        current[9] = light;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(current);
        current = new float[10];
    }

    public List<float[]> vertices() {
        return vertices;
    }
}
