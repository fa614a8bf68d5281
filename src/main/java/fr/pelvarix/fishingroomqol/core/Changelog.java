/*
 * Holds the player-facing release notes as a fixed list of releases, newest first, each with its
 * changes tagged by a module icon. It also tracks, in the shared config, whether the installed
 * build's notes have been read and whether they have been announced. At class load the full list
 * is filtered once into the list the page shows: changes whose icon is hidden are dropped, and
 * releases left with no changes are dropped too. On join, onJoin posts a one-time chat message
 * with a clickable link to the notes page. markSeen records the build as read, and from then on
 * onJoin stays silent because unseen() turns false. Both bookkeeping fields are compared with the
 * installed version by plain string equality, so any change of version string, upgrade or
 * downgrade, counts as new.
 */
package fr.pelvarix.fishingroomqol.core;

import fr.pelvarix.fishingroomqol.FishingRoomQoL;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

/**
 * The changelog, hand-written. The icon next to a change is the module it belongs to.
 */
public final class Changelog {
    /**
     * The class is never instantiated. The release data, the filtered view and the read or
     * announced bookkeeping are all static, and the public methods are called straight on the
     * class.
     */
    private Changelog() {}

    /** One item: the module icon it belongs to, a short title, and the player-facing text. */
    public record Change(String icon, String title, String text) {}

    /** A release: its version, date, a one-line summary, and the changes folded into it. */
    public record Release(String version, String date, String summary, List<Change> changes) {}

