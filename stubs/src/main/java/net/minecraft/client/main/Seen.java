// Stand-in (not Minecraft): what the stand-in game shows or sends, one tagged line each, for Main and the tests.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

public final class Seen {
    public static final List<String> LINES = new ArrayList<>();

    private Seen() {}

    /** Records "[tag] text", e.g. add("chat", "Bonjour") or add("sent command", "msg Bob salut"). */
    public static synchronized void add(String tag, String text) {
        LINES.add("[" + tag + "] " + text);
    }

    /** Everything recorded since the last call, then forgotten. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
