// Stand-in for the mod API's client command helpers, plus the client command tree the stand-in host runs.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import net.minecraft.client.Minecraft;

public final class ClientCommands {
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    private ClientCommands() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Host-side: the client command tree; the host passes it to the registration listeners and executes typed commands on it. */
    public static CommandDispatcher<FabricClientCommandSource> dispatcher() {
        return DISPATCHER;
    }

    /** Host-side: the source client commands run with (its client is Minecraft.getInstance()). */
    public static FabricClientCommandSource source() {
        return Minecraft::getInstance;
    }
}
