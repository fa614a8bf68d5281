// Stand-in for Minecraft's chat click events: stored only (no real game here).
package net.minecraft.network.chat;

import java.net.URI;

public sealed interface ClickEvent permits ClickEvent.OpenUrl, ClickEvent.RunCommand {
    record OpenUrl(URI uri) implements ClickEvent {}

    record RunCommand(String command) implements ClickEvent {}
}
