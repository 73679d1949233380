/*
 * String keys under which each screen field is saved and read back, plus the screen entity id;
 * saving and loading must use the same constants, or stored screens lose their values.
 */
package dev.mitatix.webdisplays.core.screen;

/**
 * Canonical NBT keys for persisting screen state.
 */
public final class ScreenSaveKeys {
    private ScreenSaveKeys() {}

    public static final String URL = "Url";
    public static final String WIDTH = "Width";
    public static final String HEIGHT = "Height";
    public static final String FACING = "Facing";
    public static final String IS_WEB = "IsWeb";
    public static final String KEEP_ASPECT_RATIO = "KeepAspectRatio";
    public static final String VOLUME = "Volume";
    public static final String OWNER = "Owner";
    public static final String KEEP_ALIVE = "KeepAlive";

    /** Id of the screen entity. */
    public static final String ENTITY_ID = "screen_entity";
}
