// Stand-in for Minecraft's source type of the server command tree (no real game here).
package net.minecraft.client.multiplayer;

/**
 * Empty here, unlike the game's class, which supplies player names and other suggestions.
 */
public class ClientSuggestionProvider {
}