    /** Newest first. */
    private static final List<Release> NEWS = List.of(
        new Release("1.0.1", "21/11/2026", "Avis de mise à jour.", List.of(
            new Change("notify", "Mises à jour",
                "Quand une nouvelle version sort, le mod te prévient au milieu de l’écran et met le lien de mods-site.example dans le chat. Désactivable dans les Réglages.")
        )),

        new Release("1.0.0", "21/11/2026", "Première version publique.", List.of(
            new Change("pecheur", "Sortie",
                "FishingRoom QoL est disponible pour tous les joueurs de La Fishing Room.")
        )),

        new Release("0.7.0", "19/11/2026", "Concours complet.", List.of(
            new Change("concours", "Concours",
                "Le panneau suit tout le concours : famille et zone (en rouge si tu n'y es pas), temps restant, le 1er, ta meilleure prise et ta place. À la fin : le résultat et ta récompense, notés dans le carnet."),
            new Change("concours", "Barre du concours",
                "Cachée en haut de l'écran quand le panneau Concours est affiché (ses infos y sont), de retour si tu masques le panneau. Réglable dans le module."),
            new Change("objectifs", "Profils automatiques",
                "Corrigé : passer sur Concours ou Hors pêche changeait tout le HUD. Le mod ne bascule plus que vers un profil que tu as réglé dans l'éditeur (J) ; sinon il garde Pêche."),
            new Change("objectifs", "Taille des panneaux",
                "Descend maintenant jusqu'à 30 %."),
            new Change("inventaire", "Ventes à l'HDV",
                "Corrigé : « Mis en vente » s'affiche au-dessus de la barre et non dans le chat, le mod ne le voyait pas."),
            new Change("discord", "Statut Discord",
                "Montre où tu pêches (« Pêche à Valsureau · 74 prises ») et le concours en cours avec ta place.")
        )),

        new Release("0.6.7", "19/11/2026", "Quêtes et têtes des joueurs.", List.of(
            new Change("objectifs", "Toutes tes quêtes",
                "Corrigé : le menu s'appelle « Quêtes au Havre » et le mod ne le reconnaissait pas. Mes objectifs affiche maintenant toutes tes quêtes avec leur difficulté."),
            new Change("chat", "Têtes des joueurs",
                "Mes conversations, Mes amis et les fenêtres de MP affichent la tête du joueur même quand il n'est pas connecté (retrouvée grâce à son identifiant Minecraft).")
        )),

        new Release("0.6.6", "19/11/2026", "Conversations, quêtes complètes et pack gardé pour de bon.", List.of(
            new Change("chat", "Mes conversations",
                "Le bouton ✉ du chat ouvre un vrai menu : tes conversations avec la tête du joueur, le dernier message, l'heure, les non-lus, une recherche, « Écrire à … », wizz et suppression au survol, et les réglages des fenêtres repliés en bas. L'écran d'écriture est épuré."),
            new Change("objectifs", "Toutes tes quêtes",
                "Mes objectifs affiche toutes tes quêtes de zone (lues en arrière-plan), avec leur difficulté : FACILE, MOY., DIFF. Au-delà de 4, « + autres quêtes » (survol, chat ouvert) ; le nombre se règle dans le module."),
            new Change("inventaire", "Ventes à l'HDV",
                "L'annonce est retenue dès « Mis en vente », et tes ventes sont relues en arrière-plan toutes les 10 minutes : tu es prévenu même quand tu es connecté."),
            new Change("packserveur", "Pack du serveur gardé",
                "Fonctionne aussi après avoir fermé et relancé Minecraft."),
            new Change("inventaire", "Roue de raccourcis",
                "Textes bien cadrés : la roue s'agrandit pour laisser la place au nom de l'action.")
        )),

        new Release("0.6.5", "19/11/2026", "Roue, profils automatiques, recherche et HUD plus lisible.", List.of(
            new Change("inventaire", "Roue de raccourcis",
                "Maintiens V : une roue avec les 8 premiers boutons du tiroir d'inventaire. Vise et relâche (ou clique)."),
            new Change("objectifs", "Profils automatiques",
                "Le HUD passe tout seul sur le profil Pêche (canne en main), Hors pêche ou Concours. Chaque profil se règle dans l'éditeur (J) ; un autre profil choisi à la main (Vidéo…) met le changement en pause."),
            new Change("journal", "Recherche",
                "Ctrl+F ou ⌕ dans le hub : modules, réglages, touches, wiki, commandes, espèces et carnet au même endroit."),
            new Change("objectifs", "HUD plus lisible",
                "Taille adaptée à l'écran et à l'échelle de l'interface, texte jamais trop petit, panneaux empilés à la même largeur, HUD estompé dans les menus, « Mes objectifs » replié quand tout est fait (chat ouvert : survol pour déplier). Tout se règle dans Réglages → HUD."),
            new Change("inventaire", "Ventes à l'HDV",
                "Le mod retient tes annonces (Mes ventes) et te dit ce qui s'est vendu depuis ta dernière visite ; à la connexion, il les relit en arrière-plan. Le prix « dès … » ignore tes propres annonces."),
            new Change("chat", "Wizz",
                "Réparé : la fenêtre se rouvre et tremble chez ton ami, avec une ligne jaune « ⚡ … t'a envoyé un wizz ! ». Bouton « wizz » bien visible et infobulles sur l'en-tête des fenêtres."),
            new Change("chat", "Petites fenêtres",
                "Mes amis et la barre d'onglets s'adaptent aux petits écrans ; Mon équipement se cache quand le chat est ouvert."),
            new Change("discord", "Statut Discord",
                "Affiche aussi « Se balade sur le serveur » ; astuce pour que CurseForge ne prenne plus la place.")
        )),

        new Release("0.6.4", "19/11/2026", "Amis, wizz et pack gardé.", List.of(
            new Change("equipement", "Lecture invisible",
                "La lecture de ta canne, de ta boîte à pêche, de ton familier et des quêtes se fait en arrière-plan : plus aucun menu ne s'ouvre à l'écran. Elle attend aussi que le serveur soit prêt."),
            new Change("chat", "Onglets du chat",
                "La barre d'onglets est accrochée au chat, à sa largeur, avec le compte des non-lus en pastille ; le chat garde une hauteur fixe quand il est ouvert."),
            new Change("chat", "Mes amis",
                "Une vraie liste : têtes, en ligne ou « vu il y a… », recherche, ajout par pseudo, MP en un clic. Depuis le bouton ★ du chat, le nouveau bouton « Mes amis » de l'inventaire ou /frchat amis."),
            new Change("chat", "Wizz",
                "⚡ dans l'en-tête d'une conversation : la fenêtre de ton ami revient au premier plan et tremble. Seulement si tu attends une réponse, une fois par minute, 3 au plus d'affilée."),
            new Change("chat", "Guilde",
                "Les messages de guilde aux couleurs du mod : tag, grade coloré, pseudo et message lisibles."),
            new Change("packserveur", "Pack du serveur gardé",
                "Après un premier chargement, le pack de textures reste en place : plus d'écran de chargement aux connexions suivantes."),
            new Change("objectifs", "HUD",
                "Les panneaux qui se chevauchent s'écartent tout seuls (réglable dans Réglages → HUD)."),
            new Change("journal", "Hub",
                "Nouveautés passe avant le Wiki ; /codex et /g ajoutés aux commandes.")
        )),

        new Release("0.6.3", "19/11/2026", "Messages privés en fenêtres.", List.of(
            new Change("chat", "Messages privés",
                "Les MP de La Fishing Room (« Toi → pseudo : … ») ouvrent maintenant leur fenêtre, comme sur Minerite QoL."),
            new Change("chat", "Nouvelles fenêtres",
                "Bulles de discussion (les tiennes à droite, les siennes à gauche), heure à côté de chaque message, séparateurs de jour, tête du joueur et point vert s'il est connecté, pastille de non-lus, barre de défilement."),
            new Change("chat", "Guilde",
                "Les messages de guilde (« [TAG] Grade pseudo » …) vont dans l'onglet Guilde ; écrire depuis cet onglet passe par /g."),
            new Change("journal", "Événements",
                "Les événements du monde (Pleine lune…) s'ajoutent au carnet."),
            new Change("discord", "Statut Discord",
                "Le statut s'affiche maintenant sur Discord.")
        )),

        new Release("0.6.2", "19/11/2026", "Chat, wiki et statut Discord.", List.of(
            new Change("chat", "Chat & MP",
                "Onglets au-dessus du chat (Tout, Mentions, Joueurs, Privé, Guilde, Annonces, Serveur), une fenêtre par conversation privée, amis, groupes, mots surveillés, joueurs ignorés. Touche R pour répondre, /frchat pour le reste."),
            new Change("chat", "Style",
                "Onglets et fenêtres aux cadres FishOnMC, en petites capitales ; les annonces du serveur (fabuleux, montées de niveau, événements) sont mises en avant."),
            new Change("journal", "Wiki",
                "Nouvelle page du hub : 11 chapitres illustrés (débuter, poissons, zones, canne, familiers, événements, quêtes, commerce, grades, commandes, le mod), recherche, commandes cliquables et tableau de tes zones tiré du Codex."),
            new Change("discord", "Statut Discord",
                "« Joue à La Fishing Room » avec ta zone, ce que tu fais (en train de pêcher, en plein concours…) et ton temps de jeu.")
        )),

        new Release("0.6.1", "19/11/2026", "Concours, Codex et prix de l'HDV.", List.of(
            new Change("evenements", "Concours",
                "Nouvel encart : quelques minutes avant, « Concours dans … » ; pendant les 20 min, la famille, le temps restant, ta plus longue prise de la famille et le podium (lus dans /concours)."),
            new Change("journal", "Codex",
                "En parcourant le Codex, le mod retient pour chaque espèce son moment, sa famille, son poids max, ta maîtrise et tes variantes. L'onglet Espèces les affiche, y compris celles pas encore dans ton carnet."),
            new Change("journal", "Ici, maintenant",
                "Le filtre de l'onglet Espèces ne garde que ce qui se pêche dans ta zone à l'heure du jeu, et indique combien d'espèces il te reste à découvrir."),
            new Change("inventaire", "Prix de l'HDV",
                "Au survol de n'importe quel objet : le plus petit prix vu à l'HDV ces 7 jours (à l'unité). Il suffit de parcourir l'HDV pour le mettre à jour."),
            new Change("evenements", "Correctif",
                "Le résumé du mod n'apparaît plus dans l'encart Événements.")
        )),

        new Release("0.6.0", "19/11/2026", "Résumé du jour et tes espèces.", List.of(
            new Change("evenements", "Résumé à la connexion",
                "Quelques secondes après ton arrivée, le chat récapitule : prochain concours, poisson fabuleux, tournoi, boosts, vote, quêtes de zone et objets à récupérer à l'HDV."),
            new Change("journal", "Espèces",
                "Nouvel onglet du Journal : chaque espèce pêchée avec son icône, le nombre de prises, ton record et les zones où elle se pêche (tes prises et les lignes « Ce poisson se pêche au… » des quêtes). Filtre « Ici » pour ta zone actuelle."),
            new Change("inventaire", "Recherche",
                "Le texte du champ ne déborde plus ; les filtres sont rappelés au survol.")
        )),

        new Release("0.5.2", "18/11/2026", "Fin de la v0.5 : rareté, recherche, cases verrouillées et HDV.", List.of(
            new Change("inventaire", "Pastilles de rareté",
                "Chaque poisson porte une marque de sa couleur de rareté (rose pour une variante) et une ★ s'il mérite ta vitrine. Partout : inventaire, coffres, saccoche, barre d'objets."),
            new Change("inventaire", "Recherche",
                "Un champ au-dessus de la saccoche, de l'HDV et des coffres : les objets trouvés sont encadrés en rouge. Même filtres que le carnet : rare, variante, poids>2, cm>50, valeur>500, un nom…"),
            new Change("inventaire", "Cases verrouillées",
                "Alt + clic sur une case de ton inventaire pour la verrouiller (cadenas). Impossible de la déplacer ou de la jeter ; Maj + clic sur Vendre attend que tu la déverrouilles."),
            new Change("inventaire", "HDV",
                "Quand un objet t'attend (« Invendu après 24 h… »), une carte « À récupérer à l'HDV » reste affichée et le bouton HDV de l'inventaire porte une pastille. Elle disparaît quand Mes ventes · À récupérer est vide.")
        )),

        new Release("0.5.1", "18/11/2026", "Corrections de l'inventaire et mise à jour du serveur (vitrines, quêtes).", List.of(
            new Change("inventaire", "Boutons",
                "Icônes centrées, nom et commande au survol, bouton Artisan (/artisan) à la place de Zones."),
            new Change("inventaire", "Statistiques de pêche",
                "Barre de défilement, colonnes Prises / Depuis mieux espacées, la dernière ligne n'est plus coupée, et l'infobulle d'un objet passe au-dessus du cadre."),
            new Change("inventaire", "Vitrine",
                "Infobulle : 🏆 quand un poisson mérite ta vitrine (places libres ou mieux que ton trophée le plus faible). Ouvre « Ma vitrine » au séchoir une fois pour que le mod la connaisse."),
            new Change("autosell", "Vente auto",
                "Se met en pause tant qu'un poisson pour ta vitrine est dans ton inventaire (réglable)."),
            new Change("autoquetes", "Quêtes de zone",
                "Le nombre de places (jusqu'à 8 selon ton grade) est lu dans /quetes : Mes objectifs affiche le bon total et les quêtes auto peuvent en garder jusqu'à 8."),
            new Change("artisan", "Artisan", "Le nouvel /atelier (fusion, recyclage) n'est plus pris pour l'Artisan.")
        )),

        new Release("0.5.0", "18/11/2026", "L'inventaire comme sur FishOnMC.", List.of(
            new Change("inventaire", "Boutons",
                "Sous l'inventaire (E), une rangée de boutons vers /vendre, /canne, /saccoche, /quetes, /pet, /hdv, /stats et /zones. ⏷ pour les ouvrir, ✎ pour en ajouter, les renommer, changer l'icône ou l'ordre. Rang Shark : Maj + clic sur Vendre = /vendre tout."),
            new Change("inventaire", "Statistiques de pêche",
                "À droite de l'inventaire : totaux de /stats, prises par rareté et nombre de prises depuis la dernière de chaque rareté, garantie de variante, variantes et concours. Molette pour faire défiler."),
            new Change("inventaire", "Infobulle des poissons",
                "Au survol d'un poisson : ton record pour l'espèce et le % atteint, le prix au kg, la date de ta 1re prise."),
            new Change("journal", "Carnet", "L'icône de chaque poisson s'affiche dans le carnet."),
            new Change("equipement", "Lecture auto", "Le message de lecture à la connexion est plus court.")
        )),

        new Release("0.4.2", "18/11/2026", "Journal complet : courbes, rentabilité par zone, moments et recherche.", List.of(
            new Change("journal", "Sessions",
                "Pièces par heure, courbe des gains, ★ sur ta meilleure session et un tableau de rentabilité par zone (pièces/h, prises/h, temps passé)."),
            new Change("journal", "Carnet",
                "Les moments s'ajoutent aux prises : niveaux de pêcheur, de zone et du familier, succès, récompenses, puissance gagnée, nouvelle canne. Recherche : espèce, zone, rare, variante, première, moments, poids>2, cm>50, valeur>500."),
            new Change("session", "Ma session",
                "Objectif de pièces avec sa barre (réglable) et ★ quand tu dépasses ton record par heure."),
            new Change("familier", "Mon familier",
                "La barre de niveau reprend celle du serveur, et le niveau se met à jour quand il monte."),
            new Change("equipement", "Lecture auto", "Un message te prévient avant l'ouverture des menus.")
        )),

        new Release("0.4.1", "18/11/2026", "Équipement et familier comme sur FishOnMC.", List.of(
            new Change("equipement", "Mon équipement",
                "Moulinet, scion et tresse dans un cadre au-dessus de ta barre d'objets, ton appât et son nombre à gauche. Fixé, on l'active ou le coupe dans le hub. Le nombre baisse à chaque prise."),
            new Change("equipement", "Lecture auto",
                "À la connexion, le mod ouvre /canne, la Boîte à pêche et /pet quelques secondes pour tout lire, puis referme. Réglable dans Mon équipement."),
            new Change("familier", "Mon familier",
                "Nouveau cadre : grande icône, rareté et nom en petites capitales, niveau (et barre d'XP si le serveur l'affiche)."),
            new Change("progression", "Progression", "Désactivée par défaut.")
        )),

        new Release("0.4.0", "18/11/2026", "Ta canne, ta progression et ton journal de pêche.", List.of(
            new Change("equipement", "Mon équipement",
                "Ta canne, ton moulinet, ton scion, ta tresse et tes appâts en cases, comme FishOnMC. Ouvre /canne puis ta Boîte à pêche une fois."),
            new Change("equipement", "Prochaine pièce",
                "D'après les recettes de l'Artisan : la pièce suivante pour chaque emplacement et ce qu'il te manque (pièces, éclats ou puissance)."),
            new Change("notify", "Appâts",
                "Alerte quand ta boîte à pêche passe sous le seuil choisi."),
            new Change("familier", "Mon familier",
                "L'icône de ton familier s'affiche dans sa case. Ouvre une fois le menu où il apparaît."),
            new Change("progression", "Progression",
                "Tes zones et leur niveau, la zone actuelle en doré, les zones encore verrouillées."),
            new Change("journal", "Journal",
                "Nouvelle page du hub : l'historique de tes sessions (date, durée, gains, meilleure prise) et ton carnet de prises avec les premières fois.")
        )),

        new Release("0.3.5", "18/11/2026", "L'épuré complet, comme FishOnMC.", List.of(
            new Change("hud", "Petites capitales",
                "Titres, libellés et bandeau Lieu en petites capitales, comme le mod de SampleDev."),
            new Change("notify", "Notifications",
                "Petites cartes encadrées avec l'icône de l'objet, empilées. « Inventaire plein » et « Fabrication prête » restent tant que c'est vrai."),
            new Change("pecheur", "Mon pêcheur",
                "Ta tête, ton nom avec tes étiquettes Shark et Matelot, ton niveau en barre fine."),
            new Change("familier", "Mon familier",
                "Nom, niveau et rareté de ton familier."),
            new Change("hud", "Placement",
                "Les panneaux posés au milieu de l'écran gardent leur place quand la fenêtre change de taille. « Chargement… » tant que le serveur n'a rien envoyé.")
        )),

        new Release("0.3.4", "18/11/2026", "Panneaux épurés façon FishOnMC, propres au HUD.", List.of(
            new Change("hud", "Panneaux épurés",
                "Fond discret, rails bruns en haut et en bas, titres centrés. Indépendant du thème : Noël reste sur le hub. Réglages → Panneaux épurés."),
            new Change("pecheur", "Profil",
                "Si le mod n'a pas encore lu ton profil, il te propose d'ouvrir /stats (lien cliquable)."),
            new Change("hud", "Rang Shark", "Reconnu dans la liste TAB.")
        )),

        new Release("0.3.3", "18/11/2026", "Thème Épuré, bandeau de lieu, ton profil lu par le mod et des correctifs.", List.of(
            new Change("hud", "Thème Épuré",
                "Fond sombre qui s'efface vers la droite, fin liseré brun : sobre. À choisir dans les réglages (garde ton thème avec /frqol noel off)."),
            new Change("lieu", "Lieu", "Une ligne en haut à droite : ta zone, son niveau et l'heure du jeu."),
            new Change("pecheur", "Garantie de variante",
                "Ouvre ton profil une fois : le mod suit ta garantie de variante prise après prise."),
            new Change("evenements", "Prochain concours",
                "Lu dans l'en-tête du TAB, avec une alerte 5 min avant. La consigne du mini-jeu n'apparaît plus."),
            new Change("artisan", "Artisan",
                "Le menu des ateliers fait foi : un atelier libre n'affiche plus de fabrication fantôme.")
        )),

        new Release("0.3.2", "18/11/2026", "La saccoche compte dans l'argent gagné.", List.of(
            new Change("session", "Argent gagné",
                "Pièces reçues + poissons pas encore vendus, ceux de l'inventaire et ceux de la /saccoche."),
            new Change("prise", "Saccoche",
                "Ouvre /saccoche : le mod lit la valeur de chaque poisson. Entre deux ouvertures, il l'estime d'après les prix déjà vus.")
        )),

        new Release("0.3.1", "18/11/2026", "Des panneaux plus clairs, une couleur par panneau, et les animations du Minerite QoL.", List.of(
            new Change("objectifs", "Mes objectifs",
                "Chaque quête a son étiquette (Facile, Moyenne, Difficile), sa barre, son avancement et son gain. Les quêtes en kg sont lues."),
            new Change("session", "Ma session",
                "Libellés à gauche, valeurs à droite, barre des raretés et ta meilleure prise."),
            new Change("artisan", "Artisan", "Juste le nombre de fabrications possibles, et une option pour le cacher."),
            new Change("snow", "Animations",
                "Comme sur le Minerite QoL : contour qui pulse, boule de Noël dans le coin, traîneau toutes les 45 s."),
            new Change("prise", "Prise", "L'icône du poisson s'affiche aussi pour les poissons partis directement au sac."),
            new Change("hud", "Couleurs", "Gris pour les libellés, blanc pour les valeurs, or pour les pièces, vert quand c'est fini.")
        )),

        new Release("0.3.0", "17/11/2026", "Vente et quêtes automatiques, Artisan, événements, et des prises lues sans erreur.", List.of(
            new Change("autosell", "Vente auto", "Inventaire plein : /vendre tout part tout seul juste après une prise, avec le gain affiché."),
            new Change("autoquetes", "Quêtes auto", "Plus de quête dans ta zone : le mod prend la plus difficile que ton niveau débloque."),
            new Change("prise", "Prise", "La vraie icône du poisson, et la rareté, la taille (Bébé → Gigantesque) et la variante lues sur les badges du serveur."),
            new Change("artisan", "Artisan", "Le temps restant de tes fabrications, une alerte quand c'est prêt, et ce que tu peux fabriquer."),
            new Change("evenements", "Événements", "Boosters en cours, Poisson fabuleux (14 h et 21 h), tournoi du week-end, rappel de vote."),
            new Change("objectifs", "Mes objectifs", "Le détail de tes quêtes (objectif, gain) ; le compte d'espèces n'est plus remplacé par une quête."),
            new Change("hud", "Panneaux", "Par défaut, les panneaux d'une même colonne se rangent l'un sous l'autre au lieu de se chevaucher.")
        )),

        new Release("0.2.0", "17/11/2026", "Le hub arrive : des modules à activer, des panneaux à placer où tu veux, et le thème de Noël.", List.of(
            new Change("logo", "Hub", "Maj droite (ou /frqol) ouvre le hub : choisis tes modules, règle-les, change de thème."),
            new Change("pecheur", "Mon pêcheur", "Niveau, pièces, Shells, éclats, zone et puissance dans un panneau à toi."),
            new Change("session", "Ma session", "Poissons pêchés, valeur, pièces gagnées et prises par rareté depuis ta connexion."),
            new Change("objectifs", "Mes objectifs", "Missions du jour, espèces découvertes et quêtes de zone, en vert quand c'est fini."),
            new Change("prise", "Prise", "Chaque poisson s'affiche en grand : rareté, taille, poids, valeur, nouvelle espèce, record."),
            new Change("snow", "Thème de Noël", "Activé jusqu'au 30 décembre : neige, guirlande, traîneau. Tu peux garder ton thème."),
            new Change("hud", "Modifier le HUD", "Touche J : déplace, agrandis et règle l'opacité de chaque panneau.")
        )),

        new Release("0.1.1", "17/11/2026", "Correctifs.", List.of(
            new Change("prise", "Prises", "Les poissons partis dans le sac sont aussi comptés ; la rareté ne se trompe plus.")
        )),

        new Release("0.1.0", "17/11/2026", "Première version de test.", List.of(
            new Change("pecheur", "Panneau", "Le scoreboard est remplacé par un panneau plus clair.")
        ))
    );

