// Stand-in for Minecraft's Component: a styled text, literal or translated from the lang files.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    Style getStyle();

    /** The plain text: literal text or the English translation (the key when none), then the siblings. */
    String getString();

    MutableComponent copy();
}
