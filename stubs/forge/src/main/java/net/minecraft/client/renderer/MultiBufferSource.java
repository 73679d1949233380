// Stand-in for the game's MultiBufferSource: one recording vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    final class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final List<RenderType> ended = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /**
         * Only records the type; the game draws that type's buffered vertices and clears them.
         */
        public void m_109912_(RenderType type) {
            ended.add(type);
        }

        public Map<RenderType, BufferBuilder> buffers() {
            return buffers;
        }

        public List<RenderType> ended() {
            return ended;
        }
    }
}
