// Stand-in for brigadier's CommandDispatcher: runs typed command lines against the registered tree
// and lists the suggestions for a partly typed line. Words are split on spaces; at each word a
// literal child wins over an argument child.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	/**
	 * A second command with the same literal replaces the first.
	 */
	public void register(LiteralArgumentBuilder<S> command) {
		// Replaces the whole old tree; brigadier instead merges a same-named literal into the
		// existing node.
		roots.removeIf(root -> ((LiteralArgumentBuilder<?>) root).getLiteral().equals(command.getLiteral()));
		roots.add(command);
	}

	/**
	 * Runs a line typed without its leading slash and returns what the command returns.
	 */
	public int execute(String input, S source) throws CommandSyntaxException {
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = walk(input.trim().split(" +"), arguments, false);
		if (node == null || node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}

	/**
	 * The suggestions for the last, partly typed word of the line (empty after a trailing space).
	 */
	public List<String> getSuggestions(String input, S source) throws CommandSyntaxException {
		// Takes the raw line and returns a list; brigadier's getCompletionSuggestions takes parse
		// results and returns a future.
		String[] words = input.split(" ", -1);
		String partial = words[words.length - 1];
		Map<String, Object> arguments = new HashMap<>();
		ArgumentBuilder<S, ?> node = walk(words, arguments, true);
		SuggestionsBuilder builder = new SuggestionsBuilder(partial);
		if (node == null && words.length > 1) return List.of();
		for (ArgumentBuilder<S, ?> child : node == null ? roots : node.getChildren()) {
			if (child instanceof LiteralArgumentBuilder<?> literal) {
				builder.suggest(literal.getLiteral());
			} else {
				@SuppressWarnings("unchecked")
				SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider();
				if (provider != null) provider.getSuggestions(new CommandContext<>(source, arguments), builder);
			}
		}
		return builder.build().getList();
	}

	/**
	 * Follows the words down the tree, parsing arguments on the way; null when a word matches no
	 * child. With skipLast the last word is left for suggestions.
	 */
	private ArgumentBuilder<S, ?> walk(String[] words, Map<String, Object> arguments, boolean skipLast) throws CommandSyntaxException {
		List<ArgumentBuilder<S, ?>> children = roots;
		ArgumentBuilder<S, ?> node = null;
		for (int i = 0; i < words.length - (skipLast ? 1 : 0); i++) {
			node = match(children, words[i], arguments);
			if (node == null) return null;
			children = node.getChildren();
		}
		return node;
	}

	private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, Map<String, Object> arguments) throws CommandSyntaxException {
		for (ArgumentBuilder<S, ?> child : children) {
			if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return child;
		}
		for (ArgumentBuilder<S, ?> child : children) {
			if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
				// Only the first argument child is tried; brigadier tries every argument child and
				// keeps those that parse.
				arguments.put(argument.getName(), argument.getType().parse(word));
				return child;
			}
		}
		return null;
	}
}
