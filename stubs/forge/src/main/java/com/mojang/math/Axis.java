// Stand-in for the game's Axis: rotations about the unit X and Y axes.
package com.mojang.math;

import org.joml.Quaternionf;

public final class Axis {
    public static final Axis f_252529_ = new Axis(1f, 0f, 0f);
    public static final Axis f_252436_ = new Axis(0f, 1f, 0f);

    private final float x;
    private final float y;
    private final float z;

    private Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf m_252977_(float degrees) {
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
    }
}
