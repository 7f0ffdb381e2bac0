/*
 * Robolectric tests cover the card jobs reached from home: the card info screen, upgrading two
 * cards, shortening a running upgrade with voc, and donating a card to the pool. Tests open
 * screens by clicking a card in a grid with card() and then moving to the started intent with
 * open(). They check both the views and the demo player's server state: cards, coins, voc and
 * upgrade. The home field keeps the StartActivity controller so that the upgrade test can resume
 * home once the upgrade has been sent.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.demo;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.dialogMessage;
import static de.quavotix.cardcontest.activity.Jobs.follow;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.home.CardInfoActivity;
import de.quavotix.cardcontest.activity.home.CardPreUpgradeActivity;
import de.quavotix.cardcontest.activity.home.DonateActivity;
import de.quavotix.cardcontest.activity.home.StartActivity;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.upgrade.Upgrade;
import de.quavotix.cardcontest.view.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8: card info, upgrade, shorten an upgrade with voc, donate to the pool. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardJobsTest {

    /**
     * One hour in milliseconds, used as the length of the running upgrade in the voc test.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Set by firstCardInfo and resumed later by the upgrade test, so it must not be replaced in
     * between.
     */
    private ActivityController<StartActivity> home;

    private static View card(Activity activity, int gridId, int index) {
        // Grids are rows of four: index 5 gives row 5 / 4 = 1 and column 5 % 4 = 1.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(gridId)).getChildAt(index / 4)).getChildAt(index % 4);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
        // getNextStartedActivity consumes the intent, so each started screen can be opened only
        // once per call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertStarted(type, intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Home after launch, its first card (Wal 14, protection effect, last owner anna) opened. */
    private CardInfoActivity firstCardInfo() throws Exception {
        home = Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup();
        card(home.get(), R.id.menu_cards_root, 0).performClick();
        // Home is paused before the card screen opens, and the upgrade test resumes it later to
        // trigger the reload.
        home.pause();
        return open(CardInfoActivity.class, home.get()).get();
    }

    private CardPreUpgradeActivity upgradeWithFirstCard() throws Exception {
        CardInfoActivity info = firstCardInfo();
        info.findViewById(R.id.cardInfoActionsUpgrade).performClick();
        CardPreUpgradeActivity upgrade = open(CardPreUpgradeActivity.class, info).get();
        // "?" shows that one card sits in the upgrade and no result can be shown yet.
        Jobs.waitUntil(() -> text(upgrade.getWindow().getDecorView(), R.id.resultingCard).equals("?"));
        return upgrade;
    }

    @Test
    public void cardInfoShowsTypeValueRarityEffectAndOwner() throws Exception {
        CardInfoActivity info = firstCardInfo();
        View root = info.getWindow().getDecorView();
        Jobs.waitUntil(() -> text(root, R.id.cardInfoEffectName).equals("Protection") && text(root, R.id.cardInfoLastOwner).equals("Anna"));
        assertEquals(string(R.string.card_name_wale), text(root, R.id.cardInfoType));
        assertEquals("14", text(root, R.id.cardInfoValue));
        assertEquals(string(R.string.rarity_rare), text(root, R.id.cardInfoRarity));

        // A creation with nothing after the colon names its creator, for an unknown reason.
        Card first = CardInfoActivity.selected;
        // This copy keeps every field of the first card but the creation fields, which become null
        // and "anna:". The new CardInfoActivity reads the static selected.
        CardInfoActivity.selected = new Card(first.getId(), first.getValue(), first.getType(), first.getAge(), first.getLastOwner(), first.getEffect(), null, "anna:");
        View bare = Robolectric.buildActivity(CardInfoActivity.class).setup().get().getWindow().getDecorView();
        assertEquals(string(R.string.cardCreationUnknown), text(bare, R.id.cardInfoCreationReason));
    }

    @Test
    public void upgradeOfTwoCardsRunsOnHomeAfterTheReloadAndOneCardIsRefused() throws Exception {
        CardPreUpgradeActivity upgrade = upgradeWithFirstCard();
        View root = upgrade.getWindow().getDecorView();
        // Confirming with only one card chosen is refused with the not-selected error.
        upgrade.findViewById(R.id.preupgradeConfirm).performClick();
        assertEquals(string(R.string.errorUpgradeCardsNotSelected), dialogMessage());
        dialog().dismiss();

        // The card at index 1 fills the second slot, and the preview becomes 23.
        card(upgrade, R.id.upgradeCardsRoot, 1).performClick();
        Jobs.waitUntil(() -> text(root, R.id.resultingCard).equals("23"));
        upgrade.findViewById(R.id.preupgradeConfirm).performClick();
        Jobs.waitUntil(upgrade::isFinishing);
        // Both upgraded cards leave the hand, 47 - 2 = 45, and 230 coins are charged from 6000.
        assertEquals(45, demo().cards.size());
        assertEquals(6000 - 230, demo().coins);

        // Resuming home starts LauncherActivity. Following its start reloads home, which now shows
        // the running upgrade with its card value of 23.
        home.resume();
        StartActivity reloaded = Robolectric.buildActivity(StartActivity.class, follow(open(LauncherActivity.class, home.get()).get())).setup().get();
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.vvv2).getVisibility());
        assertEquals("23", text(reloaded.findViewById(R.id.upgradingCard), R.id.cardValue));
    }

    @Test
    public void upgradeRefusedWhileOneRunsThenChargesThePriceOfTheChosenRatio() throws Exception {
        CardPreUpgradeActivity upgrade = upgradeWithFirstCard();
        View root = upgrade.getWindow().getDecorView();
        card(upgrade, R.id.upgradeCardsRoot, 1).performClick();
        Jobs.waitUntil(() -> text(root, R.id.resultingCard).equals("23"));
        // With one card taken out of its slot, the ratio shows no preview of the old pair.
        ((CardView) Jobs.field(CardPreUpgradeActivity.class, upgrade, "card2")).getView().performClick();
        ((SeekBar) upgrade.findViewById(R.id.preUpgradeSeekBar)).setProgress(666);
        assertEquals("?", text(root, R.id.upgradeCost));
        // Both cards offered again: the one still in its slot is ignored.
        card(upgrade, R.id.upgradeCardsRoot, 0).performClick();
        card(upgrade, R.id.upgradeCardsRoot, 1).performClick();
        Jobs.waitUntil(() -> text(root, R.id.resultingCard).equals("23"));
        // The cost display rounds to thousands with one decimal: the 2042 coins charged below show
        // as "2.0 K".
        assertEquals("2.0 K " + string(R.string.coins), text(root, R.id.upgradeCost));

        // A running upgrade that never ends, set straight in the World, makes the server refuse
        // the next upgrade.
        Upgrade running = new Upgrade(demo().cards.get(5), 10, 0, Long.MAX_VALUE, false, 0, 2);
        demo().upgrade = running;
        View confirm = upgrade.findViewById(R.id.preupgradeConfirm);
        confirm.performClick();
        // The button is enabled again once the refused request has come back. The cards stay at 47
        // because nothing was taken.
        Jobs.waitUntil(confirm::isEnabled);
        assertEquals(string(R.string.errorCannotUpgrade) + "\n\n" + string(R.string.errorUpgradeAlreadyRunning), dialogMessage());
        assertEquals(47, demo().cards.size());

        // With the running upgrade cleared, the same confirm succeeds and charges 2042 for the
        // chosen ratio.
        demo().upgrade = null;
        dialog().dismiss();
        confirm.performClick();
        Jobs.waitUntil(upgrade::isFinishing);
        assertEquals(6000 - 2042, demo().coins);
    }

    @Test
    public void shortenTheRunningUpgradeWithVoc() throws Exception {
        // The server starts without a login so that the demo player's upgrade can be set up first.
        // The login is then saved for the relaunch.
        Jobs.startServer();
        long now = System.currentTimeMillis();
        // The upgraded card is removed from the hand, and the upgrade ends an hour from now.
        demo().upgrade = new Upgrade(demo().cards.remove(0), 100, now, now + HOUR, true, 3, 2);
        Jobs.saveLogin();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Jobs.relaunch()).setup().get();
        // The reward-video button asks first. Accepting it restarts the app through
        // LauncherActivity.
        start.findViewById(R.id.rewardVideo).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent launcher = follow(start);
        assertStarted(LauncherActivity.class, launcher);
        assertEquals(38, demo().voc);
        // Once the launcher has run and started its next screen, the server no longer holds the
        // upgrade.
        follow(Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get());
        assertNull(demo().upgrade);
    }

    @Test
    public void donateOneCardGrowsThePoolAndKeeps45Cards() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, Jobs.launch()).setup().get();
        start.findViewById(R.id.poolDonateButton).performClick();
        ActivityController<DonateActivity> controller = open(DonateActivity.class, start);
        DonateActivity donate = controller.get();
        card(donate, R.id.donateCardsRoot, 0).performClick();
        card(donate, R.id.donateCardsRoot, 1).performClick();
        // A third pick would leave 47 - 3 = 44 cards, fewer than 45, so a toast refuses it.
        card(donate, R.id.donateCardsRoot, 2).performClick();
        assertEquals(string(R.string.notEnoughCards).replace("$1", "45"), ShadowToast.getTextOfLatestToast());
        // Clicking the second card again deselects it, which leaves one card chosen.
        card(donate, R.id.donateCardsRoot, 1).performClick();
        // Back from another app, the new grid starts unselected, and what it shows is donated.
        controller.pause().resume();
        card(donate, R.id.donateCardsRoot, 0).performClick();

        // The pool before donating. Giving one card of value 14 raises it by 14 and leaves 47 - 1
        // = 46 cards.
        int donated = Jobs.server.world.poolDonated;
        donate.findViewById(R.id.donateButton).performClick();
        Jobs.waitUntil(donate::isFinishing);
        assertEquals(donated + 14, Jobs.server.world.poolDonated);
        assertEquals(46, demo().cards.size());
    }
}
