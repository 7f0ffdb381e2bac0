/*
 * Turns a card's type string into display resources: string resource ids for its name and
 * description, and a rounded, bordered background drawable. The border colour comes from the
 * card's rarity, which getStrokeColor looks up through DataProvider.instance and passes to
 * getRarityColor. getBackground picks one of three fills per type: a flat colour, a gradient, or a
 * bundled image layered over a flat colour. Skins follow the same layering, with an image decoded
 * from Base64 text. All sizes pass through dp2Px, and all methods are static and keep no state.
 */
package de.quavotix.cardcontest.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Base64;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.cardType.CardType;

import java.nio.charset.StandardCharsets;

public class DescriptionManager {

    /**
     * Matches the type string exactly and case-sensitively, because a String switch compares with
     * equals. A card whose getType() returns null makes the switch throw a NullPointerException
     * rather than reach default. Returns a string resource id for the caller to resolve with a
     * Context.
     */
    public static int getDescription(Card card) {
        switch (card.getType()) {
            case "Luvenur":
                return R.string.card_description_luvenur;
            case "Jaguar":
                return R.string.card_description_jaguar;
            case "Fenno":
                return R.string.card_description_jannis;
            case "Ortwin":
                return R.string.card_description_konrad;
            case "Messer":
                return R.string.card_description_knife;
            case "Pawian":
                return R.string.card_description_baboon;
            case "Sensei":
                return R.string.card_description_sensei;
            case "Spinne":
                return R.string.card_description_spider;
            case "Storch":
                return R.string.card_description_stork;
            case "Strauß":
                return R.string.card_description_ostrich;
            case "Tomate":
                return R.string.card_description_tomato;
            case "Tucker":
                return R.string.card_description_tucker;
            case "Urwald":
                return R.string.card_description_jungle;
            case "Schildkröte":
                return R.string.card_description_turtle;
            case "Basketball":
                return R.string.card_description_basketball;
            case "Rogfeid":
                return R.string.card_description_rogfeid;
            case "Krokodil":
                return R.string.card_description_crocodil;
            case "Diamant":
                return R.string.card_description_diamond;
            case "Chamäleon":
                return R.string.card_description_chameleon;
            case "Schlange":
                return R.string.card_description_snake;
            case "Hai":
                return R.string.card_description_shark;
            case "Kuh":
                return R.string.card_description_cow;
            case "Wal":
                return R.string.card_description_wale;
            case "Affe":
                return R.string.card_description_mokey;
            case "Baum":
                return R.string.card_description_tree;
            case "Eule":
                return R.string.card_description_owl;
            case "Gold":
                return R.string.card_description_gold;
            case "Gras":
                return R.string.card_description_grass;
            case "Hase":
                return R.string.card_description_bunny;
            case "Huhn":
                return R.string.card_description_chicken;
            case "Hund":
                return R.string.card_description_dog;
            case "Matz":
                return R.string.card_description_matz;
            case "Pika":
                return R.string.card_description_pika;
            case "Löwe":
                return R.string.card_description_lion;
            case "Qwat":
                return R.string.card_description_qwat;
            case "Rabe":
                return R.string.card_description_raven;
            case "Wolf":
                return R.string.card_description_wolf;
            case "Adler":
                return R.string.card_description_eagle;
            case "Biene":
                return R.string.card_description_bee;
            case "Falke":
                return R.string.card_description_falcon;
            case "Katze":
                return R.string.card_description_cat;
            case "Lachs":
                return R.string.card_description_salmon;
            case "Linux":
                return R.string.card_description_linux;
            case "Luchs":
                return R.string.card_description_lynx;
            case "König":
                return R.string.card_description_king;
            case "Panda":
                return R.string.card_description_panda;
            case "Pferd":
                return R.string.card_description_horse;
            case "Pieps":
                return R.string.card_description_pieps;
            case "Sense":
                return R.string.card_description_scythe;
            case "Tiger":
                return R.string.card_description_tiger;
            case "Vogel":
                return R.string.card_description_bird;
            case "Ziege":
                return R.string.card_description_goat;
            case "Obsidian":
                return R.string.card_description_obsidian;
            case "Komodowaran":
                return R.string.card_description_komodo_dragon;
            case "Schimpanse":
                return R.string.card_description_chimp;
            case "Paprika":
                return R.string.card_description_paprica;
            case "Forelle":
                return R.string.card_description_trout;
            case "Kolibri":
                return R.string.card_description_hummingbird;
            case "Fußball":
                return R.string.card_description_soccer;
            case "Gorilla":
                return R.string.card_description_gorilla;
            case "Tintenfisch":
                return R.string.card_description_squid;
            case "Delfin":
                return R.string.card_description_dolphin;
            case "Fliege":
                return R.string.card_description_fly;
            case "Böller":
                return R.string.card_description_banger;
            case "Gepard":
                return R.string.card_description_cheetah;
            // An unmatched type still yields a real resource, so callers can always pass this
            // result to getString.
            default:
                return R.string.card_description_no_description;
        }
    }

