package fr.pelvarix.fishingroomqol.chat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Amis. Ajouter un ami nécessite qu'il ait ce mod : si ce n'est pas le cas,
 * on refuse et on le dit.
 */
public final class Friends
{
    /** Pseudos en ligne à la passe précédente (null = première passe, on ne notifie pas). */
    private static Set<String> lastOnline;
    private static int ticks;
    /** Ticks d'attente après la connexion avant de surveiller les amis. */
    private static int warmup;

    private Friends() {}

    public static void reset()
    {
        lastOnline = null;
        warmup = 100; //environ 5 s
    }

    public static boolean isFriend(String name)
    {
        return contains(FishChat.CONFIG.friends, name);
    }

    /**
     * Ajoute ou retire un ami. Retourne le message à afficher.
     */
    public static String toggleMessage(String name)
    {
        // Removing a friend is always allowed. Adding one requires the player to have the mod.
        if (!isFriend(name) && !FishChat.GROUPS.hasMod(name))
            return Groups.noModMessage(name);

        boolean added = toggle(name);

        return added
            ? "★ " + name + " ajouté à tes amis. Tu seras prévenu dans le chat quand il se connecte."
            : name + " retiré de tes amis.";
    }

    static boolean toggle(String name)
    {
        List<String> list = FishChat.CONFIG.friends;
        boolean added;

        if (isFriend(name))
        {
            // Removes every entry that matches without regard to case.
            list.removeIf(s -> s.equalsIgnoreCase(name));
            added = false;
        }
        else
        {
            // Stored as typed. Lookups ignore case.
            list.add(name);
            added = true;

            //Pas de "vient de se connecter" pour un ami… déjà là
            if (lastOnline != null && Groups.isOnline(Groups.online(), name))
                lastOnline.add(name.toLowerCase(Locale.ROOT));
        }

        FishChat.CONFIG.save();
        return added;
    }

    static boolean contains(List<String> list, String name)
    {
        // A null name never matches.
        if (name == null) return false;
        for (String f : list) if (f.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** Tous les amis : les connectés d'abord, puis par ordre alphabétique. */
    public static List<String> sorted()
    {
        Set<String> online = Groups.online();
        List<String> out = new ArrayList<>(FishChat.CONFIG.friends);

        // False sorts before true, so online friends come first. Ties are broken by lowercased
        // name.
        out.sort(Comparator.comparing((String f) -> !Groups.isOnline(online, f))
            .thenComparing(f -> f.toLowerCase(Locale.ROOT)));

        return out;
    }

    public static int onlineCount()
    {
        Set<String> online = Groups.online();
        int n = 0;
        for (String f : FishChat.CONFIG.friends) if (Groups.isOnline(online, f)) n++;
        return n;
    }

    public static void tick(Minecraft minecraft)
    {
        // The warmup does not count down while there is no player or no connection.
        if (minecraft.player == null || minecraft.getConnection() == null) return;

        //Pas de "s'est connecté" pour tout le monde dans les premières
        //secondes après l'arrivée sur le serveur
        if (warmup > 0)
        {
            warmup--;
            return;
        }

        // One pass every 20 ticks, about once a second.
        if (++ticks < 20) return;
        ticks = 0;

        Set<String> online = Groups.online();

        // Lowercased so it can be compared with lastOnline without regard to case.
        Set<String> now = new HashSet<>();
        for (String friend : FishChat.CONFIG.friends)
            if (Groups.isOnline(online, friend))
            {
                now.add(friend.toLowerCase(Locale.ROOT));

                //Dernière présence connue
                FishChat.CONFIG.friendSeen.put(friend.toLowerCase(Locale.ROOT), System.currentTimeMillis());
            }

        //Notification seulement à compter de la SECONDE passe : ainsi un ami
        //qui était déjà là quand tu débarques ne t'est pas signalé
        if (lastOnline != null && FishChat.CONFIG.friendNotify)
            for (String friend : FishChat.CONFIG.friends)
            {
                String lower = friend.toLowerCase(Locale.ROOT);
                boolean wasOnline = lastOnline.contains(lower);
                boolean isOnline = now.contains(lower);
                // Only a change of state since the last pass is reported.
                if (wasOnline == isOnline) continue;

                minecraft.player.sendSystemMessage(Component.literal("[Chat] ")
                    .withStyle(ChatFormatting.LIGHT_PURPLE)
                    .append(Component.literal("● ").withStyle(isOnline ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY))
                    .append(Component.literal(friend).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(isOnline ? " vient de se connecter" : " s'est déconnecté").withStyle(ChatFormatting.GRAY)));

                // The sound plays only on a connection, never on a disconnection.
                if (isOnline)
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BIT, 1.5f));
            }

        // Replaced on every pass, so removed friends drop out of it.
        lastOnline = now;
    }
}