    /** Icons of the changes left out of the page. */
    private static final Set<String> HIDDEN = Set.of("autosell", "autoquetes");

    /**
     * The releases the page shows. Changes whose icon is in HIDDEN are removed, and
     * a release left empty is not shown.
     */
    private static final List<Release> SHOWN = NEWS.stream()
        .map(r -> new Release(r.version(), r.date(), r.summary(),
                r.changes().stream().filter(c -> !HIDDEN.contains(c.icon())).toList()))
        .filter(r -> !r.changes().isEmpty())
        .toList();

    /**
     * Returns the filtered list that was built once, when the class was initialised, so every call
     * gets the same object and no filtering runs again. The stream's map and filter keep encounter
     * order, so releases stay newest first and each release keeps its changes in their written
     * order. Example: release 0.5.1 has six changes, two of them tagged autosell and autoquetes,
     * so it appears here with four. Release 0.3.0 has seven and appears with five. With the
     * current data no release loses all its changes, so none is dropped. The outer list and each
     * changes list come from Stream.toList and cannot be modified, so callers must copy before
     * changing them.
     */
    public static List<Release> releases() { return SHOWN; }

    /** Whether the installed build has not been read yet. */
    public static boolean unseen() {
        // Compares the running version with the version stored as read. The result is true
        // whenever the two strings differ, including when the config has never stored one: equals
        // on a null argument returns false, so a fresh config reports the notes as unseen. The
        // comparison is not ordered, so going from 1.0.1 back to 1.0.0 also reads as unseen. Both
        // markSeen and onJoin take this as their first guard, so the method decides whether either
        // one does anything at all.
        return !FishingRoomQoL.version().equals(Qol.CONFIG.seenChangelog);
    }

