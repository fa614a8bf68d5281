/*
 * Adds fishing lines to item tooltips through Fabric's ItemTooltipCallback, registered once by
 * init(). Each section reads shared data from Prices, Fishing, Values, Vitrine and Journal and
 * appends to the tooltip's line list. Everything is skipped outside the fishing room or when the
 * matching settings are off.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Qol;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Info-bulle enrichie des objets en salle de pêche : prix HDV vu, record
 * personnel, prix au kilo, intérêt pour la vitrine et date de première prise.
 */
public final class Tooltips {
    private Tooltips() {}

    public static void init() {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            Minecraft client = Minecraft.getInstance();
            if (!Qol.on("inventaire")) return;
            if (!Qol.CONFIG.richTooltip || client.player == null) return;
            if (!Fishing.onFishingRoom(client)) return; // tooltip propre hors pêche
            // HDV : prix unitaire le plus bas vu pour cet objet (hors de l'HDV).
            if (Qol.CONFIG.hdvPrices && !Prices.inHdv()) {
                Prices.Seen seen = Prices.lowest(stack);
                if (seen != null) {
                    // Age in whole minutes, shown in minutes under an hour, hours under a day,
                    // then days: 45 gives "45 min", 150 gives "2 h", 3000 gives "2 j".
                    long ago = (System.currentTimeMillis() - seen.at) / 60000L;
                    String when = ago < 60 ? ago + " min"
                            : ago < 1440 ? (ago / 60) + " h" : (ago / 1440) + " j";
                    lines.add(Component.literal("HDV : dès ").withColor(0x8A8F94)
                            .append(Component.literal(FishPanels.fmt(seen.unit) + " pièces")
                                    .withColor(0x55FF55))
                            .append(Component.literal((stack.getCount() > 1 ? " l'unité" : "")
                                    + " · vu il y a " + when).withColor(0x8A8F94)));
                }
            }
            Fish fish = Fish.read(stack);
            // The fish sections need a readable fish with a known name; the blank line below
            // separates them from the price line.
            if (fish == null || fish.name.equals("?")) return;
            final int DIM = 0x8A8F94, GOLD = 0xFFCC55;
            lines.add(Component.empty());

            // RECORD PERSONNEL : poids de ce poisson rapporté au record de l'espèce.
            double[] rec = Fishing.record(fish.name);
            if (rec != null && rec[1] > 0 && fish.weight > 0) {
                // Percentage of the species record weight, rounded: 3.2 kg against a 4 kg record
                // shows 80 %, and 100 or more marks this fish as the record holder.
                int pct = (int) Math.round(100 * fish.weight / rec[1]);
                lines.add(Component.literal("Record perso : ").withColor(DIM)
                        .append(Component.literal(Fishing.dec(rec[1]) + " kg").withColor(GOLD))
                        .append(Component.literal(pct >= 100 ? "  ★ c'est lui" : "  · " + pct + " %")
                                .withColor(pct >= 100 ? 0xFFFF55 : DIM)));
            }

            // PRIX AU KILO (appris des ventes).
            double perKg = Values.perKg(fish.name);
            if (perKg > 0) {
                lines.add(Component.literal("Prix au kg : ").withColor(DIM)
                        .append(Component.literal("≈ " + FishPanels.fmt(Math.round(perKg)) + " pièces")
                                .withColor(GOLD)));
            }

            // VITRINE : la prise mérite-t-elle une place ?
            if (Vitrine.remarkable(fish)) {
                Vitrine.Data v = Vitrine.data();
                Vitrine.Trophy worst = Vitrine.weakest();
                // Chosen in order: a case never read gives the generic line, free slots give their
                // count with French plural endings, and otherwise worth() decides between beating
                // the weakest trophy, named when known, and not; the colour follows worth() alone.
                String text = v.readAt == 0
                        ? "🏆 Digne d'une vitrine"
                        : v.free > 0
                        ? "🏆 Digne de ta vitrine (" + v.free + " place"
                            + (v.free > 1 ? "s" : "") + " libre" + (v.free > 1 ? "s" : "") + ")"
                        : Vitrine.worth(fish)
                        ? "🏆 Mieux que ton trophée le plus faible"
                            + (worst == null ? "" : " (" + worst.name + ")")
                        : "🏆 Remarquable, mais ta vitrine a déjà mieux";
                lines.add(Component.literal(text)
                        .withColor(Vitrine.worth(fish) ? 0xFFAA00 : DIM));
            }

            // PREMIÈRE PRISE : « AAAA-MM-JJ HH:MM » → « JJ/MM/AAAA HH:MM ».
            String first = Journal.firstDate(fish.name);
            if (first != null) {
                // Takes the year from characters 0–3, the month from 5–6, the day from 8–9 and the
                // time from 11 on; strings shorter than 16 characters are shown unchanged.
                String d = first.length() >= 16
                        ? first.substring(8, 10) + "/" + first.substring(5, 7) + "/"
                            + first.substring(0, 4) + " " + first.substring(11)
                        : first;
                lines.add(Component.literal("1re prise : ").withColor(DIM)
                        .append(Component.literal(d).withColor(0xDDDDDD)));
            }
        });
    }
}
