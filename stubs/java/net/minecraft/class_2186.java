// Stand-in for Minecraft's EntityArgumentType (players only): reads @a, @p, @s or a player name.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public final class class_2186 implements ArgumentType<class_2186.Selector> {
    private static final List<String> SELECTORS = List.of("@a", "@p", "@s");
    private static final SimpleCommandExceptionType NOT_FOUND = new SimpleCommandExceptionType(() -> "No player was found");
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(() -> "Invalid name or UUID");
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(type -> () -> "Unknown selector type '" + type + "'");

    /** The parsed selector: "@a", "@p", "@s" or a player name. */
    public record Selector(String text) {
    }

    public static class_2186 method_9308() {
        return new class_2186();
    }

    /** The players the selector picks for the source; none is an error. */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        String text = context.getArgument(name, Selector.class).text();
        List<class_3222> all = source.server().method_3760().method_14571();
        List<class_3222> found = switch (text) {
            case "@a" -> List.copyOf(all);
            case "@s" -> List.of(source.player());
            case "@p" -> all.stream().min(Comparator.comparingDouble(p -> distanceSquared(p, source.player()))).stream().toList();
            default -> all.stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(text)).limit(1).toList();
        };
        if (found.isEmpty()) throw NOT_FOUND.create();
        return found;
    }

    private static double distanceSquared(class_3222 a, class_3222 b) {
        double dx = a.method_23317() - b.method_23317(), dy = a.method_23318() - b.method_23318(), dz = a.method_23321() - b.method_23321();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.canRead() ? "@" + reader.read() : "@";
            if (SELECTORS.contains(type)) return new Selector(type);
            reader.setCursor(start);
            throw UNKNOWN.create(type);
        }
        String name = reader.readUnquotedString();
        // Longer text fails here; Minecraft tries it as a UUID.
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw INVALID.create();
        }
        return new Selector(name);
    }

    /** The selectors, then the online players' names, that start with what was typed. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(SELECTORS);
        if (context.getSource() instanceof class_2168 source) {
            source.server().method_3760().method_14571().forEach(p -> options.add(p.method_5477().getString()));
        }
        options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())).forEach(builder::suggest);
        return builder.buildFuture();
    }
}
