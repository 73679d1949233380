// Stand-in for Fabric API's WorldRenderContext: what a world render stage sees.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_310;

public record WorldRenderContext(class_310.Camera camera) {}