    /**
     * Uses the same type keys as getDescription, so a new card type needs a case in both switches
     * and in getBackground.
     */
    public static int getName(Card card) {
        switch (card.getType()) {
            case "Luvenur":
                return R.string.card_name_luvenur;
            case "Jaguar":
                return R.string.card_name_jaguar;
            case "Fenno":
                return R.string.card_name_jannis;
            case "Ortwin":
                return R.string.card_name_konrad;
            case "Messer":
                return R.string.card_name_knife;
            case "Pawian":
                return R.string.card_name_baboon;
            case "Sensei":
                return R.string.card_name_sensei;
            case "Spinne":
                return R.string.card_name_spider;
            case "Storch":
                return R.string.card_name_stork;
            case "Strauß":
                return R.string.card_name_ostrich;
            case "Tomate":
                return R.string.card_name_tomato;
            case "Tucker":
                return R.string.card_name_tucker;
            case "Urwald":
                return R.string.card_name_jungle;
            case "Schildkröte":
                return R.string.card_name_turtle;
            case "Basketball":
                return R.string.card_name_basketball;
            case "Rogfeid":
                return R.string.card_name_rogfeid;
            case "Krokodil":
                return R.string.card_name_crocodil;
            case "Diamant":
                return R.string.card_name_diamond;
            case "Chamäleon":
                return R.string.card_name_chameleon;
            case "Schlange":
                return R.string.card_name_snake;
            case "Hai":
                return R.string.card_name_shark;
            case "Kuh":
                return R.string.card_name_cow;
            case "Wal":
                return R.string.card_name_wale;
            case "Affe":
                return R.string.card_name_mokey;
            case "Baum":
                return R.string.card_name_tree;
            case "Eule":
                return R.string.card_name_owl;
            case "Gold":
                return R.string.card_name_gold;
            case "Gras":
                return R.string.card_name_grass;
            case "Hase":
                return R.string.card_name_bunny;
            case "Huhn":
                return R.string.card_name_chicken;
            case "Hund":
                return R.string.card_name_dog;
            case "Matz":
                return R.string.card_name_matz;
            case "Pika":
                return R.string.card_name_pika;
            case "Löwe":
                return R.string.card_name_lion;
            case "Qwat":
                return R.string.card_name_qwat;
            case "Rabe":
                return R.string.card_name_raven;
            case "Wolf":
                return R.string.card_name_wolf;
            case "Adler":
                return R.string.card_name_eagle;
            case "Biene":
                return R.string.card_name_bee;
            case "Falke":
                return R.string.card_name_falcon;
            case "Katze":
                return R.string.card_name_cat;
            case "Lachs":
                return R.string.card_name_salmon;
            case "Linux":
                return R.string.card_name_linux;
            case "Luchs":
                return R.string.card_name_lynx;
            case "König":
                return R.string.card_name_king;
            case "Panda":
                return R.string.card_name_panda;
            case "Pferd":
                return R.string.card_name_horse;
            case "Pieps":
                return R.string.card_name_pieps;
            case "Sense":
                return R.string.card_name_scythe;
            case "Tiger":
                return R.string.card_name_tiger;
            case "Vogel":
                return R.string.card_name_bird;
            case "Ziege":
                return R.string.card_name_goat;
            case "Obsidian":
                return R.string.card_name_obsidian;
            case "Komodowaran":
                return R.string.card_name_komodo_dragon;
            case "Schimpanse":
                return R.string.card_name_chimp;
            case "Paprika":
                return R.string.card_name_paprica;
            case "Forelle":
                return R.string.card_name_trout;
            case "Kolibri":
                return R.string.card_name_hummingbird;
            case "Fußball":
                return R.string.card_name_soccer;
            case "Gorilla":
                return R.string.card_name_gorilla;
            case "Tintenfisch":
                return R.string.card_name_squid;
            case "Delfin":
                return R.string.card_name_dolphin;
            case "Fliege":
                return R.string.card_name_fly;
            case "Böller":
                return R.string.card_name_banger;
            case "Gepard":
                return R.string.card_name_cheetah;
            // Unlike getDescription, there is no fallback resource here: 0 is not a valid resource
            // id, so callers must check for 0 before resolving it.
            default:
                return 0;
        }
    }

