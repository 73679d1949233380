// Stand-in for the embedded Chromium binding's mutable boolean holder.
package dev.mitatix.wdcef.misc;

public class BoolRef {
}
