package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Hôtel des ventes.
 *
 *  - Objets à récupérer : comptés depuis les messages « [HDV] … à récupérer »
 *    du chat, puis recalés sur le titre de « Mes ventes ». Un pense-bête
 *    persistant invite à passer par /hdv → Mes ventes.
 *  - Mises en vente : notées depuis le chat, puis relevées dans « Mes ventes »
 *    pour signaler les objets vendus depuis le relevé précédent.
 */
public final class Hdv {
    private Hdv() {
    }

    /** Nombre d'objets à récupérer à l'HDV, jamais négatif. */
    public static int pending() {
        return Math.max(0, Qol.CONFIG.hdvPending);
    }


    /** « [HDV] … : X est à récupérer » : capture le nom de l'objet. */
    private static final Pattern UNSOLD = Pattern.compile(
            "(?i)^\\[HDV\\].*?:\\s*(.+?)\\s+est\\s+[àa]\\s+r[ée]cup[ée]rer");
    /** Le compte s'il vient avec : « 3 objets/annonces à récupérer ». */
    private static final Pattern COUNT = Pattern.compile(
            "(\\d+)\\s+(?:objets?|annonces?)\\s.*r[ée]cup[ée]rer|r[ée]cup[ée]rer\\D*(\\d+)");

    // ─── Mise en vente : le chat annonce « … mis en vente pour N pièces » ───

    private static String lastHeld = "";
    private static String lastListed = "";
    private static long lastListedAt;

    /** Lit les messages de l'HDV : mise en vente et objets à récupérer. */
    static void onChat(String raw) {
        String m = raw.trim();
        Matcher listed = LISTED.matcher(m);
        if (listed.find()) {
            // même message répété dans les 5 s : ignoré
            if (m.equals(lastListed) && System.currentTimeMillis() - lastListedAt < 5_000) return;
            lastListed = m;
            lastListedAt = System.currentTimeMillis();
            QolConfig.HdvListing l = new QolConfig.HdvListing();
            // lastHeld comes from the main hand in tick. « Objet » is used when nothing has been
            // held yet.
            l.name = lastHeld.isEmpty() ? "Objet" : lastHeld;
            l.price = BoardData.digits(listed.group(1));
            long s = listed.group(2) == null ? -1 : Menus.seconds(listed.group(2));
            // Without a positive duration the default is 24 h. For example, no « pendant » gives
            // now + 86 400 000 ms.
            l.expires = System.currentTimeMillis() + (s > 0 ? s : 24 * 3600) * 1000L;
            Qol.CONFIG.hdvListings.add(l);
            Qol.CONFIG.save();
            return;
        }
        // « X est à récupérer » ou compte à récupérer.
        if (m.regionMatches(true, 0, "[HDV]", 0, 5) && Menus.norm(m).contains("recuperer")) {
            Matcher unsold = UNSOLD.matcher(m);
            if (unsold.find()) {
                // pending() clamps a negative stored value to 0 before adding one.
                Qol.CONFIG.hdvPending = pending() + 1;
                Qol.CONFIG.hdvLast = unsold.group(1).trim();
            } else {
                Matcher n = COUNT.matcher(Menus.norm(m));
                // Exactly one of the two COUNT groups is set on a match. « 3 objets … recuperer »
                // fills group 1, « recuperer : 4 » fills group 2.
                int count = n.find() ? Integer.parseInt(n.group(1) != null ? n.group(1) : n.group(2))
                        : Math.max(1, pending());
                Qol.CONFIG.hdvPending = count; // sans compte lisible : au moins un
            }
            Qol.CONFIG.save();
            show(); // réagir à l'instant, sans attendre un changement d'onglet
        }
    }

    /** Dernier titre de menu vu, pour ne traiter chaque entrée qu'une fois. */
    private static String lastTitle = "";

    /** « mis en vente pour N pièces pendant D » : prix et durée facultative. */

    private static final Pattern LISTED = Pattern.compile(
            "(?i)mis en vente pour\\s*([\\d][\\d \u00a0\u202f.]*)\\s*pi[eè]ces?(?:\\s*pendant\\s*(.+?)\\s*(?:·|$))?");


    /** Des objets mis en vente sont connus. */
    public static boolean hasListings() {
        return !Qol.CONFIG.hdvListings.isEmpty();
    }

    /** Objets retirés par un clic dans « Mes ventes » (« Encore en vente ») :
     *  au prochain relevé, ils ne comptent pas comme vendus. */
    private static final Set<String> removed = new HashSet<>();

    public static void onSlotClick(AbstractContainerScreen<?> screen, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        if (!Menus.norm(Menus.title(screen)).startsWith("mes ventes")) return;
        if (Menus.norm(String.join(" ", Menus.lore(stack))).contains("encore en vente"))
            removed.add(Menus.norm(stack.getHoverName().getString()).trim());
    }

    private static String lastSig = "";

