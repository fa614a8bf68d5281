/*
 * Builds private-message groups on a server that only relays two-person msg commands. Every group
 * action edits the local ChatConfig.Group, then broadcast queues a full roster line through Outbox
 * to each online member and marks the offline ones as unsynced. tick resends to those unsynced
 * members once they show up in the tab list. Incoming tagged messages go through onMessage, which
 * either appends a chat line or passes a state line to state. state rebuilds the roster and writes
 * notices for renames, additions and removals. Rights come from the admin and mods fields, and a
 * null admin grants every action to everyone.
 */
package fr.pelvarix.fishingroomqol.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * Groupes de messages privés (10 joueurs au plus, invités compris). Le serveur ne connaît que le
 * « msg » à deux : un message de groupe part en un « msg » par membre connecté, marqué
 * « [GR:id] ». Chaque changement (création, ajout, renommage, retrait, modérateur, départ)
 * envoie l'état complet du groupe, « [GR:id:S] », que les autres clients recopient.
 *
 * <p>Rôles : l'admin peut tout, un modo retire et renomme, un membre ajoute. Un ancien groupe
 * sans admin donne tous les droits à tout le monde. Un invité reste « en attente » jusqu'à son
 * premier message dans le groupe.
 */
public class Groups {
    /** Marque des messages de groupe (Presence ne signe pas ces « msg »). */
    public static final String TAG = "[GR:";

    /**
     * Members and pending invitees count together, since everyone() returns both lists. Only
     * addMember checks this limit, so a group made by create starts at three.
     */
    private static final int MAX_MEMBERS = 10;
    /**
     * sendMessage checks this against the raw text, before the msg command and the tag are put in
     * front of it.
     */
    private static final int MAX_TEXT = 220;
    /**
     * Longer names are cut rather than refused, in both create and rename; state copies received
     * names without cutting them.
     */
    private static final int MAX_NAME = 24;

    /**
     * Two to sixteen letters, digits or underscores. It validates invitees and also rejects
     * senders in onMessage.
     */
    private static final Pattern PSEUDO = Pattern.compile("[A-Za-z0-9_]{2,16}");
    /** « [GR:id] texte » ou « [GR:id:S] état ». */
    private static final Pattern WIRE = Pattern.compile("^\\[GR:([a-z0-9]{1,8})(:S)?\\]\\s?(.*)$", Pattern.DOTALL);
    /**
     * Used only by create, to pick new group ids.
     */
    private static final Random RANDOM = new Random();

    /**
     * Every action returns this when active() finds no group, or finds one whose active flag is
     * false.
     */
    private static final String GONE = "Tu ne fais plus partie de ce groupe.";

    /** Ticks depuis la dernière relance des membres non synchronisés. */
    private int ticks;

    // --- Clés et pseudos ----------------------------------------------------

    public static boolean isGroupKey(String key) {
        // Group conversation keys are the group id with "#" in front, which matches every "#" + id
        // built in this class.
        return key != null && key.startsWith("#");
    }

    public static String idOf(String key) {
        // Keys that are not group keys come back unchanged: idOf("#k3x") gives "k3x", and
        // idOf("abc") gives "abc".
        return isGroupKey(key) ? key.substring(1) : key;
    }

    public static boolean isValidPseudo(String name) {
        return name != null && PSEUDO.matcher(name).matches();
    }

    /** Présence d'un nom dans une liste, sans tenir compte de la casse. */
    public static boolean containsName(List<String> list, String name) {
        return list != null && Friends.contains(list, name);
    }

    /** Joueurs de la liste des joueurs (tab), en minuscules. */
    public static Set<String> online() {
        // With no connection the set is empty, so every isOnline check fails and broadcast marks
        // every target unsynced.
        Set<String> names = new HashSet<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return names;
        for (PlayerInfo player : mc.getConnection().getOnlinePlayers())
            names.add(player.getProfile().name().toLowerCase(Locale.ROOT));
        return names;
    }

    public static boolean isOnline(Set<String> online, String name) {
        // online must come from online(), which holds lower-case names. A null name counts as
        // offline.
        return name != null && online.contains(name.toLowerCase(Locale.ROOT));
    }

    /** Refus : le joueur n'a pas le mod (ou ne s'est jamais montré avec). */
    public static String noModMessage(String name) {
        return name + " n'a pas FishingRoom QoL (ou ne s'est pas encore montré avec) : "
                + "seuls les joueurs du mod peuvent être ajoutés. Lui ne reçoit rien.";
    }

