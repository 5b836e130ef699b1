// Stand-in for Minecraft's resource identifier (namespace:path).
package net.minecraft;

import java.util.Objects;

public final class class_2960 implements Comparable<class_2960> {
    public static final class_9139<class_9129, class_2960> field_48267 = class_9139.of(
            (buf, id) -> buf.writeString(id.toString()), buf -> method_60654(buf.readString()));
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = method_43902(namespace, path);
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        return id;
    }

    /** Parses "ns:path" or "path" (namespace minecraft), throwing on bad characters. */
    public static class_2960 method_60654(String text) {
        class_2960 id = method_12829(text);
        // Throws IllegalArgumentException here, while Minecraft throws its own invalid-identifier
        // exception.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9/._-] character in id: " + text);
        return id;
    }

    public static class_2960 method_12829(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? method_43902("minecraft", text) : method_43902(text.substring(0, colon), text.substring(colon + 1));
    }

    public static class_2960 method_43902(String namespace, String path) {
        if (namespace.isEmpty()) namespace = "minecraft";
        return valid(namespace, false) && valid(path, true) ? new class_2960(namespace, path) : null;
    }

    private static boolean valid(String text, boolean path) {
        for (char c : text.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) return false;
        }
        return true;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    /**
     * Orders by the whole "ns:path" text, so the namespace sorts first. Minecraft's identifier
     * compares the path first and the namespace only on a tie.
     */
    @Override
    public int compareTo(class_2960 other) {
        return toString().compareTo(other.toString());
    }
}
