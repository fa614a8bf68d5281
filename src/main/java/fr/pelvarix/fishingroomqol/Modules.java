/*
 * Builds the hub's module catalogue and its HUD panels. registerAll registers each Module with
 * Qol, calls other classes' register or init methods, attaches card summaries, and finishes with
 * registerPanels, which hands each Panel to Hud. Each module's settings come from a supplier
 * lambda, so the list is created only when the supplier is called. The getters and setters in that
 * list read and write fields of Qol.CONFIG, FishChat.CONFIG, MineriteInvFull.CONFIG or
 * Hud.layout(id) at the moment they run. The id strings passed to panels(...), panelSettings(...)
 * and summary(...) must match the ids given to Module and Panel, because every link between them
 * is made by string.
 */
package fr.pelvarix.fishingroomqol;

import fr.pelvarix.fishingroomqol.chat.ChatConfig;
import fr.pelvarix.fishingroomqol.chat.Conversations;
import fr.pelvarix.fishingroomqol.chat.FishChat;
import fr.pelvarix.fishingroomqol.core.HubBase;
import fr.pelvarix.fishingroomqol.core.HubScreen;
import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.HudEditorScreen;
import fr.pelvarix.fishingroomqol.core.Module;
import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.core.Streamer;
import fr.pelvarix.fishingroomqol.core.Tex;
import fr.pelvarix.fishingroomqol.features.DiscordStatus;
import fr.pelvarix.fishingroomqol.features.Info;
import fr.pelvarix.fishingroomqol.features.InvButtonsScreen;
import fr.pelvarix.fishingroomqol.features.Macros;
import fr.pelvarix.fishingroomqol.features.Music;
import fr.pelvarix.fishingroomqol.features.MusicHud;
import fr.pelvarix.fishingroomqol.features.NotesScreen;
import fr.pelvarix.fishingroomqol.features.ServerPack;
import fr.pelvarix.fishingroomqol.features.SwapClicks;
import fr.pelvarix.fishingroomqol.fishing.Artisan;
import fr.pelvarix.fishingroomqol.fishing.AutoQuests;
import fr.pelvarix.fishingroomqol.fishing.AutoSell;
import fr.pelvarix.fishingroomqol.fishing.FishPanels;
import fr.pelvarix.fishingroomqol.invfull.InvFullConfig;
import fr.pelvarix.fishingroomqol.invfull.MineriteInvFull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/**
 * Catalogue central des modules du hub : chaque module regroupe un nom
 * humain, une description, une catégorie et ses réglages. Enregistre aussi
 * les panneaux du HUD.
 */
public final class Modules {

    /**
     * Only static members live here, and this private constructor means nothing can create an
     * instance.
     */
    private Modules() {}

    /**
     * Turns a 0–255 alpha into a rounded percentage label. For example, 128 becomes 128 × 100 /
     * 255 = 50.196, which rounds to "50 %". 255 gives "100 %" and 0 gives "0 %".
     */
    private static String pct(int alpha) {
        // The float arithmetic keeps the fraction until Math.round, so 128 gives 50 rather than
        // the 50 that integer division would truncate from a smaller value. Math.round on a float
        // returns an int, which the string concatenation prints without a decimal part.
        return Math.round(alpha * 100f / 255f) + " %";
    }

    /**
     * Réglages communs d'un panneau : on l'affiche en jeu, on règle sa taille
     * et l'opacité de son fond.
     */
    private static List<Module.Setting> panelSettings(String id) {
        // Each call returns a new mutable list. The lambdas call Hud.layout(id) every time they
        // run instead of capturing a layout object, so they always act on whatever layout Hud
        // holds for that id at that moment. This also means a module can be registered before its
        // panel exists.
        List<Module.Setting> list = new ArrayList<>();
        // The header line keeps the shared panel controls visually apart from the module's own
        // settings, which concat puts before this block.
        list.add(Module.header("Panneau"));
        // Visibility is stored by Hud, not in the layout object, so this toggle goes through
        // Hud.visible and Hud.setVisible with the same id.
        list.add(Module.toggle("Panneau en jeu", () -> Hud.visible(id), value -> Hud.setVisible(id, value)));
        // The layout stores scale as a float factor, while the slider works in whole percent from
        // 30 to 250 in steps of 10. Setting 120 stores 1.2f. Reading computes 1.2f × 100, which is
        // about 120.0000048, and Math.round brings it back to exactly 120. Without that rounding
        // the float error would shift the slider position.
        list.add(Module.slider("Taille", 30, 250, 10,
                () -> Math.round(Hud.layout(id).scale * 100), value -> Hud.layout(id).scale = value / 100f,
                value -> value + " %"));
        // Opacity is kept as the raw 0–255 alpha and only displayed as a percentage through pct. A
        // step of 15 divides 255 evenly into 17 steps, so both 0 and 255 are whole steps from the
        // minimum.
        list.add(Module.slider("Opacité du fond", 0, 255, 15,
                () -> Hud.layout(id).alpha, value -> Hud.layout(id).alpha = value, Modules::pct));
        // The caller may merge this list with module-specific settings through concat, or use it
        // on its own as the complete settings list.
        return list;
    }

    /**
     * Copies first into a new ArrayList before appending, because the inputs are often List.of
     * results, which cannot be modified. The output order is all of first, then all of last, so
     * module-specific settings appear above the shared panel block.
     */
    private static <T> List<T> concat(List<T> first, List<T> last) {
        List<T> out = new ArrayList<>(first);
        out.addAll(last);
        return out;
    }

