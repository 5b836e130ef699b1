// Stand-in for Minecraft's synced data serializer; here it also parses a typed value.
package net.minecraft;

import java.util.function.Function;

public record class_2941<T>(String name, Function<String, T> parser) {
}
