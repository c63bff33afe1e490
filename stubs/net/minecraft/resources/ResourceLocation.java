package net.minecraft.resources;

/**
 * Stand-in for Minecraft's resource id: a namespace and a path, equal by both, printed as
 * {@code namespace:path}.
 */
public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
