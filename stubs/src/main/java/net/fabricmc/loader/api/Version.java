// Stand-in for the mod loader's version value (no real loader here).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
