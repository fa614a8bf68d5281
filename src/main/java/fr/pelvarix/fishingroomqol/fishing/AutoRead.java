package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Qol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

/**
 * Reading in the background.
 *
 * A single ladder of reads opens each GUI for a few ticks, reads it and closes it.
 * Started after joining, then every ten minutes or after quests changed, only while the player is idle.
 *
 * The player is told about it in chat. A mod that opens windows on its own
 * must never do it in silence.
 */
public final class AutoRead {
    private AutoRead() {}

    /**
     * The ladder runs in this order. Steps whose feature is off or whose command is missing are
     * skipped.
     */
    private enum Step {WAIT, CANNE, BOX, PET, HDV, VENTES, QUETES, QZONE, DONE}

    private static Step step = Step.DONE;
    /**
     * since is when the current step began. lastBackground is when the last read started.
     */
    private static long since, lastBackground;
    /**
     * Counts ticks with a filled menu in the current step. go() resets it.
     */
    private static int settle;
    // Quests taken or finished since the last reading of /quetes: the list must be read again.
    private static boolean questsDirty;
    private static long questsDirtyAt;

    private static final long EVERY = 600_000; // ms between two background reads

    public static void onJoin() {
        step = Step.WAIT;
        since = System.currentTimeMillis();
        // Makes the first periodic read wait ten minutes after joining.
        lastBackground = System.currentTimeMillis();
    }

    public static boolean busy() {
        // WAIT is not busy: nothing is open yet while it waits.
        return step != Step.DONE && step != Step.WAIT;
    }

    private static void go(Step s) {
        step = s;
        since = System.currentTimeMillis();
        settle = 0;
    }
    /**
     * A quest was taken or finished: read the quest list again once the server has had
     * a few seconds to update it.
     */
    public static void questsChanged() {
        questsDirty = true;
        questsDirtyAt = System.currentTimeMillis();
    }

    private static void close(Minecraft client) {
        if (Menus.container(client) != null) Menus.close(client);
    }

    private static boolean has(Minecraft client, String command) {
        // Checks the command tree the server sent. A missing command means this room does not
        // offer it.
        return client.player.connection.getCommands().getRoot().getChild(command) != null;
    }

    /** No screen open and no automation running, at a quiet moment of fishing. */
    private static boolean idle(Minecraft client) {
        if (client.gui.screen() != null || AutoQuests.busy() || AutoSell.busy()) return false;
        // Between 12 and 80 ticks after a catch, or with no line out for a while.
        int since = Fishing.now() - Fishing.lastCatchTick;
        // 12 to 80 ticks is about 0.6 to 4 s at 20 ticks per second.
        if (since >= 12 && since <= 80) return true;
        return client.player.fishing == null && Fishing.idleTicks() >= 60;
    }

    private static boolean wantQuests() {
        // Quest reading only matters with more than 3 quest slots and a known zone.
        return Qol.on("objectifs") && Qol.CONFIG.questSlots > 3 && !BoardData.zone.isEmpty();
    }