    /**
     * Gives the ARGB border colour shared by every background and by the card-based skin overload.
     * A null card gives white, which lets getBackground call this before its own null check.
     */
    private static int getStrokeColor(Card card) {
        if (card == null) {
            return Color.WHITE;
        }
        // The provider can return null for a type it does not know, which the placeholder below
        // covers.
        CardType cardType = DataProvider.instance.getType(card);
        // Placeholder for an unresolved type. Its rarity -1 maps to white in getRarityColor.
        if (cardType == null) {
            cardType = new CardType("", 0, -1);
        }
        // Only rarities 4 to 6 give a coloured border; every other value, including the
        // placeholder's -1, ends up white.
        return getRarityColor(cardType.getRarity());
    }

    /**
     * The stroke is computed first because getStrokeColor accepts a null card and every branch,
     * including the null one, needs it. Flat colours may be written as six hex digits because
     * getColorDrawable forces full alpha, while gradient colour arrays must carry their own 0xFF
     * alpha byte, since getGradientDrawable uses them unchanged.
     */
    public static Drawable getBackground(Context ctx, Card card) {
        final int stroke = getStrokeColor(card);
        if (card == null) {
            // A null card still gets a blue card face with a white border, so views can show an
            // empty slot.
            return getColorDrawable(ctx, 0x2B46CE, stroke);
        }
        switch (card.getType()) {
            case "Luvenur":
                return getColorDrawable(ctx, 0x248F93, stroke);
            case "Jaguar":
                // Image cases give their fill colour as full ARGB, but getColorDrawable would
                // force the alpha byte to 0xFF anyway.
                return getImageDrawable(ctx, 0xFFE6C66F, stroke, R.drawable.card_jaguar);
            case "Fenno":
                return getGradientDrawable(ctx, new int[]{0xFFFFF600, 0xFF00A5E2}, stroke);
            case "Ortwin":
                return getColorDrawable(ctx, 0x801A4A, stroke);
            case "Messer":
                // Three colours are spread evenly from top to bottom, so repeating the first
                // colour keeps it solid down to the middle before it fades into the last.
                return getGradientDrawable(ctx, new int[]{0xFFE7E7E7, 0xFFE7E7E7, 0xFF424242}, stroke);
            case "Pawian":
                return getGradientDrawable(ctx, new int[]{0xFFD2D2D2, 0xFFFF5400, 0xFFD2D2D2}, stroke);
            case "Sensei":
                return getGradientDrawable(ctx, new int[]{0xFFFFFF00, 0xFFAE4600}, stroke);
            case "Spinne":
                return getImageDrawable(ctx, 0xFFB28C79, stroke, R.drawable.card_spider);
            case "Storch":
                return getImageDrawable(ctx, 0xFF5C750C, stroke, R.drawable.card_stork);
            case "Tomate":
                return getColorDrawable(ctx, 0xF20000, stroke);
            case "Tucker":
                return getColorDrawable(ctx, 0x89596F, stroke);
            case "Urwald":
                return getGradientDrawable(ctx, new int[]{0xFF41CCC7, 0xFF41CC4D, 0xFF216A28, 0xFF68400C}, stroke);
            case "Schildkröte":
                return getImageDrawable(ctx, 0xFF947B56, stroke, R.drawable.card_turtle);
            case "Basketball":
                return getImageDrawable(ctx, 0xFFC57D27, stroke, R.drawable.card_basketball);
            case "Rogfeid":
                return getColorDrawable(ctx, 0x000000, stroke);
            case "Krokodil":
                return getImageDrawable(ctx, 0xFF007200, stroke, R.drawable.card_crocodile);
            case "Diamant":
                return getImageDrawable(ctx, 0xFF5F0000, stroke, R.drawable.card_diamond);
            case "Chamäleon":
                return getImageDrawable(ctx, 0xFF108063, stroke, R.drawable.card_chameleon);
            case "Schlange":
                return getColorDrawable(ctx, 0x1A801A, stroke);
            case "Hai":
                return getGradientDrawable(ctx, new int[]{0xFF6974E3, 0xFF2535E3}, stroke);
            case "Kuh":
                return getImageDrawable(ctx, 0xFF000000, stroke, R.drawable.card_cow);
            case "Wal":
                return getGradientDrawable(ctx, new int[]{0xFF684082, 0xFF2535E3}, stroke);
            case "Affe":
                return getColorDrawable(ctx, 0xD3A501, stroke);
            case "Baum":
                return getGradientDrawable(ctx, new int[]{0xFF166A1E, 0xFF166A1E, 0xFF6F350F}, stroke);
            case "Eule":
                return getImageDrawable(ctx, 0xFF85462A, stroke, R.drawable.card_owl);
            case "Gold":
                return getColorDrawable(ctx, 0xFFE5D023, stroke);
            case "Gras":
                return getGradientDrawable(ctx, new int[]{0xFF1DDCF8, 0xFF4EB521, 0xFF06670D}, stroke);
            case "Hase":
                return getColorDrawable(ctx, 0x894D0C, stroke);
            case "Huhn":
                return getImageDrawable(ctx, 0xFFA3A3A3, stroke, R.drawable.card_chicken);
            case "Matz":
                return getColorDrawable(ctx, 0x504940, stroke);
            case "Pika":
                return getColorDrawable(ctx, 0x8C8929, stroke);
            case "Löwe":
                return getImageDrawable(ctx, 0xFFE5D023, stroke, R.drawable.lion);
            case "Qwat":
                return getColorDrawable(ctx, 0xC9801A, stroke);
            case "Rabe":
                return getImageDrawable(ctx, 0xFF000000, stroke, R.drawable.card_raven);
            case "Wolf":
                return getColorDrawable(ctx, 0x614E3A, stroke);
            case "Adler":
                return getImageDrawable(ctx, 0xFFA56B32, stroke, R.drawable.card_eagle);
            case "Biene":
                return getGradientDrawable(ctx, new int[]{0xFFC6C200, 0xFFC6C200, 0xFF00C617}, stroke);
            case "Falke":
                return getGradientDrawable(ctx, new int[]{0xFF00DEFF, 0xFFE8A86A, 0xFFE8A86A, 0xFFE8A86A}, stroke);
            case "Katze":
                return getColorDrawable(ctx, 0x8E5809, stroke);
            case "Lachs":
                return getGradientDrawable(ctx, new int[]{0xFF946322, 0xFF0C5ABA}, stroke);
            case "Linux":
                return getColorDrawable(ctx, 0xC0C625, stroke);
            case "Luchs":
                return getImageDrawable(ctx, 0xFFD6A751, stroke, R.drawable.card_lynx);
            case "König":
                return getGradientDrawable(ctx, new int[]{0xFFFFFF00, 0xFFFF3200, 0xFF6D491D}, stroke);
            case "Panda":
                return getColorDrawable(ctx, 0x000000, stroke);
            case "Pferd":
                return getColorDrawable(ctx, 0xA04828, stroke);
            case "Pieps":
                return getColorDrawable(ctx, 0x3BA607, stroke);
            case "Sense":
                return getColorDrawable(ctx, 0xF20000, stroke);
            case "Tiger":
                return getColorDrawable(ctx, 0xBF6737, stroke);
            case "Vogel":
                return getColorDrawable(ctx, 0x619D44, stroke);
            case "Ziege":
                return getColorDrawable(ctx, 0x68635D, stroke);
            case "Obsidian":
                return getColorDrawable(ctx, 0xFF181818, stroke);
            case "Komodowaran":
                return getImageDrawable(ctx, 0xFF3A7936, stroke, R.drawable.card_comodo_dragon);
            case "Schimpanse":
                return getGradientDrawable(ctx, new int[]{0xFF282828, 0xFF282828}, stroke);
            case "Paprika":
                return getColorDrawable(ctx, 0xC60000, stroke);
            case "Forelle":
                return getGradientDrawable(ctx, new int[]{0xFF0CBA83, 0xFF0C5ABA}, stroke);
            case "Kolibri":
                return getGradientDrawable(ctx, new int[]{0xFF2AFF7F, 0xFF00A5E2}, stroke);
            case "Fußball":
                return getImageDrawable(ctx, 0xFF0A9108, stroke, R.drawable.card_soccer);
            case "Gorilla":
                return getImageDrawable(ctx, 0xFF4C403A, stroke, R.drawable.card_gorilla);
            case "Tintenfisch":
                // The border here is fixed white whatever the card's rarity, because the computed
                // stroke is not passed.
                return getGradientDrawable(ctx, new int[]{0xFFFF00D8, 0xFF811C6A}, 0xFFFFFFFF);
            case "Delfin":
                return getGradientDrawable(ctx, new int[]{0xFF0E90CC, 0xFF4D8FAD}, stroke);
            case "Fliege":
                return getGradientDrawable(ctx, new int[]{0xFF525252, 0xFF525252, 0xFF00C617}, stroke);
            case "Böller":
                // Stroke and fill are the same colour, so the border blends into the face and
                // shows no rarity colour.
                return getColorDrawable(ctx, 0x9C0000, 0x9C0000);
            case "Gepard":
                return getImageDrawable(ctx, 0xFFCBA661, stroke, R.drawable.card_cheetah);
            default:
                // Any type without its own case lands here, including types that do have a name
                // and description above (for example "Strauß" and "Hund"), and gets a brown face.
                return getColorDrawable(ctx, 0x693B09, stroke);
        }
    }

