package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.fishing.Contest;
import fr.pelvarix.fishingroomqol.fishing.Fishing;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.FishingRodItem;

/**
 * Switches HUD profiles by activity (fishing, away from fishing, contest)
 * while the active profile ({@link QolConfig#activeProfile}) is one of the
 * auto profiles. Auto profiles are ordinary {@link Hud} profiles, seeded as
 * a copy of "Pêche" on first use.
 */
public final class AutoProfile {

    public static final String FISHING = "Pêche", AWAY = "Hors pêche", CONTEST = "Concours";
    private static final List<String> AUTO = List.of(FISHING, AWAY, CONTEST);

    /**
     * wanted is the committed activity. candidate is the latest detection still waiting out its
     * hold, and since is when it first appeared.
     */
    private static String wanted = FISHING, candidate = "";
    private static long since;
    private static int tick;

    /** The activity last detected and held long enough to commit. */
    public static String mode() {
        return wanted;
    }

    public static boolean auto(String profile) {
        return AUTO.contains(profile);
    }

    /** Detection: contest wins, then whether a rod is out or in hand. */
    private static String detect(Minecraft client) {
        if (Contest.active()) return CONTEST;
        // The cast hook counts as fishing, and so does a rod held in either hand without casting.
        boolean fishing = client.player.fishing != null
                || client.player.getMainHandItem().getItem() instanceof FishingRodItem
                || client.player.getOffhandItem().getItem() instanceof FishingRodItem;
        return fishing ? FISHING : AWAY;
    }

    /** Seeds missing auto profiles as a copy of "Pêche" (or the current profile). */
    private static void ensure() {
        Map<String, Map<String, QolConfig.PanelLayout>> profiles = Qol.CONFIG.profiles;
        Hud.profileNames();
        // If "Pêche" does not exist yet, every missing auto profile, "Pêche" included, is copied
        // from the current profile. Each gets its own new map of layout copies.
        var base = profiles.getOrDefault(FISHING, Hud.profile());
        for (String name : AUTO) {
            if (profiles.containsKey(name)) continue;
            Map<String, QolConfig.PanelLayout> copy = new LinkedHashMap<>();
            for (var entry : base.entrySet()) copy.put(entry.getKey(), entry.getValue().copy());
            profiles.put(name, copy);
        }
    }

    public static void tick(Minecraft client) {
        if (client.player == null || !Fishing.onFishingRoom(client)) return;
        // Detection runs on every 10th tick while on the fishing room. The counter only advances
        // then, but the hold is measured in wall-clock time.
        if (++tick % 10 != 0) return;

        String found = detect(client);
        long now = System.currentTimeMillis();
        // A change of activity restarts the hold, and nothing is committed on this pass.
        if (!found.equals(candidate)) { candidate = found; since = now; return; }
        // 2.5 s of stable detection to commit.
        if (now - since < 2500) return;
        // Committed even when auto switching is off, so mode() still reports the activity to other
        // features such as the Discord status.
        wanted = found;
        // Switching only happens while the active profile is one of the auto profiles. Picking any
        // other profile stops it.
        if (!Qol.CONFIG.autoProfile || !auto(Qol.CONFIG.activeProfile)) return;
        ensure();
        // Fall back to "Pêche" when the wanted profile isn't among the custom profiles.
        String target = Qol.CONFIG.customProfiles.contains(wanted) ? wanted : FISHING;
        if (!target.equals(Qol.CONFIG.activeProfile)) Hud.switchProfile(target);
    }
}
