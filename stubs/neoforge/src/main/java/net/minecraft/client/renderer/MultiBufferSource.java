// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (official names): one vertex buffer
// per render type; a batch that ends is recorded as drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** A batch that was ended: its render type and vertices. */
        public record Drawn(RenderType type, BufferBuilder buffer) {}

        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        public final List<Drawn> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Each type keeps its own open buffer until endBatch; the game's source ends the
            // previous shared-buffer batch when a type without a fixed buffer asks.
            return open.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch(RenderType type) {
            BufferBuilder buffer = open.remove(type);
            if (buffer != null) {
                drawn.add(new Drawn(type, buffer));
            }
        }

        public void endBatch() {
            for (RenderType type : new ArrayList<>(open.keySet())) {
                endBatch(type);
            }
        }
    }
}
