/*
 * Stand-in for Brigadier's CommandSyntaxException, written from what the mod and the host call:
 * a typed line that does not fit the command tree, with a message for the player.
 */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
