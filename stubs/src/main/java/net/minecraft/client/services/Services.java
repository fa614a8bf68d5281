// Stand-in for Minecraft's online services: only the profile lookup (no real game here).
package net.minecraft.client.services;

import net.minecraft.server.players.ProfileResolver;

public record Services(ProfileResolver profileResolver) {
}
