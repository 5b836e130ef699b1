// Stand-in for Mojang's Brigadier: a piece of text an error or tooltip carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
