// Stand-in for Mojang's Brigadier: holds the command tree, runs command lines and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public class CommandDispatcher<S> {
    /**
     * Brigadier's own text for this error is just "Unknown command"; this is Minecraft's wording.
     */
    private static final SimpleCommandExceptionType UNKNOWN =
            new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType BAD_ARGUMENT =
            new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType NO_SEPARATOR =
            new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    /** One way through the tree: the command at its end, the values read, where reading stopped, why it stopped. */
    private record Parse<S>(Command<S> command, Map<String, Object> arguments, StringReader reader,
            List<CommandSyntaxException> errors) {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /** Whether a root literal of this name exists and is usable by the source. */
    public boolean hasRoot(String name, S source) {
        return root.getChild(name) instanceof LiteralCommandNode<S> node && node.canUse(source);
    }

    /** Runs a command line (without the leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) {
                throw parse.errors().getFirst();
            }
            throw parse.reader().getCursor() == 0 ? UNKNOWN.create() : BAD_ARGUMENT.create();
        }
        if (parse.command() == null) {
            throw UNKNOWN.create();
        }
        return parse.command().run(new CommandContext<>(source, input, parse.arguments()));
    }

    /** Completions for the last (possibly empty) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier completes from a parse result and its node ranges. This stub takes the raw
        // line and always completes the text after its last space.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder all = new SuggestionsBuilder(input, start);
        reach(root, new StringReader(input), source, new LinkedHashMap<>(), start, (node, arguments) -> {
            CommandContext<S> context = new CommandContext<>(source, input, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                try {
                    child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList()
                            .stream().map(Suggestion::getText).forEach(all::suggest);
                } catch (CommandSyntaxException ignored) {
                    // a provider that cannot complete here offers nothing
                }
            }
        });
        return all.buildFuture();
    }

    /** Children that may read the next word: a usable literal equal to it, else the usable arguments. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader, S source) {
        String word = reader.getRemaining();
        word = word.indexOf(' ') < 0 ? word : word.substring(0, word.indexOf(' '));
        // Unlike Brigadier, a matching literal that the source cannot use does not end the search
        // here: the sibling arguments are tried instead. Brigadier tries only that literal and
        // then skips it.
        if (node.getChild(word) instanceof LiteralCommandNode<S> literal && literal.canUse(source)) {
            return List.of(literal);
        }
        return node.getChildren().stream()
                .filter(child -> child instanceof ArgumentCommandNode && child.canUse(source)).toList();
    }

    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : relevant(node, reader, source)) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw NO_SEPARATOR.create();
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> result;
            if (childReader.canRead(2) && !child.getChildren().isEmpty()) {
                childReader.skip();
                result = parse(child, childReader, source, childArguments);
            } else {
                result = new Parse<>(child.getCommand(), childArguments, childReader, List.of());
            }
            if (best == null || better(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new Parse<>(node.getCommand(), arguments, reader, errors);
    }

    /** A way that reads the whole input beats one that does not; then one without errors wins. */
    private static boolean better(Parse<?> a, Parse<?> b) {
        boolean aDone = !a.reader().canRead();
        boolean bDone = !b.reader().canRead();
        return aDone != bDone ? aDone : a.errors().isEmpty() && !b.errors().isEmpty();
    }

    /** Visits every node, with the values read so far, whose next word starts at {@code target}. */
    private void reach(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, int target,
            BiConsumer<CommandNode<S>, Map<String, Object>> visit) {
        if (reader.getCursor() == target) {
            visit.accept(node, arguments);
            return;
        }
        for (CommandNode<S> child : relevant(node, reader, source)) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (childReader.canRead() && childReader.peek() == ' ' && childReader.getCursor() < target) {
                childReader.skip();
                reach(child, childReader, source, childArguments, target, visit);
            }
        }
    }
}
