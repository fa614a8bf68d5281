/*
 * Replays a server resource pack push twice against ServerPack.onPush. On the first push onPush
 * returns false, so the game downloads the pack itself, and the mod then copies it into
 * resourcepacks and announces this in chat. On the second push the kept copy is found, onPush
 * returns true and the answers go straight to the reply callback.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket.Action;

import org.junit.jupiter.api.Test;

/** Issue 7 : l'envoi du pack sur le serveur de pêche, gardé la première fois, répondu ensuite. */
class PackServeurTest {

	@Test
	void packGardePuisReponduTout() throws Exception {
		Path jeu = Jeu.demarrer();
		Jeu.rejoindre();
		// The kept file name takes the first twelve characters of this hash: 0123456789abcdef…
		// gives FishingRoom-pack-0123456789ab.zip, which is checked below.
		String hash = "0123456789abcdef0123456789abcdef01234567";
		Files.createDirectories(jeu.resolve("downloads"));
		// The keep step is expected to find the pack under downloads/<hash>, so the file is
		// written there before the first push.
		Files.writeString(jeu.resolve("downloads").resolve(hash), "pack");
		var envoi = new ClientboundResourcePackPushPacket(UUID.randomUUID(), "http://localhost/pack.zip", hash, true, Optional.empty());
		// Replies go into a list so that both their number and their order can be compared at the
		// end.
		List<ServerboundResourcePackPacket> reponses = new ArrayList<>();

		assertFalse(ServerPack.onPush(envoi, reponses::add)); // premier envoi : le jeu télécharge
		// Waiting 5.1 s gives the copy and its chat notice time to happen.
		assertTrue(Jeu.jouer("wait 5.1").contains("[chat] [FishingRoom QoL] Pack de textures du serveur gardé : les prochaines connexions n'auront plus à le recharger."));
		assertTrue(Files.exists(jeu.resolve("resourcepacks/FishingRoom-pack-0123456789ab.zip")));

		assertTrue(ServerPack.onPush(envoi, reponses::add)); // pack gardé : réponse immédiate
		// A kept pack gets the three actions of a finished download, in this order, with nothing
		// left over from the first push.
		assertEquals(List.of(Action.ACCEPTED, Action.DOWNLOADED, Action.SUCCESSFULLY_LOADED),
				reponses.stream().map(ServerboundResourcePackPacket::action).toList());
	}
}
