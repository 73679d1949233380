package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.fabric.item.ScreenPlacerItem;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;

/**
 * Two-click placement outline: after the first click marks one corner, a box
 * is drawn from it to the aimed block face - red on a face of the same
 * orientation, orange when the aimed face differs from the first one.
 */
public final class PlacerPreview {
    /**
     * Both fields are null between placements. One state is shared by the whole client.
     */
    private static class_243 firstCorner;
    private static class_2350 firstFace;

    private PlacerPreview() {
    }

    /**
     * Clicks alternate: the first stores the corner, and the next one clears it wherever it lands.
     */
    static void onClick(class_243 hit, class_2350 face) {
        if (firstCorner == null) {
            firstCorner = hit;
            firstFace = face;
        } else {
            firstCorner = null;
            firstFace = null;
        }
    }

    static void clear() {
        firstCorner = null;
        firstFace = null;
    }

    static void render(class_4587 matrices, class_4597.class_4598 vertices, class_243 camera) {
        class_310 client = class_310.method_1551();
        if (firstCorner == null || client.field_1724 == null) {
            return;
        }
        if (!(client.field_1724.method_6047().method_7909() instanceof ScreenPlacerItem)) {
            return;
        }
        // The box starts collapsed on the first corner and only stretches when the aim is a face
        // of the same orientation.
        class_243 second = firstCorner;
        // Red outline; orange when the aimed face differs from the first one.
        float red = 1;
        float green = 0.2f;
        float blue = 0.2f;
        if (client.field_1765 instanceof class_3965 blockHit
                && client.field_1765.method_17783() == class_239.class_240.field_1332) {
            if (blockHit.method_17780() == firstFace) {
                second = blockHit.method_17784();
            } else {
                // A different face turns the outline orange and keeps the box collapsed at the
                // first corner.
                green = 0.6f;
            }
        }
        double thin = 0.02;
        class_238 box = new class_238(firstCorner, second);
        // Thicken the box slightly along the first face's axis so the flat
        // outline stays visible.
        switch (firstFace.method_10166()) {
            case field_11048 -> box = box.method_1009(thin, 0, 0);
            case field_11052 -> box = box.method_1009(0, thin, 0);
            default -> box = box.method_1009(0, 0, thin);
        }
        // Shifted into camera-relative coordinates before drawing.
        box = box.method_989(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4588 lines = vertices.getBuffer(class_1921.method_23594());
        class_761.method_22982(matrices, lines, box, red, green, blue, 1);
        // The line batch is drawn right away.
        vertices.method_22994(class_1921.method_23594());
    }
}
