/*
 * String keys that identify game effects; they must be matched exactly as written.
 */
package de.quavotix.cardcontest.util;

public class EffectId {

    public static final String EFFECT_PROTECTION = "effect.game.protection";
    public static final String EFFECT_ENERGY_PENETRATOR = "effekt.game.energy-penetrator";

}
