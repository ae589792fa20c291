// Stand-in for Minecraft's InteractionResultHolder: the result of using an item, which this host does not read.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private InteractionResultHolder() {
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> fail(T object) {
        return new InteractionResultHolder<>();
    }
}
