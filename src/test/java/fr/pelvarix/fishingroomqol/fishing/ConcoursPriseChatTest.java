/*
 * Checks that Contest.onCatch skips a fish with no family set while a contest for the Carpe family
 * is running.
 */
package fr.pelvarix.fishingroomqol.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Slip 2 of issue 8: a catch read from chat has no family, so it never counts for the contest. */
class ConcoursPriseChatTest {

    @Test
    void priseSansFamilleIgnoree() {
        Contest.family = "Carpe";
        // The end time is set one minute ahead so that the contest counts as running during the
        // call.
        Contest.endsAt = System.currentTimeMillis() + 60_000;
        // Built as Fishing does from a chat line it cannot read whole: no family.
        Fish fish = new Fish();
        fish.name = "Truite";
        fish.length = 50;
        Contest.onCatch(fish);
        // Contest.best still at -1 shows that the catch was never compared.
        assertEquals(-1, Contest.best);
    }
}