    /**
     * The order of steps matters. Modules must be registered before the summary(...) calls, since
     * summary can only update modules that Qol already knows. Panels are registered last; the
     * panel settings look up Hud only when used, so the earlier registrations do not depend on
     * this step.
     */
    public static void registerAll() {
        // La config de l'alerte d'inventaire se sauve avec le hub.
        HubBase.Modules.onSave(MineriteInvFull.CONFIG::save);

        // The same id, "pecheur" here, appears in the Module constructor, panels(...),
        // panelSettings(...), the Panel registered later, and summary(...). Renaming it in one
        // place breaks the link to the others. The Module.info text is a lambda, so it is computed
        // each time it is shown.
        Qol.register(new Module("pecheur", "Mon pêcheur",
                "Ton niveau, tes pièces, tes Shells, tes éclats, ta zone et ta puissance dans un panneau à toi.",
                Module.Category.PECHE, () -> Items.FISHING_ROD, true)
                .iconTex(Tex.tex("pecheur"))
                .panels("pecheur")
                .settings(() -> concat(List.of(
                        Module.info(() -> "Les infos viennent du scoreboard du serveur : laisse « Scoreboard latéral » "
                                + "activé dans /reglages, le mod le cache lui-même.")),
                        panelSettings("pecheur"))));

        // The goal slider stores thousands of coins: 25 is shown as "25 000" and kept as 25 in
        // sessionGoal. Its range is 0 to 500 in steps of 5, and 0 is labelled "aucun".
        Qol.register(new Module("session", "Ma session",
                "Poissons pêchés, valeur des prises, pièces gagnées et prises par rareté depuis ta connexion.",
                Module.Category.PECHE, () -> Items.CLOCK, true)
                .iconTex(Tex.tex("session"))
                .panels("session")
                .settings(() -> concat(List.of(
                        Module.info(() -> "Les chiffres « par heure » s'affichent après 10 minutes de session. "
                                + "★ : au-dessus de ton record de pièces par heure."),
                        // 0 = aucun objectif
                        Module.slider("Objectif de pièces", 0, 500, 5,
                                () -> Qol.CONFIG.sessionGoal, v -> Qol.CONFIG.sessionGoal = v,
                                value -> value == 0 ? "aucun" : value + " 000")),
                        panelSettings("session"))));

        // The display-duration slider writes whole seconds, from 3 to 20, into fishNoteSeconds.
        // The two toggles write booleans straight into Qol.CONFIG, and the Panel registered later
        // under the same "prise" id reads them.
        Qol.register(new Module("prise", "Prise",
                "Chaque poisson pêché s'affiche : rareté, taille, longueur, poids, valeur, nouvelle espèce et record perso.",
                Module.Category.PECHE, () -> Items.TROPICAL_FISH, true)
                .iconTex(Tex.tex("prise"))
                .panels("prise")
                .settings(() -> concat(List.of(
                        Module.slider("Durée d'affichage", 3, 20, 1,
                                () -> Qol.CONFIG.fishNoteSeconds, v -> Qol.CONFIG.fishNoteSeconds = v,
                                value -> value + " s"),
                        Module.toggle("Son pour les prises Rare et plus", () -> Qol.CONFIG.fishRareSound,
                                value -> Qol.CONFIG.fishRareSound = value),
                        Module.toggle("Capture d'écran des variantes", "Albinos, Mélanique, Trophée, Fabuleux : une capture est prise toute seule.",
                                () -> Qol.CONFIG.fishScreenshot, value -> Qol.CONFIG.fishScreenshot = value)),
                        panelSettings("prise"))));

        // Le scoreboard reste actif dans le jeu (le mod a besoin de ses infos),
        // le mod le cache seulement de l'écran.
        Qol.register(new Module("scoreboard", "Cacher le scoreboard",
                "Le scoreboard du serveur disparaît de l'écran : tes panneaux du mod le remplacent.",
                Module.Category.PECHE, () -> Items.OAK_SIGN, true)
                .iconTex(Tex.tex("scoreboard"))
                .settings(() -> List.of(
                        Module.info(() -> "Ne coupe pas le scoreboard dans /reglages : le mod a besoin de ses infos. "
                                + "Il le cache seulement de ton écran."))));

        // questsShown is limited to 1–8 by the slider, so it never holds 0. The formatter shows
        // the plain number.
        Qol.register(new Module("objectifs", "Mes objectifs",
                "Missions du jour, espèces découvertes et quêtes de zone, avec leur progression. En vert quand c'est fini.",
                Module.Category.OBJECTIFS, () -> Items.PAPER, true)
                .iconTex(Tex.tex("objectifs"))
                .panels("objectifs")
                .settings(() -> concat(List.of(
                        Module.slider("Quêtes affichées avant « + autres »", 1, 8, 1,
                                () -> Qol.CONFIG.questsShown, v -> Qol.CONFIG.questsShown = v, value -> String.valueOf(value))),
                        panelSettings("objectifs"))));

        // The last info line reads the sizes of Artisan.DATA.recipes and Artisan.DATA.crafts each
        // time it is displayed. Its counts therefore follow the data as it is recorded, without
        // the module being registered again.
        Qol.register(new Module("artisan", "Artisan",
                "Le temps qu'il reste sur tes fabrications, une alerte quand c'est prêt, et ce que tes pièces et éclats permettent de fabriquer.",
                Module.Category.OBJECTIFS, () -> Items.CRAFTING_TABLE, true)
                .iconTex(Tex.tex("artisan"))
                .panels("artisan")
                .settings(() -> concat(List.of(
                        Module.info(() -> "Ouvre l'Artisan une fois : le mod lit les recettes (coût, durée, puissance). "
                                + "Le minuteur démarre quand tu cliques « lancer la fabrication » et se recale dans "
                                + "« Fabrications en cours »."),
                        Module.toggle("Alerte quand une fabrication est prête", () -> Qol.CONFIG.artisanNotify,
                                value -> Qol.CONFIG.artisanNotify = value),
                        Module.toggle("Nombre de fabrications possibles",
                                "Combien de recettes tes pièces, éclats et puissance permettent de lancer.",
                                () -> Qol.CONFIG.artisanCraftable, value -> Qol.CONFIG.artisanCraftable = value),
                        Module.info(() -> Artisan.DATA.recipes.size() + " recette(s) connue(s), "
                                + Artisan.DATA.crafts.size() + " fabrication(s) suivie(s).")),
                        panelSettings("artisan"))));

        // Each of the four toggles maps one-to-one to a boolean in Qol.CONFIG. None of them
        // touches panel layout, which is left to panelSettings("evenements").
        Qol.register(new Module("evenements", "Événements",
                "Boosters en cours, prochain Poisson fabuleux (14 h et 21 h), tournoi du week-end, concours et rappel de vote.",
                Module.Category.OBJECTIFS, () -> Items.FIREWORK_ROCKET, true)
                .iconTex(Tex.tex("evenements"))
                .panels("evenements")
                .settings(() -> concat(List.of(
                        Module.toggle("Poisson fabuleux (alerte 5 min avant)", () -> Qol.CONFIG.eventsFabuleux,
                                value -> Qol.CONFIG.eventsFabuleux = value),
                        Module.toggle("Tournoi (vendredi 17 h → dimanche 17 h)", () -> Qol.CONFIG.eventsTournoi,
                                value -> Qol.CONFIG.eventsTournoi = value),
                        Module.toggle("Rappel de vote", "Une fois par jour, une minute après ta connexion, tant que tu n'as pas tapé /vote.",
                                () -> Qol.CONFIG.voteReminder, value -> Qol.CONFIG.voteReminder = value),
                        Module.toggle("Résumé à la connexion", "Dans le chat : prochain concours, poisson fabuleux, tournoi, boosts, vote, quêtes et HDV.",
                                () -> Qol.CONFIG.joinSummary, value -> Qol.CONFIG.joinSummary = value)),
                        panelSettings("evenements"))));

        // This local alias points to the same object as MineriteInvFull.CONFIG, whose save was
        // hooked into HubBase.Modules.onSave at the top. Changes made through these lambdas are
        // therefore kept by that hook.
        InvFullConfig invfullConfig = MineriteInvFull.CONFIG;
        // The action calls MineriteInvFull::preview, so pressing "Tester" goes through that class
        // rather than through Notify.
        Qol.register(new Module("invfull", "Inventaire plein",
                "Te prévient en grand quand il ne te reste qu'une case libre : pense à vendre ta pêche.",
                Module.Category.OBJECTIFS, () -> Items.CHEST, false)
                .iconTex(Tex.tex("invplein"))
                .settings(() -> List.of(
                        Module.toggle("Son d'alerte", () -> invfullConfig.alertSound, value -> invfullConfig.alertSound = value),
                        Module.action("Tester", MineriteInvFull::preview))));

        // The panel id "notifgrand" differs from the module id "notify". panels(...) and
        // panelSettings(...) must use "notifgrand" to reach the Panel registered later, which
        // takes "notify" as its third argument. The test action calls Notify.big with fixed sample
        // values, including the colour 0xFFCC33.
        Qol.register(new Module("notify", "Notifications",
                "Une grande alerte à l'écran pour les prises exceptionnelles : légendaires, variantes, nouvelles espèces.",
                Module.Category.AFFICHAGE, () -> Items.BELL, true)
                .iconTex(Tex.tex("notify"))
                // La pile est un panneau libre : on la déplace en mode édition.
                .panels("notifgrand")
                .settings(() -> concat(List.of(
                        Module.toggle("Son des notifications", () -> Qol.CONFIG.notifySound,
                                value -> Qol.CONFIG.notifySound = value),
                        Module.toggle("Prises exceptionnelles", () -> Qol.CONFIG.notifyRare,
                                value -> Qol.CONFIG.notifyRare = value),
                        Module.toggle("Inventaire plein", () -> Qol.CONFIG.notifyInventory,
                                value -> Qol.CONFIG.notifyInventory = value),
                        // Une notification d'exemple pour voir le style.
                        Module.action("Tester", () -> Notify.big(Notify.Kind.AUTRE, null,
                                Notify.icon("prise"), "Prise légendaire", 0xFFCC33,
                                "Brochet géant · 81,20 cm · 4,10 kg", true))),
                        panelSettings("notifgrand"))));

        // This module has no settings of its own, so its whole settings list is the shared panel
        // block.
        Qol.register(new Module("familier", "Mon familier",
                "Ton familier équipé avec son icône, sa rareté et son niveau, comme FishOnMC (lus dans /pet).",
                Module.Category.PECHE, () -> Items.LEAD, true)
                .iconTex(Tex.tex("familier"))
                .panels("familier")
                .settings(() -> panelSettings("familier")));

        // This module declares no panels(...) and no panel settings, so it gets no size or opacity
        // controls here. The bait slider runs from 0 to 200 in steps of 5, and 0 is labelled
        // "vide".
        Qol.register(new Module("equipement", "Mon équipement",
                "Moulinet, scion et tresse au-dessus de ta barre d'objets, ton appât et son nombre à côté, comme FishOnMC.",
                Module.Category.PECHE, () -> Items.FISHING_ROD, true)
                .iconTex(Tex.tex("equipement"))
                .settings(() -> List.of(
                        Module.info(() -> "Fixé au-dessus de la barre d'objets. Le nombre d'appâts baisse à chaque prise."),
                        Module.toggle("Lecture auto à la connexion",
                                "Ouvre /canne, la Boîte à pêche et /pet quelques secondes après ta connexion pour tout lire, puis referme.",
                                () -> Qol.CONFIG.autoReadGear, value -> Qol.CONFIG.autoReadGear = value),
                        Module.slider("Alerte appâts sous", 0, 200, 5,
                                () -> Qol.CONFIG.baitLow, value -> Qol.CONFIG.baitLow = value,
                                value -> value == 0 ? "vide" : String.valueOf(value)))));

        // The "Modifier les boutons" action builds an InvButtonsScreen and passes it the screen
        // currently shown. Both the new screen and the current one are read from the same
        // Minecraft.getInstance().gui.
        Qol.register(new Module("inventaire", "Inventaire",
                "Dans ton inventaire (E) : des boutons vers les menus du serveur, tes statistiques de pêche à droite et plus d'infos au survol des poissons, comme FishOnMC.",
                Module.Category.OUTILS, () -> Items.CHEST, true)
                .iconTex(Tex.tex("inventaire"))
                .settings(() -> List.of(
                        Module.info(() -> "Boutons : ⏷ sous l'inventaire pour les ouvrir, ✎ pour les modifier. "
                                + "Avec le rang Shark, Maj + clic sur Vendre = /vendre tout."),
                        Module.toggle("Statistiques de pêche", "Le cadre à droite de l'inventaire (lu dans /stats et ton carnet).",
                                () -> Qol.CONFIG.invStats, value -> Qol.CONFIG.invStats = value),
                        Module.toggle("Infobulle des poissons", "Record perso et % du record, prix au kg, date de 1re prise.",
                                () -> Qol.CONFIG.richTooltip, value -> Qol.CONFIG.richTooltip = value),
                        Module.toggle("Prix de l'HDV au survol",
                                "Le plus petit prix vu à l'HDV ces 7 derniers jours (à l'unité), sur tous tes objets. "
                                        + "Il se met à jour chaque fois que tu parcours l'HDV.",
                                () -> Qol.CONFIG.hdvPrices, value -> Qol.CONFIG.hdvPrices = value),
                        Module.toggle("Pastilles de rareté", "Une marque de couleur sur chaque poisson (rose pour une variante), ★ s'il mérite ta vitrine.",
                                () -> Qol.CONFIG.rarityMarker, value -> Qol.CONFIG.rarityMarker = value),
                        Module.toggle("Recherche dans les menus",
                                "Un champ au-dessus de la saccoche, de l'HDV et des coffres : les objets trouvés sont encadrés. "
                                        + "Ex. : rare, variante, poids>2, Saumon.",
                                () -> Qol.CONFIG.invSearch, value -> Qol.CONFIG.invSearch = value),
                        Module.toggle("Cases verrouillées",
                                "Alt + clic sur une case de ton inventaire : on ne peut plus la déplacer ni la jeter.",
                                () -> Qol.CONFIG.lockSlots, value -> Qol.CONFIG.lockSlots = value),
                        Module.action("Modifier les boutons", () ->
                                Minecraft.getInstance().gui.setScreen(new InvButtonsScreen(Minecraft.getInstance().gui.screen()))))));

        // The icon reuses the "evenements" texture, not a "concours" one. The contestSoon slider
        // stores minutes from 0 to 30 in steps of 5. For example, 15 is shown as "15 min avant",
        // and 0 is shown as "non".
        Qol.register(new Module("concours", "Concours",
                "Pendant un concours (toutes les 4 h, 20 min) : la famille et la zone, le temps restant, le 1er, ta meilleure prise et ta place. "
                        + "À la fin, le résultat et ta récompense.",
                Module.Category.OBJECTIFS, () -> Items.GOLDEN_HELMET, true)
                .iconTex(Tex.tex("evenements"))
                .panels("concours")
                .settings(() -> concat(List.of(
                        Module.toggle("Cacher la barre du concours en haut de l'écran", "Ses infos sont reprises dans le panneau. Elle revient si le panneau est masqué.",
                                () -> Qol.CONFIG.contestHideBar, value -> Qol.CONFIG.contestHideBar = value),
                        Module.slider("Annoncer le concours", 0, 30, 5,
                                () -> Qol.CONFIG.contestSoon, v -> Qol.CONFIG.contestSoon = v,
                                value -> value == 0 ? "non" : value + " min avant")),
                        panelSettings("concours"))));

        // Chat & MP dans le hub : la config du chat se sauve avec le hub.
        ChatConfig chatConfig = FishChat.CONFIG;
        // The chat config's save is registered with the hub in the same way as the inventory
        // alert, so changes made through the chat settings below are saved together with the hub.
        HubBase.Modules.onSave(chatConfig::save);
        // For the auto-close cycle, the getter boxes the primitive AUTO_CLOSE array into a list
        // and looks up the current mpAutoClose value in it. If the stored value is not in the
        // array, indexOf returns -1 and Math.max clamps it to 0, so the first option is shown. The
        // setter writes AUTO_CLOSE[index], which relies on AUTO_CLOSE_NAMES and AUTO_CLOSE being
        // aligned by position. The size slider maps a value such as 150 to mpScale 1.5f, like
        // panelSettings does.
        Qol.register(new Module("chat", "Chat & MP",
                "Une fenêtre par MP, groupes jusqu'à 10, onglets, chat de guilde, alertes, amis, joueurs ignorés.",
                Module.Category.CHAT, () -> Items.WRITABLE_BOOK, true)
                .iconTex(Tex.tex("chat"))
                .settings(() -> List.of(
                        Module.header("Fenêtres de MP"),
                        Module.toggle("Afficher les fenêtres", () -> chatConfig.windowsVisible,
                                value -> chatConfig.windowsVisible = value),
                        Module.toggle("Les MP s'affichent aussi dans le chat", () -> chatConfig.mpInChat,
                                value -> chatConfig.mpInChat = value),
                        Module.toggle("Son à chaque MP", () -> chatConfig.mpSound,
                                value -> chatConfig.mpSound = value),
                        Module.toggle("Ne pas déranger", "MP gardés en attente : pas de fenêtre ni de son, juste un compteur. Touche R pour les lire.",
                                () -> chatConfig.dnd, value -> chatConfig.dnd = value),
                        Module.toggle("Heure devant les messages", () -> chatConfig.showTime,
                                value -> chatConfig.showTime = value),
                        Module.cycle("Fermeture auto sans message", Conversations.AUTO_CLOSE_NAMES,
                                () -> Math.max(0, Arrays.stream(Conversations.AUTO_CLOSE).boxed().toList().indexOf(chatConfig.mpAutoClose)),
                                index -> chatConfig.mpAutoClose = Conversations.AUTO_CLOSE[index]),
                        Module.slider("Fenêtres ouvertes max", 1, 6, 1,
                                () -> chatConfig.maxWindows, value -> chatConfig.maxWindows = value, value -> String.valueOf(value)),
                        Module.slider("Lignes par fenêtre", 2, 30, 1,
                                () -> chatConfig.linesPerWindow, value -> chatConfig.linesPerWindow = value,
                                value -> String.valueOf(value)),
                        Module.slider("Taille", 50, 200, 10,
                                () -> Math.round(chatConfig.mpScale * 100), value -> chatConfig.mpScale = value / 100f, value -> value + " %"),
                        Module.slider("Opacité", 0, 255, 15,
                                () -> chatConfig.mpAlpha, value -> chatConfig.mpAlpha = value,
                                value -> Math.round(value * 100 / 255f) + " %"),
                        Module.action("Placer les fenêtres", () -> Minecraft.getInstance().gui.setScreen(new HudEditorScreen(null))),
                        Module.header("Chat"),
                        Module.toggle("Anti-spam (messages répétés regroupés)", () -> chatConfig.antiSpam,
                                value -> chatConfig.antiSpam = value),
                        Module.toggle("Son quand on te mentionne", () -> chatConfig.mentionSound,
                                value -> chatConfig.mentionSound = value),
                        Module.toggle("Mettre en avant les annonces", "Poissons fabuleux, montées de niveau, événements…",
                                () -> chatConfig.highlightAnnouncements, value -> chatConfig.highlightAnnouncements = value),
                        Module.toggle("Son des mots surveillés", () -> chatConfig.keywordSound,
                                value -> chatConfig.keywordSound = value),
                        Module.toggle("Prévenir dans le chat quand un ami se connecte",
                                () -> chatConfig.friendNotify, value -> chatConfig.friendNotify = value),
                        Module.toggle("Badge ◈ devant les joueurs qui ont le mod",
                                () -> chatConfig.modBadge, value -> chatConfig.modBadge = value),
                        Module.toggle("Me faire repérer par les joueurs du mod",
                                "Ajoute une marque invisible à la fin de tes messages : les autres joueurs qui ont "
                                        + "FishingRoom QoL savent que tu l'as et peuvent t'ajouter. Les autres ne voient rien.",
                                () -> chatConfig.announcePresence, value -> chatConfig.announcePresence = value)))
                .wiki("Chaque conversation privée a sa fenêtre (touche R pour répondre au dernier).",
                        "#Amis et groupes", "Tu ne peux ajouter en ami ou dans un groupe (jusqu'à 10) que "
                        + "des joueurs qui ont FishingRoom QoL. Un joueur sans le mod ne reçoit jamais rien : "
                        + "seul toi es prévenu.",
                        "Les onglets (Tout, Mentions, Joueurs, Privé, Guilde, Annonces, Serveur) "
                        + "apparaissent au-dessus du chat.")
                .command("/frchat mp <pseudo>", "Ouvrir une conversation.")
                .command("/frchat chercher <texte>", "Chercher dans tes conversations (ou Ctrl+F dans une fenêtre de MP).")
                .command("/frchat nepasderanger", "Activer / couper Ne pas déranger.")
                .command("/frchat alerte ajouter <mot>", "Être prévenu quand un mot apparaît dans le chat.")
                .command("/frchat ami <pseudo>", "Ajouter / retirer un ami.")
                .command("/frchat ignorer <pseudo>", "Cacher les messages d'un joueur (de ton côté).")
                .serverCommand("/msg <pseudo> <message>", "Message privé.")
                .serverCommand("/guilde", "Menu de la guilde."));

        // The info line falls back to a fixed text when ServerPack.status() returns an empty
        // string, and otherwise shows that status. This module sets no iconTex, so only the item
        // icon is given.
        Qol.register(new Module("packserveur", "Pack du serveur gardé",
                "Le pack de textures de La Fishing Room reste chargé entre deux connexions : plus d'écran de "
                        + "chargement à chaque reconnexion. Il se met à jour tout seul quand le serveur en change.",
                Module.Category.AFFICHAGE, () -> Items.PAINTING, true)
                .settings(() -> List.of(
                        Module.info(() -> ServerPack.status().isEmpty()
                                ? "Actif à la prochaine connexion" : ServerPack.status()))));

        // The first info line selects its text from DiscordStatus.state() each time it is shown,
        // so the status follows connection changes without the settings being rebuilt.
        Qol.register(new Module("discord", "Statut Discord",
                "Ton profil Discord affiche « Joue à La Fishing Room », ta zone, ce que tu fais et ton temps de jeu. "
                        + "Il faut l'appli Discord ouverte sur ton ordinateur.",
                Module.Category.AFFICHAGE, () -> Items.NAME_TAG, true)
                .iconTex(Tex.tex("discord"))
                .settings(() -> List.of(
                        Module.info(() -> switch (DiscordStatus.state()) {
                            case NO_DISCORD -> "✘ Discord introuvable : ouvre l'appli Discord (pas la version navigateur)";
                            case WAITING -> "✔ Prêt : le statut s'affiche quand tu es sur La Fishing Room";
                            // When connected, an empty lastError means the status was accepted;
                            // any other text is shown after the refusal message.
                            case CONNECTED -> DiscordStatus.lastError().isEmpty()
                                    ? "✔ Connecté à Discord"
                                    : "✘ Discord a refusé le statut : " + DiscordStatus.lastError();
                            case NOT_CONFIGURED -> "Bientôt disponible";
                            // Any state without its own case, including those added later to the
                            // enum, shows the start-up text.
                            default -> "Démarrage…";
                        }),
                        Module.info(() -> "Discord affiche CurseForge à la place ? Dans CurseForge : Paramètres → "
                                + "Confidentialité → décoche « Discord Rich Presence ». Pas besoin de fermer CurseForge."),
                        Module.header("À montrer"),
                        Module.toggle("Ma zone et son niveau", () -> Qol.CONFIG.discordZone,
                                value -> Qol.CONFIG.discordZone = value),
                        Module.toggle("Mon temps de jeu", () -> Qol.CONFIG.discordTime,
                                value -> Qol.CONFIG.discordTime = value),
                        Module.toggle("Ce que je fais", "En train de pêcher (avec le nombre de prises), en plein concours, en balade, dans les menus.",
                                () -> Qol.CONFIG.discordActivity, value -> Qol.CONFIG.discordActivity = value),
                        Module.toggle("Ma guilde", () -> Qol.CONFIG.discordGuild,
                                value -> Qol.CONFIG.discordGuild = value),
                        Module.info(() -> "Rien ne s'affiche ? Dans Discord : Paramètres > Confidentialité de "
                                + "l'activité > « Partager mon activité ». Avec CurseForge ouvert, son activité passe devant."))));

        // Like familier, this module has no settings of its own, so its whole settings list is
        // panelSettings("progression").
        Qol.register(new Module("progression", "Progression",
                "Tes zones et leur niveau, ton grade et les zones encore verrouillées (lus dans /stats).",
                Module.Category.PECHE, () -> Items.EXPERIENCE_BOTTLE, false)
                .iconTex(Tex.tex("progression"))
                .panels("progression")
                .settings(() -> panelSettings("progression")));

        Qol.register(new Module("lieu", "Lieu",
                "Une ligne discrète : ta zone, son niveau et l'heure du jeu.",
                Module.Category.AFFICHAGE, () -> Items.FILLED_MAP, false)
                .panels("lieu")
                .settings(() -> panelSettings("lieu")));

        // The two toggles decide which extra lines the coordinates panel shows. They write into
        // Qol.CONFIG, which is read by Info::coords, the function attached to the "coords" Panel.
        Qol.register(new Module("coords", "Coordonnées", "Position, direction et angles de vue.",
                Module.Category.AFFICHAGE, () -> Items.COMPASS, false)
                .panels("coords")
                .settings(() -> concat(List.of(
                        Module.toggle("Direction", () -> Qol.CONFIG.coordsDirection, value -> Qol.CONFIG.coordsDirection = value),
                        Module.toggle("Angles de vue", () -> Qol.CONFIG.coordsAngles, value -> Qol.CONFIG.coordsAngles = value)),
                        panelSettings("coords"))));

        // The icon item supplier and iconTex both give an icon, as in most modules here. The
        // settings are only the shared panel block.
        Qol.register(new Module("fps", "FPS", "Nombre d'images par seconde.",
                Module.Category.AFFICHAGE, () -> Items.GLOWSTONE_DUST, false)
                .iconTex(Tex.tex("fps"))
                .panels("fps")
                .settings(() -> panelSettings("fps")));

        // The notes themselves are edited in NotesScreen, which receives the current screen. The
        // panel registered later reads Qol.CONFIG.notes.
        Qol.register(new Module("notes", "Pense-bête", "Un petit panneau de notes à placer où tu veux sur l'écran.",
                Module.Category.AFFICHAGE, () -> Items.MAP, false)
                .panels("notes")
                .settings(() -> concat(List.of(
                        Module.action("Modifier les notes", () ->
                                Minecraft.getInstance().gui.setScreen(new NotesScreen(Minecraft.getInstance().gui.screen())))),
                        panelSettings("notes"))));

        // The "active now" toggle reads Streamer::on, but its setter ignores the value it receives
        // and calls Streamer.toggle(), so each call flips the current state. The key description
        // is recomputed each time through Keys.describe.
        Qol.register(new Module("streamer", "Mode streamer",
                "Une touche cache d'un coup tes infos personnelles (pièces, session, coordonnées) pour filmer ou streamer.",
                Module.Category.AFFICHAGE, () -> Items.ENDER_EYE, false)
                .iconTex(Tex.tex("streamer"))
                .settings(() -> List.of(
                        Module.toggle("Mode streamer actif maintenant", Streamer::on, value -> Streamer.toggle()),
                        Module.info(() -> "Touche : " + Keys.describe(Keys.streamer) + "."),
                        Module.header("À cacher"),
                        Module.toggle("Pièces et session", () -> Qol.CONFIG.streamMoney, value -> Qol.CONFIG.streamMoney = value),
                        Module.toggle("Coordonnées (panneau)", () -> Qol.CONFIG.streamCoords, value -> Qol.CONFIG.streamCoords = value))));

        // The info switch is evaluated each time it is shown, so it reflects the current
        // Music.status(). The key line says to choose keys only when all three music keys are
        // unbound; if any one is bound, it lists all three names.
        Qol.register(new Module("music", "Musique",
                "Titre, artiste, pochette et boutons de ta musique dans le jeu. Marche avec Spotify, Deezer, YouTube… sans te connecter.",
                Module.Category.AFFICHAGE, () -> Items.JUKEBOX, false)
                .iconTex(Tex.tex("music"))
                .panels("music") // pose libre : on la déplace comme les autres panneaux
                .settings(() -> concat(List.of(
                        Module.info(() -> switch (Music.status()) {
                            case UNSUPPORTED -> "Pour l'instant, la musique ne marche que sur Windows.";
                            case NOTHING -> "Aucune musique détectée : lance-la dans Spotify, Apple Music, Deezer ou ton navigateur.";
                            // PLAYING and PAUSED share one message, so the text does not tell them
                            // apart. Only the title and app are shown.
                            case PLAYING, PAUSED -> "En cours : " + Music.title() + " (" + Music.app() + ").";
                            case ERROR -> "Lecteur indisponible : " + Music.error() + ".";
                            default -> "Démarrage…";
                        }),
                        Module.action("Ouvrir la page Musique", () -> Minecraft.getInstance().gui
                                .setScreen(HubScreen.open(HubBase.Page.MUSIC))),
                        Module.info(() -> (Keys.musicToggle.isUnbound() && Keys.musicNext.isUnbound() && Keys.musicPrev.isUnbound())
                                ? "Touches : à choisir dans Raccourcis."
                                : "Touches : lecture/pause " + Keys.name(Keys.musicToggle)
                                        + " · suivant " + Keys.name(Keys.musicNext)
                                        + " · précédent " + Keys.name(Keys.musicPrev) + ".")),
                        panelSettings("music"))));

        // zoomLevel is a whole magnification factor from 2 to 10. For example, 4 is shown as "x4".
        Qol.register(new Module("zoom", "Zoom",
                "Touche maintenue pour zoomer, molette pour régler le grossissement. Pratique pour voir ton bouchon de loin.",
                Module.Category.OUTILS, () -> Items.SPYGLASS, true)
                .iconTex(Tex.tex("mod_zoom"))
                .settings(() -> List.of(
                        Module.slider("Grossissement", 2, 10, 1,
                                () -> Qol.CONFIG.zoomLevel, value -> Qol.CONFIG.zoomLevel = value, value -> "x" + value),
                        Module.toggle("Zoom progressif", () -> Qol.CONFIG.zoomSmooth, value -> Qol.CONFIG.zoomSmooth = value),
                        Module.info(() -> "Touche : " + Keys.describe(Keys.zoom) + "."))));

        // Modules définis dans leur propre fichier, branchés d'un bloc ici.
        AutoSell.register();
        AutoQuests.register();
        // The summary("macros", ...) and summary("swapclicks", ...) calls below only take effect
        // if these init calls registered modules with those ids, because summary skips any id Qol
        // does not know.
        Macros.init();
        SwapClicks.init();

        // Résumés courts affichés sur les cartes du hub.
        summary("pecheur", "Niveau, pièces, éclats, zone et puissance.");
        // Each line looks up its module by id and sets its summary text, so the ids must match
        // those given to new Module(...) above.
        summary("session", "Poissons, valeur et gains de ta session.");
        summary("prise", "Chaque poisson pêché, en détail.");
        summary("scoreboard", "Le scoreboard du serveur caché de l'écran.");
        summary("objectifs", "Missions du jour, espèces et quêtes de zone.");
        summary("familier", "Nom, niveau et rareté de ton familier.");
        summary("equipement", "Pièces de canne et appâts au-dessus de la barre d'objets.");
        summary("progression", "Zones, niveaux et grade.");
        summary("inventaire", "Boutons, statistiques et infobulles dans l'inventaire.");
        summary("concours", "Famille, temps restant, ta meilleure prise et le podium.");
        summary("chat", "Onglets, fenêtres de MP, amis, groupes, guilde.");
        summary("packserveur", "Plus de rechargement du pack de textures à chaque connexion.");
        summary("discord", "« Joue à La Fishing Room » sur ton profil Discord.");
        summary("lieu", "Zone, niveau de zone et heure du jeu.");
        summary("artisan", "Minuteurs de fabrication et ce que tu peux fabriquer.");
        summary("evenements", "Boosters, Poisson fabuleux, tournoi, vote.");
        summary("invfull", "Te prévient quand il ne reste qu'une case libre.");
        summary("notify", "Grandes alertes pour les prises exceptionnelles.");
        summary("coords", "Position, direction et angles de vue.");
        summary("fps", "Nombre d'images par seconde.");
        summary("notes", "Un panneau de notes à placer sur l'écran.");
        summary("streamer", "Cache tes infos personnelles d'une touche.");
        summary("music", "Ta musique à l'écran : pochette, titre, pause et suivant.");
        summary("zoom", "Zoom en maintenant une touche, molette pour régler.");
        // This id and "swapclicks" are not registered in this file; they depend on the calls just
        // above having run first.
        summary("macros", "Une touche envoie une commande (/vendre tout, /boite…).");
        summary("swapclicks", "Inverse le clic gauche et droit.");

        // Registering the panels last is possible because the module settings reach Hud only
        // through lambdas that run later.
        registerPanels();
    }

