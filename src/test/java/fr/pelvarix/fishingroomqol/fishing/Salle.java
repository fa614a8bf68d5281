/*
 * Shared helpers for the fishing tests: the side board as script lines, a check on seen lines that
 * also accepts small capitals, the arrival in a zone, and a run that joins what was seen into one
 * string.
 */
package fr.pelvarix.fishingroomqol.fishing;

import java.util.List;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Small;

/** Pour les tests de la salle de pêche : l'encart latéral tel que le serveur l'envoie, et le texte vu. */
final class Salle {
    private Salle() {}

    /** Grade, niveau, pièces · shells, éclats, zone, puissance, missions, espèces et une quête. */
    static final String[] TABLEAU = tableau("1 176");

    /** Le même encart avec d'autres pièces. */
    static String[] tableau(String pieces) {
        // Starts with board clear so each call sends a whole new board; only the coin line depends
        // on pieces, for example 1 176 or 1 476 in SessionTest.
        return new String[] {
            "board clear",
            "board §e§lLA FISHING ROOM",
            "line §6§lPÊCHEUR",
            "line \uea4a §fNiveau 12 §7· §a45 %",
            "line §e" + pieces + " §7· §b35",
            "line §d21",
            "line §fValsureau Nv.2",
            "line §fPuissance 2 675",
            "line §fMissions 2/5",
            "line \uea5d §fEspèces 14/60",
            "line \uea94 §fPêcher des carpes 3/10",
        };
    }

    /** Vrai si une ligne vue contient le texte, tel quel ou en petites capitales (panneaux du HUD). */
    static boolean vu(List<String> lignes, String texte) {
        String caps = Small.caps(texte);
        // Matching is by substring, so a short text also matches inside a longer line.
        return lignes.stream().anyMatch(l -> l.contains(texte) || l.contains(caps));
    }

    /** Connexion au serveur de pêche, dans la zone Lac Paisible. */
    static void arrivee() {
        Jeu.rejoindre();
        Jeu.jouer("board §bLa Fishing Room", "line Lac Paisible Nv.3", "tick");
    }

    /** Joue les lignes et rend ce qui a été vu, une ligne par chose vue. */
    static String joue(String... lignes) {
        return String.join("\n", Jeu.jouer(lignes));
    }
}
