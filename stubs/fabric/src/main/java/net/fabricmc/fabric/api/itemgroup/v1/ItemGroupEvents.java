// Stand-in for Fabric API's ItemGroupEvents: one entries event per creative tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2960;

public final class ItemGroupEvents {
  private static final Map<class_2960, Event<ModifyEntries>> EVENTS = new ConcurrentHashMap<>();

  private ItemGroupEvents() {}

  public static Event<ModifyEntries> modifyEntriesEvent(class_2960 tab) {
    return EVENTS.computeIfAbsent(tab, t -> new Event<>(listeners -> entries -> listeners.forEach(l -> l.modifyEntries(entries))));
  }

  /** Adds items to a tab as it is built. */
  public interface ModifyEntries {
    void modifyEntries(FabricItemGroupEntries entries);
  }
}