    /** Marque la disposition comme empilée. */
    private static QolConfig.PanelLayout stack(QolConfig.PanelLayout layout) {
        // Sets the flag on the given layout and returns the same object, so the call can wrap a
        // constructor inline.
        layout.stack = true;
        return layout;
    }

    /** Le panneau se pose à la suite de {@code under}. */
    private static Panel stacked(Panel panel, String under) {
        // Stores only the id of the panel this one follows. Like stack, it returns the same object
        // for inline use.
        panel.under = under;
        return panel;
    }

    /** Résumé court d'un module, affiché sur sa carte du hub. */
    private static void summary(String id, String summary) {
        // An unknown id makes Qol.module return null here, and the summary is then dropped without
        // any error. A mistyped id therefore fails silently.
        Module module = Qol.module(id);
        if (module != null) module.summary = summary;
    }

    /**
     * Panel ids repeat the ids used by panels(...) and panelSettings(...) above. The layout
     * arguments are positional defaults, and the fourth argument is the function that builds each
     * panel's lines.
     */
    private static void registerPanels() {
        // "pecheur" is the base that "objectifs" and "familier" name as their under. In the same
        // way, "session" is the base for "evenements", and "artisan" and "concours" follow
        // "evenements".
        Hud.register(new Panel("pecheur", "Mon pêcheur", "pecheur",
                new QolConfig.PanelLayout(true, 1f, 150, 1, 0, 4, 30), FishPanels::pecheur));
        // A stacked panel needs both the stack flag on its layout and an under id; the helpers set
        // each one separately.
        Hud.register(stacked(new Panel("objectifs", "Mes objectifs", "objectifs",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 1, 0, 4, 120)), FishPanels::objectifs), "pecheur"));
        // This runs after Hud.register, so that Hud.panel can find the panel that was just added
        // before its idle function is set.
        Hud.panel("objectifs").idle = FishPanels::objectifsIdle;
        Hud.register(stacked(new Panel("familier", "Mon familier", "familier",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 1, 0, 4, 200)), FishPanels::familier), "pecheur"));
        // "progression" names "artisan" as its under before "artisan" is registered further down.
        // Registration order does not have to follow the stacking chain, because only the id
        // string is stored here.
        Hud.register(stacked(new Panel("progression", "Progression", "progression",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 0, 0, 4, 240)), FishPanels::progression), "artisan"));
        Hud.register(stacked(new Panel("concours", "Concours", "concours",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 0, 0, 4, 110)), FishPanels::concours), "evenements"));
        Hud.register(new Panel("lieu", "Lieu", "lieu",
                new QolConfig.PanelLayout(true, 1f, 150, 1, 0, 4, 4), FishPanels::lieu));
        Hud.register(new Panel("session", "Ma session", "session",
                new QolConfig.PanelLayout(true, 1f, 150, 0, 0, 4, 40), FishPanels::session));
        Hud.register(stacked(new Panel("evenements", "Événements", "evenements",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 0, 0, 4, 110)), FishPanels::evenements), "session"));
        Hud.register(stacked(new Panel("artisan", "Artisan", "artisan",
                stack(new QolConfig.PanelLayout(true, 1f, 150, 0, 0, 4, 180)), FishPanels::artisan), "evenements"));
        // La dernière prise, un peu plus large que les panneaux de texte, et
        // qui s'efface seule.
        Panel prise = new Panel("prise", "Prise", "prise",
                new QolConfig.PanelLayout(true, 1f, 160, 2, 0, 0, 60), FishPanels::prise);
        // The fade function is attached before registration, so Hud receives the panel already
        // complete.
        prise.fadeAlpha = FishPanels::priseAlpha;
        Hud.register(prise);
        // Le lecteur de musique, traité comme un vrai panneau, avec sa
        // disposition par défaut.
        Hud.register(new Panel("music", "Musique", "music",
                MusicHud.defaultLayout(), MusicHud::lines));
        // Info::coords reads the coordsDirection and coordsAngles toggles set in the "coords"
        // module.
        Hud.register(new Panel("coords", "Coordonnées", "coords",
                new QolConfig.PanelLayout(true, 1f, 120, 0, 1, 4, 30), Info::coords));
        Hud.register(new Panel("fps", "FPS", "fps",
                new QolConfig.PanelLayout(true, 1f, 100, 1, 1, 4, 4), Info::fps));

        // Les notifications : un panneau libre sans fond, dont le glissement,
        // le fondu et le dessin viennent de Notify.
        Panel grand = new Panel("notifgrand", "Notifications", "notify",
                new QolConfig.PanelLayout(true, 1f, 0, 2, 0, 0, 100), Notify::lines);
        grand.transparent = true; // pas de fond de panneau sous les cartes
        // Together with the fade and draw hooks below, this hands the panel's movement and card
        // rendering to Notify, while Hud only places the panel.
        grand.slideY = Notify::slideY;
        grand.fadeAlpha = Notify::fade;
        grand.extra = Notify::draw;
        // The panel is registered after all its hooks are set, like "prise".
        Hud.register(grand);

        // Le pense-bête : une ligne par note de la config.
        Hud.register(new Panel("notes", "Pense-bête", "notes",
                new QolConfig.PanelLayout(true, 1f, 120, 1, 2, 4, 0), state -> {
                    // The state argument is not used; the lines depend only on Qol.CONFIG.notes,
                    // which is read each time the function runs.
                    List<Panel.Line> lines = new ArrayList<>();
                    // The gold title is always the first line, so a list with no notes still draws
                    // a panel holding only "Pense-bête".
                    lines.add(Panel.Line.of(Component.literal("Pense-bête").withStyle(ChatFormatting.GOLD)));
                    for (String note : Qol.CONFIG.notes) {
                        // A blank note becomes a single space instead of a bullet, which keeps an
                        // empty line in the panel. For example, ["acheter appâts", ""] gives "•
                        // acheter appâts" and then " ".
                        lines.add(Panel.Line.of(Component.literal(note.isBlank()
                                ? " " : "• " + note).withStyle(ChatFormatting.WHITE)));
                    }
                    // The function returns a new list on every call, so nothing is shared between
                    // calls.
                    return lines;
                }));
    }
}
