// Stand-in for the mod loader's client entrypoint interface (no real loader here).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