    /** Records the installed build as read. */
    public static void markSeen() {
        // Returns early when the stored version already matches. Calling this repeatedly, for
        // example each time the notes page is shown, then never rewrites or saves the config
        // unless something changed.
        if (!unseen()) return;
        // Stores the running version, not the newest entry of the release list, so reading the
        // page covers whatever build is installed even when that build has no release entry. After
        // this assignment unseen() returns false. That also makes onJoin return at its first check
        // on every later join, until a different build is installed.
        Qol.CONFIG.seenChangelog = FishingRoomQoL.version();
        // Persists the change right away so the read state survives a restart. Without the save,
        // the field would reset on the next launch and the announcement logic would treat the
        // build as unread again.
        Qol.CONFIG.save();
    }

    /**
     * Joining with an unread build, announce it once in the chat with a link to the
     * Nouveautés page.
     */
    public static void onJoin() {
        // Once the player has read the notes for this build, there is nothing to announce,
        // whatever the announced field says.
        if (!unseen()) return;
        // A separate field from the read marker lets the chat message fire once per build even if
        // the player never opens the page. Example: with 1.0.1 installed, read marker at 1.0.0 and
        // announced marker at 1.0.0, the first join passes both checks and announces. The second
        // join still passes the read check, but stops here because the announced marker now equals
        // 1.0.1.
        if (FishingRoomQoL.version().equals(Qol.CONFIG.announcedChangelog)) return;
        // The announced marker is set to the running version, the same string the guard above
        // compares against, so the next join with this build stops at that guard. A later version
        // string will differ and trigger a new announcement.
        Qol.CONFIG.announcedChangelog = FishingRoomQoL.version();
        // The config is saved before the message is sent. The one-time flag is therefore on disk
        // as soon as the announcement is attempted, and a restart right after joining will not
        // post it a second time.
        Qol.CONFIG.save();
        // Builds one chat line from two parts: a green lead-in naming the new version, then an
        // appended link part. The link overrides the inherited green with aqua and underlines
        // itself. Clicking it runs the /frqol nouveautes command to open the notes page, and
        // hovering shows a short hint. Only the appended part carries the click and hover events,
        // so the lead-in text is not clickable. The version shown is the same string stored as
        // announced just above. The message is sent through Qol.say, which receives the finished
        // component.
        Qol.say(Component.literal("FishingRoom QoL est passé en " + FishingRoomQoL.version() + " ! ")
            .withStyle(ChatFormatting.GREEN)
            .append(Component.literal("[Voir les nouveautés]")
                .withStyle(s -> s.withColor(ChatFormatting.AQUA).withUnderlined(true)
                    .withClickEvent(new ClickEvent.RunCommand("/frqol nouveautes"))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal("Ouvrir la page Nouveautés du hub"))))));
    }
}
