// Stand-in for Minecraft's vertex consumer provider (intermediary class_4597) and its immediate
// form (class_4598), which records each batch it draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
  class_4588 getBuffer(class_1921 layer);

  /** Stand-in for the immediate provider (intermediary class_4598). */
  class class_4598 implements class_4597 {
    private final Map<class_1921, class_4588> pending = new LinkedHashMap<>();
    /** The batches drawn, in order: layer and its vertices. */
    public final List<Map.Entry<class_1921, class_4588>> drawn = new ArrayList<>();

    @Override
    public class_4588 getBuffer(class_1921 layer) {
      return pending.computeIfAbsent(layer, l -> new class_4588());
    }

    public void method_22994(class_1921 layer) {
      class_4588 batch = pending.remove(layer);
      if (batch != null) {
        drawn.add(Map.entry(layer, batch));
      }
    }

    /** Draws every batch still pending. */
    public void drawAll() {
      for (class_1921 layer : new ArrayList<>(pending.keySet())) {
        method_22994(layer);
      }
    }
  }
}
