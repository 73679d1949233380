// Stand-in for the embedded Chromium binding's mutable boolean holder.
package dev.mitatix.wdcef.misc;

public class BoolRef {

    private boolean value;

    public BoolRef() {
    }

    public BoolRef(boolean value) {
        this.value = value;
    }

    public void set(boolean value) { this.value = value; }

    public boolean get() { return value; }
}
