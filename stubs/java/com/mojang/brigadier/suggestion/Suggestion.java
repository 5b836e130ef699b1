// Stand-in for Mojang's Brigadier: one completion offered for the word being typed.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
}