    /**
     * Border width in dp used by every background built in this class.
     */
    private final static int DEFAULT_STROKE_DP = 5;
    /**
     * Corner radius is the border width times this factor: 5 × 3 = 15 dp by default.
     */
    private final static int DEFAULT_CORNER_RELATIVE = 3;

    /**
     * Uses the card's rarity border, or white for a null card, and draws the given skin instead of
     * the type background.
     */
    public static Drawable getSkinDrawable(Context ctx, Card card, Skin skin) {
        return getSkinDrawable(ctx, skin, getStrokeColor(card));
    }

    /**
     * The skin's fill goes through getColorDrawable, so it is made opaque. The Base64 text is
     * decoded to raw image bytes: Base64.decode throws IllegalArgumentException on malformed
     * input, and BitmapFactory returns a null bitmap if the bytes are not a decodable image.
     * LayerDrawable draws its array in order, so the skin image lies on top of the fill and
     * border.
     */
    public static Drawable getSkinDrawable(Context ctx, Skin skin, int stroke) {
        Drawable background = getColorDrawable(ctx, skin.getBackgroundFill(), stroke);
        byte[] data = Base64.decode(skin.getSkinData().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        Drawable skinImage = new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
        // Filtering smooths the bitmap when it is scaled to the card's bounds.
        skinImage.setFilterBitmap(true);
        return new LayerDrawable(new Drawable[]{background, skinImage});
    }

    /**
     * The bundled image is drawn over the rounded, bordered fill. Both layers get the same bounds,
     * so the border stays visible only where the image is transparent.
     */
    private static Drawable getImageDrawable(final Context ctx, int background, int stroke, int drawable) {
        Drawable bgDrawable = getColorDrawable(ctx, background, stroke);
        Drawable image = ctx.getDrawable(drawable);
        return new LayerDrawable(new Drawable[]{bgDrawable, image});
    }

    /**
     * Colours go to setColors without any alpha change, so a colour with a zero alpha byte would
     * be drawn transparent. The stroke also keeps its alpha; values from getRarityColor, and the
     * fixed white passed for "Tintenfisch", are already fully opaque.
     */
    private static Drawable getGradientDrawable(final Context ctx, final int[] colors, final int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColors(colors);
        // A GradientDrawable built with the default constructor runs top to bottom, so colors[0]
        // sits at the top edge.
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(dp2Px(ctx, DEFAULT_STROKE_DP), stroke);
        // With the defaults this is 15 dp converted to pixels, the same radius as the flat-colour
        // cards.
        drawable.setCornerRadius(dp2Px(ctx, DEFAULT_STROKE_DP * DEFAULT_CORNER_RELATIVE));
        return drawable;
    }

    /**
     * Default-width form used by every flat and image background in this class.
     */
    private static Drawable getColorDrawable(final Context ctx, int background, final int stroke) {
        return getColorDrawable(ctx, background, stroke, DEFAULT_STROKE_DP);
    }

    /**
     * OR-ing 0xFF000000 sets the alpha byte to 0xFF and leaves RGB unchanged. For example,
     * 0x248F93 becomes opaque 0xFF248F93, and a half-transparent 0x80FFFFFF becomes 0xFFFFFFFF.
     * The corner radius grows with the stroke width, so a 2 dp border gets 6 dp corners.
     */
    public static Drawable getColorDrawable(final Context ctx, int background, final int stroke, final int stroke_dp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF000000 | background);
        drawable.setStroke(dp2Px(ctx, stroke_dp), 0xFF000000 | stroke);
        drawable.setCornerRadius(dp2Px(ctx, stroke_dp * DEFAULT_CORNER_RELATIVE));
        return drawable;
    }

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * values to the nearest pixel instead of truncating. For example, at density 1.5, 5 dp gives
     * 7.5 + 0.5 = 8 px; at density 2.625, 15 dp gives 39.375 + 0.5 = 39.875, which becomes 39 px.
     */
    public static int dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns a string resource id for a rarity level: 0, 1 and 2 all count as common, and 3 to 6
     * each have their own label. Values outside 0 to 6, such as the placeholder -1, give the
     * unknownError string rather than throwing.
     */
    public static int getRarity(int rarity) {
        switch (rarity) {
            case 0:
            case 1:
            case 2:
                return R.string.rarity_common;
            case 3:
                return R.string.rarity_rare;
            case 4:
                return R.string.rarity_epic;
            case 5:
                return R.string.rarity_legendary;
            case 6:
                return R.string.rarity_mythical;
            default:
                return R.string.unknownError;
        }
    }

    /**
     * The default label shares the white branch with 0 to 3, so any out-of-range rarity (-1, 7 and
     * so on) gives a white border. Every value returned is fully opaque ARGB, which
     * getGradientDrawable relies on because it passes the stroke through unchanged.
     */
    public static int getRarityColor(int rarity) {
        switch (rarity) {
            default:
            case 0:
            case 1:
            case 2:
            case 3:
                return Color.WHITE;
            case 4:
                return 0xFFD200FF;
            case 5:
                return 0xFFFDFF4A;
            case 6:
                return 0xFF00FF12;
        }
    }

}