    public static String myName() {
        Minecraft mc = Minecraft.getInstance();
        // Returns an empty name when there is no player. create checks for this before doing
        // anything else.
        return mc.player != null ? mc.player.getPlainTextName() : "";
    }

    // --- Rôles ---------------------------------------------------------------

    /** Ancien groupe, sans rôles : tout le monde a tous les droits. */
    public static boolean legacy(ChatConfig.Group group) {
        // A group with no admin field is treated as having no roles at all.
        return group.admin == null;
    }

    public static boolean isAdmin(ChatConfig.Group group, String name) {
        // Case-insensitive. It is false for a null name, and also false whenever the group has no
        // admin.
        return name != null && name.equalsIgnoreCase(group.admin);
    }

    public static boolean isMod(ChatConfig.Group group, String name) {
        return containsName(group.mods, name);
    }

    public static boolean canRename(ChatConfig.Group group, String me) {
        return legacy(group) || isAdmin(group, me) || isMod(group, me);
    }

    /** Un modo retire n'importe qui sauf l'admin. */
    public static boolean canRemove(ChatConfig.Group group, String me, String target) {
        // Example: a mod may remove a plain member or an invitee, but canRemove returns false when
        // the mod targets the admin. The admin, or anyone in a legacy group, may remove anyone.
        return legacy(group) || isAdmin(group, me) || (isMod(group, me) && !isAdmin(group, target));
    }

    public static boolean canManageMods(ChatConfig.Group group, String me) {
        // Only the admin may change moderators. Plain members and mods may not.
        return legacy(group) || isAdmin(group, me);
    }

    // --- Joueurs du mod ----------------------------------------------------------

    public boolean hasMod(String name) {
        // modUsers holds every player who has been seen with the mod's tag, and invite refuses
        // anyone missing from it.
        return containsName(FishChat.CONFIG.modUsers, name);
    }

    /** Joueur vu avec la marque du mod. */
    public void seen(String name) {
        // noModUsers is keyed by lower-case name. Taking the name out clears an earlier refusal,
        // and remove returns non-null only if an entry was there.
        boolean changed = FishChat.CONFIG.noModUsers.remove(name.toLowerCase(Locale.ROOT)) != null;
        // The name is added with its original case. The config is saved only if something changed,
        // so repeated messages from a known player do not rewrite it.
        if (!hasMod(name)) {
            FishChat.CONFIG.modUsers.add(name);
            changed = true;
        }
        if (changed) FishChat.CONFIG.save();
    }

    // --- Groupes -------------------------------------------------------------------

    public ChatConfig.Group byKey(String key) {
        // Returns null for keys that are not group keys and for unknown ids, but it does not check
        // the active flag.
        return isGroupKey(key) ? FishChat.CONFIG.groups.get(idOf(key)) : null;
    }

    /** Groupe dont on fait encore partie, sinon null. */
    private ChatConfig.Group active(String id) {
        ChatConfig.Group group = FishChat.CONFIG.groups.get(id);
        // After leave or removal the group stays in the config with active set to false. This
        // helper makes such groups count as gone.
        return group != null && group.active ? group : null;
    }

    private static List<String> everyone(ChatConfig.Group group) {
        // Builds a fresh list on each call, so broadcast can append the extra target without
        // changing the group.
        List<String> all = new ArrayList<>(group.members);
        all.addAll(group.pending);
        return all;
    }

    /** Un joueur peut-il être invité ? Retourne l'erreur, ou null. */
    private String invite(String name) {
        // The checks run in order and the first failure is returned.
        if (!isValidPseudo(name)) return "Pseudo invalide : " + name;
        if (name.equalsIgnoreCase(myName())) return "Tu es déjà dans le groupe.";
        if (!hasMod(name)) {
            // Records when the refusal happened, keyed by lower-case name; seen() deletes this
            // entry later.
            FishChat.CONFIG.noModUsers.put(name.toLowerCase(Locale.ROOT), System.currentTimeMillis());
            return noModMessage(name);
        }
        return null;
    }

