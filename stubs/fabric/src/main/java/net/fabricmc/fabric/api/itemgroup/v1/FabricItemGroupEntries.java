// Stand-in for Fabric API's FabricItemGroupEntries: the items of a creative tab being built.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;

public class FabricItemGroupEntries {
  public final List<class_1792> items = new ArrayList<>();

  public void method_45421(class_1792 item) {
    items.add(item);
  }
}
