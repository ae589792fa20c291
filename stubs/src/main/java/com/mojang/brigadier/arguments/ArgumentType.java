// Stand-in for Brigadier's ArgumentType: turns one typed word into an argument value.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /**
     * Brigadier's parses from a StringReader, not one word.
     */
    T parse(String word);
}
