/*
 * Robolectric tests that drive the trade and custom skin screens through their views, then check
 * the in-memory world of Jobs.server that the app talks to. Each test starts an activity, clicks
 * the control that should open the next screen, asserts the started intent and builds that
 * activity from it. Asynchronous steps are awaited with waitUntil before their results are read.
 * Card views are found by walking the view tree for cardValue views. Both tests look up the player
 * named demo and pick cards by index, so they rely on the client listing cards in the server's
 * order.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorPickerView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.CardInfoActivity;
import de.quavotix.cardcontest.activity.home.DrawCustomSkinActivity;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.activity.home.TradeActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.server.World;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 20 and 21: trade, custom skin. */
@RunWith(RobolectricTestRunner.class)
public class TradeSkinJobsTest {

    /** The card views below root, in the order they were laid out. */
    private static List<View> cards(View root) {
        List<View> cards = new ArrayList<>();
        // A card is recognised by its cardValue child, and the card view is that child's parent,
        // so each card is listed once as long as it holds one cardValue view.
        if (root.getId() == R.id.cardValue) cards.add((View) root.getParent());
        // Children are visited in index order, depth first, so the list follows the order of the
        // view tree, which the callers index into; a view that is no ViewGroup ends the loop at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) cards.addAll(cards(((ViewGroup) root).getChildAt(i)));
        return cards;
    }

    private static void info(TradeActivity trade, int expected) {
        assertEquals(string(expected), ((TextView) trade.findViewById(R.id.tradeInfo)).getText().toString());
    }

    private static void pick(TradeActivity trade, View card) {
        card.performClick();
        String thinking = string(R.string.traderResultThinkingAboutTheOffer);
        // While an offer is being weighed the info line shows the thinking text, so reading it
        // before it changes would see that interim text instead of the verdict.
        waitUntil(() -> !((TextView) trade.findViewById(R.id.tradeInfo)).getText().toString().equals(thinking));
    }

    @Test
    public void tradeSwapsTheChosenCardsAndRefusesTakingMoreThanGiven() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup().get();
        home.findViewById(R.id.menu_trade).performClick();
        // Robolectric only records the intent a click asks to start, so the test asserts it and
        // builds TradeActivity from it itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertStarted(TradeActivity.class, next);
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class, next).setup().get();

        World.Player demo = Jobs.server.world.players.get("demo");
        // Indices 6 and 10 must match the views clicked below, which holds only if the chooser
        // lists cards in demo.cards order.
        Card given1 = demo.cards.get(6), given2 = demo.cards.get(10);
        // The card chooser is the dialog already open once TradeActivity is set up.
        AlertDialog chooser = (AlertDialog) dialog();
        List<View> mine = cards(chooser.getWindow().getDecorView());
        mine.get(6).performClick();
        mine.get(10).performClick();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ViewGroup traderRoot = trade.findViewById(R.id.traderTraderCardsRoot);
        // The trader's offer arrives asynchronously; its card views appear only after that.
        waitUntil(() -> !cards(traderRoot).isEmpty());
        info(trade, R.string.traderResultChooseTraderCards);
        // This is the card left chosen after the second loop below, so the first offered view must
        // stand for tradeOffer's first card.
        Card taken = demo.tradeOffer.get(0);
        List<View> offered = cards(traderRoot);
        for (View card : offered) pick(trade, card);
        info(trade, R.string.traderResultTooMuch);
        // Clicking a chosen card again takes it back; with three offered cards, all three are
        // chosen after the first loop and two are taken back here, leaving only the first.
        for (View card : offered.subList(1, offered.size())) pick(trade, card);
        info(trade, R.string.traderResultOkay);

        trade.findViewById(R.id.tradeButton).performClick();
        // The activity finishes once the trade is done, and only then is the server's card list
        // checked.
        waitUntil(trade::isFinishing);
        assertFalse(demo.cards.contains(given1) || demo.cards.contains(given2));
        assertTrue(demo.cards.contains(taken));
    }

    private static void pick(ColorPickerView picker, int color) throws Exception {
        // selectByHsvColor finds the colour's place on the hue palette, so the test waits until
        // the view uses that palette.
        waitUntil(picker::isHuePalette);
        picker.selectByHsvColor(color);
    }

    private static void touch(View view, int action, float x) {
        // Every event has y 120 and time 0, so the three calls below draw one horizontal stroke at
        // y 120, from x 20 to x 140.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 120, 0));
    }

    /**
     * NATIVE graphics mode makes Robolectric really render and decode bitmaps, which the pixel
     * checks at the end need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customSkinSendsThePaintedGifAndPaysVoc() throws Exception {
        // Called for its setup before DataProvider and Jobs.server are read below.
        Jobs.launch();
        // CardInfoActivity reads the card to show from this static field, so it has to be set
        // before the activity is built.
        CardInfoActivity.selected = DataProvider.instance.getMe().getCards().get(2);
        CardInfoActivity cardInfo = Robolectric.buildActivity(CardInfoActivity.class).setup().get();
        cardInfo.findViewById(R.id.cardInfoActionsCreateSkin).performClick();
        Intent next = shadowOf(cardInfo).getNextStartedActivity();
        assertStarted(DrawCustomSkinActivity.class, next);
        DrawCustomSkinActivity draw = Robolectric.buildActivity(DrawCustomSkinActivity.class, next).setup().get();

        // The first dialog sets the background colour, and the activity's own picker then sets the
        // brush colour.
        Dialog background = dialog();
        pick(background.findViewById(R.id.colorPickerView), Color.BLUE);
        ((androidx.appcompat.app.AlertDialog) background).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(draw.findViewById(R.id.colorPickerView), Color.RED);
        View paint = draw.findViewById(R.id.paintView);
        touch(paint, MotionEvent.ACTION_DOWN, 20);
        touch(paint, MotionEvent.ACTION_MOVE, 140);
        touch(paint, MotionEvent.ACTION_UP, 140);
        View apply = draw.findViewById(R.id.drawApply);
        // Apply is awaited until it is enabled before it is clicked.
        waitUntil(apply::isEnabled);
        apply.performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        World world = Jobs.server.world;
        // The skin reaches the server asynchronously after the confirmation, so the test waits for
        // it to show up in the world.
        waitUntil(() -> !world.skins.isEmpty());

        Skin skin = world.skins.values().iterator().next();
        assertEquals(Color.BLUE, skin.getBackgroundFill());
        // The test assumes demo starts with 40 voc, so the expected balance is 40 less the
        // configured skin price.
        assertEquals(40 - world.config.skinVocPrice, world.players.get("demo").voc);
        assertEquals(skin.getId(), world.players.get("demo").cards.get(2).getSkin().getId());
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped skin data still decodes.
        byte[] gif = Base64.getMimeDecoder().decode(skin.getSkinData());
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertEquals(160, decoded.getWidth());
        // Pixel (80, 120) lies on the stroke drawn from x 20 to 140 at y 120, so it must be the
        // brush colour.
        assertEquals(Color.RED, decoded.getPixel(80, 120));
        // A pixel off the stroke is fully transparent, so the GIF holds only the strokes, while
        // the blue background travels separately as the skin's background fill.
        assertEquals(0, Color.alpha(decoded.getPixel(80, 20)));
    }
}