    static void tick(Minecraft client) {
        if (client.player == null) return;
        long now = System.currentTimeMillis();

        if (step == Step.DONE) {
            if (!Fishing.onFishingRoom(client) || !idle(client)) return;
            // Waits 4 s after a quest change so the server list is up to date.
            boolean quests = questsDirty && now - questsDirtyAt > 4000;
            boolean periodic = now - lastBackground > EVERY;
            if (!quests && !periodic) return;
            // Reset even for a quest-only read, which also delays the next periodic one.
            lastBackground = now;
            // Disclosure, once, before the mod reads things in the background.
            if (!Qol.CONFIG.backgroundNotice && (periodic && Hdv.hasListings() || wantQuests())) {
                Qol.CONFIG.backgroundNotice = true;
                Qol.CONFIG.save();
                Qol.say(Component.literal("Le mod relit tes quêtes et tes ventes à l'HDV en arrière-plan de temps en temps (aucun menu ne s'affiche), pour tenir Mes objectifs à jour et te prévenir quand un objet se vend.").withStyle(ChatFormatting.GRAY));
            }
            // Periodic: a background peek at the sales first, then the quests.
            if (periodic && hdv(client)) return;
            quests(client);
            return;
        }

        long elapsed = now - since;

        if (step == Step.WAIT) {
            // The join ladder is skipped entirely when gear reading or both features are off.
            if (!Qol.CONFIG.autoReadGear || (!Qol.on("equipement") && !Qol.on("familier"))) { step = Step.DONE; return; }
            // Give the connection a few seconds after joining.
            if (elapsed < 8_000 || client.gui.screen() != null || AutoQuests.busy()) return;
            // Only read while no line is out.
            if (client.player.fishing != null) return;
            if (!has(client, "canne") || !has(client, "pet")) return; // not a room where these windows exist

            List<String> read = new ArrayList<>();
            if (Qol.on("equipement")) read.addAll(List.of("ta canne", "ta boîte à pêche"));
            if (Qol.on("familier")) read.add("ton familier");
            if (Hdv.hasListings()) read.add("tes ventes à l'HDV");
            if (wantQuests()) read.add("tes quêtes");
            StringBuilder message = new StringBuilder("Lecture ");
            for (int i = 0; i < read.size(); i++)
                message.append(i == 0 ? "" : i == read.size() - 1 ? " et " : ", ").append("de ").append(read.get(i));
            Qol.say(Component.literal(message + " en arrière-plan.").withStyle(ChatFormatting.GRAY));
            lastBackground = now;

            if (Qol.on("equipement")) { client.player.connection.sendCommand("canne"); go(Step.CANNE); }
            else { client.player.connection.sendCommand("pet"); go(Step.PET); }
            return;
        }

        AbstractContainerScreen<?> screen = Menus.container(client);
        String title = screen == null ? "" : Menus.norm(Menus.title(screen));

        // A menu that never arrives must not hang the ladder.
        if (elapsed > 5_000) { close(client); step = Step.DONE; return; }
        if (screen == null || Menus.items(screen).isEmpty()) return;
        if (++settle < 4) return; // let the GUI be stable before clicking

        switch (step) {
            case CANNE -> {
                // A wrong or late title just waits; the 5 s limit ends the step if it never
                // changes.
                if (!title.startsWith("ma canne")) return;
                for (Menus.Item item : Menus.items(screen)) {
                    if (Menus.norm(item.name()).contains("boite a peche")) {
                        Menus.click(client, screen, item.slot());
                        go(Step.BOX);
                        return;
                    }
                }
                next(client);
            }
            case BOX -> {
                if (!title.contains("boite a peche")) return;
                next(client);
            }
            case PET -> {
                // Close the pet menu and move on.
                close(client);
                if (!hdv(client)) quests(client);
            }
            case HDV -> {
                if (!title.startsWith("hotel des ventes")) return;
                for (Menus.Item item : Menus.items(screen)) {
                    if (Menus.norm(item.name()).trim().equals("mes ventes")) {
                        Menus.click(client, screen, item.slot());
                        go(Step.VENTES);
                        return;
                    }
                }
                close(client);
                quests(client);
            }
            case VENTES -> {
                // Eight stable ticks so the listing is read before closing.
                if (!title.startsWith("mes ventes") || settle < 8) return; // let the sales list load
                close(client);
                quests(client);
            }
            case QUETES -> {
                if (!title.startsWith("quetes de zone")) return;
                String zone = Menus.norm(BoardData.zone);
                for (Menus.Item item : Menus.items(screen)) {
                    if (!zone.isEmpty() && Menus.norm(item.name()).contains(zone)) {
                        Menus.click(client, screen, item.slot());
                        go(Step.QZONE);
                        return;
                    }
                }
                close(client);
                questsDirty = false; // nothing to read
                step = Step.DONE; // no entry for the current zone
            }
            case QZONE -> {
                // Wait for the zone list to settle before closing it.
                if (!Quests.isZoneList(title) || settle < 8) return;
                // Cleared here, when the list has no entry for the zone, or when quests can't be
                // read. Any other exit leaves it set, so the read is retried later.
                questsDirty = false;
                close(client);
                step = Step.DONE;
            }
        }
    }

    private static void next(Minecraft client) {
        close(client);
        if (Qol.on("familier")) { client.player.connection.sendCommand("pet"); go(Step.PET); }
        else if (!hdv(client)) quests(client);
    }

    /**
     * Returns true when it took over the ladder; false lets the caller go on to quests.
     */
    private static boolean hdv(Minecraft client) {
        if (!Hdv.hasListings() || !Qol.on("inventaire") || !has(client, "hdv")) return false;
        client.player.connection.sendCommand("hdv");
        go(Step.HDV);
        return true;
    }

    private static void quests(Minecraft client) {
        // Ends the ladder when quests are not wanted or cannot be opened.
        // A change flagged while quests can't be read is dropped, or it would restart the
        // background timer on every idle tick.
        if (!wantQuests() || !has(client, "quetes") || AutoQuests.busy()) { questsDirty = false; step = Step.DONE; return; }
        client.player.connection.sendCommand("quetes");
        go(Step.QUETES);
    }
}
