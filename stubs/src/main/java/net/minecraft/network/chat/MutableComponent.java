// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for a literal. */
    @Nullable
    public String getKey() {
        return key;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(Style s) {
        // Replaces the whole style; the game merges, keeping the old values wherever the given
        // style leaves a field unset.
        style = s;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format());
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    private String format() {
        String pattern = Lang.get(key);
        if (pattern == null) {
            return key;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(next++));
                i++;
            } else if (Character.isDigit(d) && pattern.indexOf("$s", i) > i) {
                int end = pattern.indexOf("$s", i);
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int i) {
        if (i < 0 || i >= args.length) {
            // An index outside the arguments gives "" here; the game shows the whole pattern
            // unformatted instead.
            return "";
        }
        Object a = args[i];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.text, text) && java.util.Objects.equals(m.key, key)
                && java.util.Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, style, siblings);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{" + key + "}";
    }

    /**
     * English lines from assets/<namespace>/lang/en_us.json on the classpath: the lines of every loaded mod (each
     * META-INF/neoforge.mods.toml modId) merged as the game does, then namespaces named in the key on demand.
     */
    private static final class Lang {
        private static final Map<String, Map<String, String>> BY_NAMESPACE = new HashMap<>();
        private static Map<String, String> merged;

        @Nullable
        static synchronized String get(String key) {
            if (merged == null) {
                merged = new HashMap<>();
                try {
                    for (java.net.URL url : java.util.Collections.list(loader().getResources("META-INF/neoforge.mods.toml"))) {
                        try (InputStream in = url.openStream()) {
                            new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::strip)
                                    .filter(line -> line.startsWith("modId=")).map(line -> line.substring(6).replace("\"", ""))
                                    .forEach(modId -> merged.putAll(BY_NAMESPACE.computeIfAbsent(modId, Lang::load)));
                        }
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("Cannot list the loaded mods", e);
                }
            }
            if (merged.containsKey(key)) {
                return merged.get(key);
            }
            for (String part : key.split("\\.")) {
                if (part.isEmpty() || !part.matches("[a-z0-9_\\-]+")) {
                    continue;
                }
                String line = BY_NAMESPACE.computeIfAbsent(part, Lang::load).get(key);
                if (line != null) {
                    return line;
                }
            }
            return null;
        }

        private static Map<String, String> load(String namespace) {
            Map<String, String> lines = new HashMap<>();
            try (InputStream in = loader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) {
                    JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    root.getAsJsonObject().entrySet().forEach(e -> lines.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad lang file for " + namespace, e);
            }
            return lines;
        }

        private static ClassLoader loader() {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return cl == null ? MutableComponent.class.getClassLoader() : cl;
        }
    }
}
