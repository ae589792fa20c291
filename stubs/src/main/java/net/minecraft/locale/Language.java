// Stand-in for Minecraft's Language: the English texts of the lang files on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        load("minecraft");
    }

    /** Reads assets/NAMESPACE/lang/en_us.json from the class path. */
    public static void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                TEXTS.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text of a key, or the key itself when no lang file has it. */
    public static String getOrDefault(String key) {
        // Static here, where the game calls it on Language.getInstance().
        return TEXTS.getOrDefault(key, key);
    }
}