    /** Relève les objets de « Mes ventes » et signale ceux vendus depuis le
     *  relevé précédent. Si le nombre lu ne correspond pas au compte du titre,
     *  le relevé est incomplet : on se tait. */
    private static void readListings(AbstractContainerScreen<?> screen, String title) {
        Matcher onSale = ON_SALE.matcher(title);
        if (!onSale.find()) return; // page pas chargée
        // Group 1 is the number on sale. Group 2, the capacity, is not used.
        int shown = Integer.parseInt(onSale.group(1));

        java.util.List<QolConfig.HdvListing> read = new java.util.ArrayList<>();
        long now = System.currentTimeMillis();
        for (Menus.Item it : Menus.items(screen)) {
            long price = -1;
            long delay = -1;
            for (String line : it.lore()) {
                Matcher p = PRICE.matcher(line);
                if (p.find()) price = BoardData.digits(p.group(1));
                if (Menus.norm(line).contains("encore en vente"))
                    delay = Menus.seconds(line.substring(line.indexOf(':') + 1));
            }
            // Only items with an « encore en vente » line are kept, and only they are compared
            // against shown.
            if (delay < 0) continue; // pas en vente
            QolConfig.HdvListing l = new QolConfig.HdvListing();
            l.name = it.name();
            l.price = Math.max(0, price);
            l.expires = now + delay * 1000L;
            read.add(l);
        }
        // relevé incomplet : on se tait
        if (read.size() != shown) return;

        // The signature covers the title, the count and the names, and this runs every tick while
        // the menu is open. An unchanged menu skips the comparison. A change in price alone leaves
        // the signature unchanged.
        String sig = title + read.size() + read.stream().map(l -> l.name).toList();
        if (sig.equals(lastSig)) return;
        lastSig = sig;

        // vendu = connu au relevé précédent, absent de celui-ci (même nom et
        // même prix), ni retiré par un clic, ni expiré.
        java.util.List<QolConfig.HdvListing> sold = new java.util.ArrayList<>();
        // Each matched entry is taken out of free, so duplicates pair off one to one. For example,
        // two known listings at 100 and one read at 100 leave one unmatched.
        java.util.List<QolConfig.HdvListing> free = new java.util.ArrayList<>(read);
        for (QolConfig.HdvListing known : Qol.CONFIG.hdvListings) {
            QolConfig.HdvListing match = null;
            for (QolConfig.HdvListing p : free)
                if (p.name.equals(known.name) && p.price == known.price) match = p;
            if (match != null) free.remove(match);
            else if (Menus.norm(known.name).trim() != null && removed.remove(Menus.norm(known.name).trim())) {
                // retiré par le joueur, pas vendu
            } else if (known.expires > now + 30_000) {
                // pas encore expiré (30 s de marge) : vendu
                sold.add(known);
            }
        }
        // This read becomes the baseline for the next visit, whether or not anything sold.
        Qol.CONFIG.hdvListings = read;
        Qol.CONFIG.hdvListingsAt = now;
        Qol.CONFIG.save();
        if (sold.isEmpty()) return;
        long total = 0;
        for (QolConfig.HdvListing s : sold) total += s.price;
        String names = sold.size() == 1 ? sold.get(0).name : sold.size() + " objets";
        Notify.big(Notify.Kind.AUTRE, () -> new ItemStack(Items.EMERALD), null,
                "Vendu à l'HDV", 0x55FF55, names + " · " + BoardData.num(total)
                        + " pièce" + (total > 1 ? "s" : ""), false);
        // Récapitulatif des ventes dans le chat.
        StringBuilder trail = new StringBuilder("Vendu à l'HDV depuis ta dernière visite : ");
        for (int i = 0; i < sold.size(); i++)
            trail.append(i > 0 ? ", " : "").append(sold.get(i).name)
                    .append(" (").append(BoardData.num(sold.get(i).price)).append(")");
        Qol.say(Component.literal(trail.append(".").toString()).withStyle(ChatFormatting.GREEN));
    }

    /** « a recuperer N » dans le titre normalisé de « Mes ventes » ; sans nombre : zéro. */
    private static final Pattern TAB = Pattern.compile("a recuperer\\s*(\\d+)?");

    /** « en vente 5/54 » dans le titre de « Mes ventes ». */
    private static final Pattern ON_SALE = Pattern.compile("en vente\\s*(\\d+)\\s*/\\s*(\\d+)");

    /** « Prix: 99 pièces » dans le lore d'un objet en vente. */
    private static final Pattern PRICE = Pattern.compile("(?i)prix\\s*:\\s*([\\d][\\d \u00a0\u202f.]*)");


    static void tick(Minecraft mc) {
        // L'objet tenu nomme la prochaine mise en vente annoncée dans le chat.
        if (mc.player != null && !mc.player.getMainHandItem().isEmpty()) lastHeld = BoardData.clean(
                mc.player.getMainHandItem().getHoverName().getString());

        // Menu « Mes ventes » : relevé, puis compte à récupérer une fois par entrée.
        AbstractContainerScreen<?> screen = Menus.container(mc);
        if (screen == null) {
            lastTitle = "";
            return;
        }
        String title = Menus.norm(Menus.title(screen));
        // The read runs every tick, but the pending count is recalculated only when the title
        // changes. lastTitle is cleared when no container is open, so reopening counts again.
        if (title.startsWith("mes ventes")) readListings(screen, title);
        if (title.equals(lastTitle) || !title.startsWith("mes ventes")) return; // une fois par entrée
        lastTitle = title;

        Matcher m = TAB.matcher(title);
        if (!m.find()) return;
        // « a recuperer » without a number means zero, which also clears hdvLast.
        int count = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        if (count != pending()) {
            Qol.CONFIG.hdvPending = count;
            if (count == 0) Qol.CONFIG.hdvLast = "";
            Qol.CONFIG.save();
        }
        show();
    }

    /** L'annonce persistante. */
    public static void show() {
        if (!Qol.on("inventaire")) return; // désactivée → rien ne s'affiche
        int n = pending();
        if (n <= 0) {
            Notify.unstick("hdv");
            return;
        }
        // The object's name is shown only for a single pending object whose name is known.
        String say = n == 1 && !Qol.CONFIG.hdvLast.isEmpty() ? Qol.CONFIG.hdvLast
                : n + " objet" + (n > 1 ? "s" : "") + " · /hdv puis Mes ventes";
        Notify.stick("hdv", () -> new ItemStack(Items.EMERALD), null,
                "À récupérer à l'HDV", 0x55FF55, say);
    }
}