    /** Crée un groupe depuis la conversation avec {@code partner}. Retourne « #id », ou « ! » + erreur. */
    public String create(String partner, String newMember) {
        String me = myName();
        // The "!" prefix is how callers tell an error apart from a returned "#id" key.
        if (me.isEmpty()) return "!Pas connecté.";
        String error = invite(partner);
        // partner is checked first, so when both names fail, only partner's error is reported.
        if (error == null) error = invite(newMember);
        // The duplicate check runs last, so it only reports after both names have passed invite.
        if (error == null && partner.equalsIgnoreCase(newMember)) error = newMember + " est déjà dans la conversation.";
        if (error != null) return "!" + error;

        ChatConfig.Group group = new ChatConfig.Group();
        // A random base-36 string of at most six characters, which fits the 1 to 8 character id
        // that WIRE accepts. The loop retries until the id is not already used locally.
        do group.id = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36);
        while (FishChat.CONFIG.groups.containsKey(group.id));
        // For example "Ana", "Bob" and "Cy" give "Ana, Bob, Cy", 12 characters, which is kept as
        // it is. Anything past 24 characters is cut off.
        String name = me + ", " + partner + ", " + newMember;
        group.name = name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
        // The creator becomes admin and the only full member. The other two stay pending until
        // they send their first group message.
        group.admin = me;
        group.members.add(me);
        group.pending.add(partner);
        group.pending.add(newMember);
        FishChat.CONFIG.groups.put(group.id, group);
        // The state is sent before the local notice, and the notice is never sent to anyone.
        broadcast(group, null);
        notice("#" + group.id, "Groupe créé avec " + partner + " et " + newMember + ".");
        return "#" + group.id;
    }

    public String addMember(String id, String name) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        String error = invite(name);
        if (error != null) return error;
        // Looks for a duplicate in both members and pending, ignoring case.
        if (containsName(everyone(group), name)) return name + " est déjà dans le groupe.";
        // With nine people, one more invite is accepted; at ten the invite is refused. There is no
        // role check, so any member of an active group can invite.
        if (everyone(group).size() >= MAX_MEMBERS) return "Le groupe est complet (" + MAX_MEMBERS + " au plus, invités compris).";
        group.pending.add(name);
        broadcast(group, null);
        notice("#" + id, name + " est invité dans le groupe.");
        return null;
    }

    public String rename(String id, String name) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        if (!canRename(group, myName())) return "Seuls l'admin et les modérateurs peuvent renommer le groupe.";
        // The name is stripped before it is cut, so surrounding spaces do not use up the 24
        // characters.
        name = name.strip();
        group.name = name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
        broadcast(group, null);
        return null;
    }

    public String removeMember(String id, String name) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        if (!canRemove(group, myName(), name)) return "Tu n'as pas le droit de retirer " + name + ".";
        // The player is taken out of all three lists, so a removed mod does not keep a stale mod
        // entry.
        group.members.removeIf(m -> m.equalsIgnoreCase(name));
        group.pending.removeIf(m -> m.equalsIgnoreCase(name));
        group.mods.removeIf(m -> m.equalsIgnoreCase(name));
        // Le joueur retiré reçoit aussi l'état : il apprend qu'il n'en fait plus partie.
        broadcast(group, name);
        notice("#" + id, name + " a été retiré du groupe.");
        return null;
    }

    public String setMod(String id, String name, boolean mod) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        if (!canManageMods(group, myName())) return "Seul l'admin nomme les modérateurs.";
        // Only full members can be made mods, so pending invitees are refused.
        if (!containsName(group.members, name)) return name + " n'est pas membre du groupe.";
        // The name is removed first, so promoting someone twice adds no duplicate, and a demotion
        // is just this removal.
        group.mods.removeIf(m -> m.equalsIgnoreCase(name));
        if (mod) group.mods.add(name);
        broadcast(group, null);
        return null;
    }

    public String leave(String id) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        String me = myName();
        // Our name is removed from members and mods, so the roster sent out below no longer lists
        // us.
        group.members.removeIf(m -> m.equalsIgnoreCase(me));
        group.mods.removeIf(m -> m.equalsIgnoreCase(me));
        // L'admin qui part laisse la place au premier membre restant.
        if (isAdmin(group, me)) group.admin = group.members.isEmpty() ? null : group.members.get(0);
        // The state goes out while the group is still marked active, and active is cleared only
        // afterwards.
        broadcast(group, null);
        group.active = false;
        notice("#" + id, "Tu as quitté le groupe.");
        return null;
    }

    public String sendMessage(String id, String text) {
        ChatConfig.Group group = active(id);
        if (group == null) return GONE;
        if (text.length() > MAX_TEXT) return "Message trop long (" + MAX_TEXT + " caractères au plus).";
        Set<String> online = online();
        String me = myName();
        int sent = 0;
        for (String target : everyone(group)) {
            // Offline members are skipped and nothing is queued for them. Only states are resent
            // later, by tick.
            if (target.equalsIgnoreCase(me) || !isOnline(online, target)) continue;
            // The line on the wire is "msg <target> [GR:<id>] <text>", which is WIRE's form
            // without ":S".
            Outbox.add("msg " + target + " " + TAG + id + "] " + text);
            sent++;
        }
        // If nobody received the message, it is neither stored nor counted as our first message.
        if (sent == 0) return "Aucun membre du groupe connecté pour l'instant.";
        // Invité, on devient membre en écrivant (comme chez les autres).
        if (!containsName(group.members, me)) {
            group.pending.removeIf(p -> p.equalsIgnoreCase(me));
            group.members.add(me);
        }
        // Our own line is stored with fromMe set to true. onMessage drops our echoed msgs, so the
        // line is never stored twice.
        FishChat.CONVERSATIONS.add("#" + id, new ChatConfig.Line(System.currentTimeMillis(), true, text));
        return null;
    }

    // --- Échanges ------------------------------------------------------------------

    /** Membres, rôles et nom : « @admin,*modo,membre,?invité|nom ». */
    private static String roster(ChatConfig.Group group) {
        List<String> out = new ArrayList<>();
        // Each member gets "@" for admin, "*" for mod, or no prefix, and invitees get "?".
        // Example: admin Ana, mod Bob, member Cy, invitee Dee and name "Fish" give
        // "@Ana,*Bob,Cy,?Dee|Fish".
        for (String m : group.members) out.add((isAdmin(group, m) ? "@" : isMod(group, m) ? "*" : "") + m);
        for (String p : group.pending) out.add("?" + p);
        // The name follows the first "|". state splits with a limit of 2, so a "|" inside the name
        // is kept.
        return String.join(",", out) + "|" + group.name;
    }

    /** Envoie l'état à chaque membre connecté ; les absents sont relancés à leur retour. */
    private void broadcast(ChatConfig.Group group, String also) {
        Set<String> online = online();
        String me = myName();
        List<String> targets = everyone(group);
        // also carries a player who was just removed, because that player is no longer in any
        // list.
        if (also != null) targets.add(also);
        for (String target : targets) {
            if (target.equalsIgnoreCase(me)) continue;
            if (isOnline(online, target)) {
                Outbox.add("msg " + target + " " + TAG + group.id + ":S] " + roster(group));
                // Reaching a player clears any resend that was still pending for them.
                group.unsynced.removeIf(u -> u.equalsIgnoreCase(target));
            } else if (!containsName(group.unsynced, target)) {
                group.unsynced.add(target);
            }
        }
        // Always saves, because every caller has just changed the group's lists.
        FishChat.CONFIG.save();
    }

    /** Relance l'état vers les membres non synchronisés qui viennent de se connecter. */
    void tick(Minecraft mc) {
        // The counter only advances while a player exists, and the resend pass runs on every 40th
        // such call.
        if (mc.player == null || ++ticks < 40) return;
        ticks = 0;
        Set<String> online = online();
        boolean changed = false;
        for (ChatConfig.Group group : FishChat.CONFIG.groups.values()) {
            // Iterates over a copy, because entries are removed from unsynced inside the loop.
            for (String target : new ArrayList<>(group.unsynced)) {
                if (!isOnline(online, target)) continue;
                // Sends the current roster, so a player who was offline through several changes
                // receives only the latest state.
                Outbox.add("msg " + target + " " + TAG + group.id + ":S] " + roster(group));
                group.unsynced.remove(target);
                changed = true;
            }
        }
        if (changed) FishChat.CONFIG.save();
    }

    /** Ligne système (« * ») dans la conversation du groupe. */
    private static void notice(String key, String text) {
        ChatConfig.Line line = new ChatConfig.Line(System.currentTimeMillis(), false, text);
        // "*" marks system lines. MpWindows draws them in their own colour and never aligns them
        // as our own lines.
        line.from = "*";
        FishChat.CONVERSATIONS.add(key, line);
    }

    /** MP marqué « [GR: » reçu : message du groupe, ou nouvel état. */
    void onMessage(Minecraft mc, ChatClassifier.PrivateMessage pm) {
        // The conversation window already holds our own sends, so this stops them being added a
        // second time.
        if (pm.fromMe()) return; // nos envois sont déjà dans la fenêtre
        // U+200C characters and outer whitespace are removed first, so the tag must open the text
        // for WIRE to match.
        Matcher m = WIRE.matcher(pm.text().replace("\u200C", "").strip());
        if (!m.matches()) return;
        String sender = pm.otherPlayer();
        String id = m.group(1);
        // Before the group is looked up, seen() records the sender as a mod user, because any
        // tagged message counts as having the mod.
        if (!isValidPseudo(sender)) return;
        seen(sender);
        // group(2) is ":S", which marks a state line rather than a chat line.
        if (m.group(2) != null) {
            state(mc, id, sender, m.group(3));
            return;
        }
        ChatConfig.Group group = active(id);
        // Chat lines for groups that are unknown or have been left are dropped.
        if (group == null) return;
        // Un invité qui écrit devient membre.
        if (!containsName(group.members, sender)) {
            group.pending.removeIf(p -> p.equalsIgnoreCase(sender));
            group.members.add(sender);
        }
        ChatConfig.Line line = new ChatConfig.Line(System.currentTimeMillis(), false, m.group(3));
        line.from = sender;
        FishChat.CONVERSATIONS.add("#" + id, line);
        FishChat.CONVERSATIONS.received(mc, "#" + id);
    }

    private void state(Minecraft mc, String id, String sender, String body) {
        ChatConfig.Group group = FishChat.CONFIG.groups.get(id);
        // Seul un membre change un groupe qu'on connaît déjà.
        if (group != null && !containsName(everyone(group), sender)) return;
        // A body with no "|" gets the name "Groupe".
        String[] parts = body.split("\\|", 2);
        ChatConfig.Group next = new ChatConfig.Group();
        next.id = id;
        next.name = parts.length > 1 ? parts[1] : "Groupe";
        for (String entry : parts[0].split(",")) {
            // Entries shorter than two characters are skipped, which includes the empty entry that
            // an empty roster splits into.
            if (entry.length() < 2) continue;
            char role = entry.charAt(0);
            // "@Ana" becomes admin and member, "*Bob" becomes mod and member, "?Dee" becomes
            // pending, and "Cy" becomes a plain member.
            String name = "@*?".indexOf(role) >= 0 ? entry.substring(1) : entry;
            if (role == '?') {
                next.pending.add(name);
                continue;
            }
            // If several entries carry "@", the last one becomes admin.
            if (role == '@') next.admin = name;
            if (role == '*') next.mods.add(name);
            next.members.add(name);
        }
        String me = myName();
        // Whether our own name appears in the new roster decides between joining, being removed
        // and updating.
        boolean inside = containsName(everyone(next), me);
        String key = "#" + id;
        if (group == null) {
            // An unknown group whose roster does not list us is ignored.
            if (!inside) return;
            FishChat.CONFIG.groups.put(id, next);
            notice(key, sender + " t'a ajouté au groupe « " + next.name + " ».");
            FishChat.CONVERSATIONS.received(mc, key);
            return;
        }
        // We were removed. The group stays stored but inactive, and unsynced is cleared so tick
        // stops resending its state.
        if (!inside) {
            if (group.active) notice(key, sender + " t'a retiré du groupe.");
            group.active = false;
            group.unsynced.clear();
            FishChat.CONFIG.save();
            return;
        }
        // The notices compare the old roster with the new one, so they have to run before the
        // fields are copied over.
        if (!next.name.equals(group.name)) notice(key, sender + " a renommé le groupe en « " + next.name + " ».");
        for (String name : everyone(next))
            if (!containsName(everyone(group), name) && !name.equalsIgnoreCase(me)) notice(key, name + " a été ajouté au groupe.");
        for (String name : everyone(group))
            if (!containsName(everyone(next), name)) notice(key, name + " n'est plus dans le groupe.");
        group.name = next.name;
        group.admin = next.admin;
        // The lists are replaced by those of next, while id and unsynced are kept from the stored
        // group.
        group.mods = next.mods;
        group.members = next.members;
        group.pending = next.pending;
        // Any accepted state that lists us reactivates a group we had left or been removed from.
        group.active = true;
        FishChat.CONFIG.save();
    }
}
