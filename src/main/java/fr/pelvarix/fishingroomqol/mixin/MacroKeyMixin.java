package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.features.Macros;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Macros : chaque pression de touche est d'abord proposée à {@link Macros#onKey} ;
 * si une macro la prend, la touche n'est pas traitée plus loin.
 * Filtre sur action == 1 (pression) : les relâchements et répétitions ne déclenchent rien.
 */
@Mixin(KeyboardHandler.class)
public abstract class MacroKeyMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void qol$macro(long window, int action, KeyEvent input, CallbackInfo ci) {
        // Release is 0 and repeat is 2, so they pass through. Without a try/catch, an exception
        // from Macros.onKey propagates into key handling.
        if (action == 1 && Macros.onKey(input)) ci.cancel();
    }
}
