/*
 * Drives the social, profile search, report and clan screens against the GameServer that Jobs
 * starts, setting up each case by changing the server's World directly and asserting on both the
 * views and the World afterwards. launch keeps the world and the demo player in fields, and
 * demoJoinsNordlicht makes demo a member or owner on the server side. search and openClan build
 * the screens and wait for their loads before a test clicks. Dialog buttons are pressed through
 * confirm after one looper step, and toasts are awaited by their string resource.
 */
package de.quavotix.cardcontest.activity;

import static de.quavotix.cardcontest.activity.Jobs.assertStarted;
import static de.quavotix.cardcontest.activity.Jobs.dialog;
import static de.quavotix.cardcontest.activity.Jobs.field;
import static de.quavotix.cardcontest.activity.Jobs.string;
import static de.quavotix.cardcontest.activity.Jobs.text;
import static de.quavotix.cardcontest.activity.Jobs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.social.ClanActivity;
import de.quavotix.cardcontest.activity.social.ClanDiscoveryActivity;
import de.quavotix.cardcontest.activity.social.SearchProfileActivity;
import de.quavotix.cardcontest.activity.social.SocialActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanMessage;
import de.quavotix.cardcontest.server.World;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 to 27: social screen, profile search, report, clan discovery, clan chat, clan info. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private World world;
    private World.Player demo;
    /**
     * Set only by openClan, so stopChatPolling pauses the clan screen it opened; it stays null in
     * tests that never open one.
     */
    private ActivityController<ClanActivity> clan;

    @After
    public void stopChatPolling() {
        if (clan != null) clan.pause();
    }

    private void launch() throws Exception {
        Jobs.launch();
        world = Jobs.server.world;
        demo = world.players.get("demo");
    }

    /**
     * Writes membership on both sides of the server data, the clan's member list and the player's
     * clan name; with owner true, demo also becomes the owner.
     */
    private void demoJoinsNordlicht(boolean owner) {
        World.ClanData nordlicht = world.clans.get("Nordlicht");
        nordlicht.members.add("demo");
        if (owner) nordlicht.owner = "demo";
        demo.clan = nordlicht.name;
    }

    private static void waitForToast(int id) {
        // Compares against the latest toast on each looper step, so an earlier toast with other
        // text does not end the wait.
        waitUntil(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static EditText editText(Dialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Clicks the positive button once the dialog is drawn and its show listener has run. */
    private static void confirm(Dialog dialog) {
        // The condition is already true after the first idle, so this runs the main looper for
        // exactly one 20 ms step.
        waitUntil(() -> true);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static List<String> texts(ViewGroup root, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) texts.add(text(root.getChildAt(i), id));
        return texts;
    }

    /** Types the query in a new search screen and waits until its one result has loaded. */
    private static SearchProfileActivity search(String query, int loaded) {
        SearchProfileActivity search = Robolectric.buildActivity(SearchProfileActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchUsersInput)).setText(query);
        // The id passed in marks a loaded result, profileLevel for a user and clanLeader for a
        // clan; the view must exist and show non-empty text.
        waitUntil(() -> search.findViewById(loaded) != null && !text(search.getWindow().getDecorView(), loaded).isEmpty());
        return search;
    }

    private ClanActivity openClan() {
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
        ViewGroup clanRoot = social.findViewById(R.id.socialClanRoot);
        waitUntil(() -> !text(clanRoot, R.id.clanLeader).isEmpty());
        // Both callers make demo a member first, and the clan card's button then starts
        // ClanActivity; that intent is replayed into a controller kept in the clan field.
        clanRoot.findViewById(R.id.clanApply).performClick();
        clan = Robolectric.buildActivity(ClanActivity.class, shadowOf(social).getNextStartedActivity()).setup();
        return clan.get();
    }

    @Test
    public void socialListsFriendsAndCreatesAClanWithAShortNameOnlyWithTheCoins() throws Exception {
        launch();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        // One coin short of the clan cost, so the buy button must be disabled; refreshMe has the
        // client load the new coin count.
        demo.coins = world.config.clanCost - 1;
        DataProvider.instance.refreshMe();
        ActivityController<SocialActivity> controller = Robolectric.buildActivity(SocialActivity.class).setup();
        SocialActivity social = controller.get();
        ViewGroup friends = social.findViewById(R.id.socialFriendsRoot), clanRoot = social.findViewById(R.id.socialClanRoot);
        waitUntil(() -> clanRoot.findViewById(R.id.itemBuy) != null);
        assertFalse(clanRoot.findViewById(R.id.itemBuy).isEnabled());
        demo.coins = 6000;
        DataProvider.instance.refreshMe();
        // Pausing and resuming makes the screen load again, now with 6000 coins, and the buy
        // button must then be enabled.
        controller.pause().resume();
        waitUntil(() -> texts(friends, R.id.profileName).equals(Arrays.asList("Anna", "Ben")) && clanRoot.findViewById(R.id.itemBuy) != null);
        assertTrue(clanRoot.findViewById(R.id.itemBuy).isEnabled());
        social.findViewById(R.id.socialSearchForUsers).performClick();
        assertStarted(SearchProfileActivity.class, shadowOf(social).getNextStartedActivity());
        social.findViewById(R.id.socialDiscoverClans).performClick();
        assertStarted(ClanDiscoveryActivity.class, shadowOf(social).getNextStartedActivity());

        clanRoot.findViewById(R.id.itemBuy).performClick();
        Dialog dialog = dialog();
        EditText name = editText(dialog);
        // Fourteen_chars has 14 characters and is rejected with errorTooLong while the dialog
        // stays open; Sternwarte, at 10, is accepted.
        name.setText("Fourteen_chars");
        confirm(dialog);
        assertEquals(string(R.string.errorTooLong), name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Sternwarte");
        confirm(dialog);
        waitUntil(() -> clanRoot.findViewById(R.id.clanName) != null && text(clanRoot, R.id.clanName).equals("#Sternwarte"));
        assertEquals("Sternwarte", demo.clan);
        assertEquals(6000 - world.config.clanCost, demo.coins);
    }

    @Test
    public void searchFindsUsersAndClansToAddRemoveApplyAndAccept() throws Exception {
        launch();
        SearchProfileActivity clara = search("clara", R.id.profileLevel);
        // clara is not yet a friend, so the button adds her at once and the search screen
        // finishes.
        clara.findViewById(R.id.profileFriend).performClick();
        waitUntil(clara::isFinishing);
        assertTrue(demo.friends.contains("clara"));

        SearchProfileActivity anna = search("anna", R.id.profileLevel);
        View friend = anna.findViewById(R.id.profileFriend);
        // anna already is a friend, so the button asks first; the negative button cancels and
        // leaves the button enabled, and only the confirmed second click removes her.
        friend.performClick();
        waitUntil(() -> true);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        assertTrue(friend.isEnabled());
        friend.performClick();
        confirm(dialog());
        waitUntil(anna::isFinishing);
        assertFalse(demo.friends.contains("anna"));

        search("Flinke_Feder", R.id.clanLeader).findViewById(R.id.clanApply).performClick();
        Dialog application = dialog();
        editText(application).setText("Let me in");
        confirm(application);
        waitForToast(R.string.applicationSent);
        assertTrue(world.clans.get("Flinke_Feder").applicants.contains("demo"));

        demoJoinsNordlicht(true);
        // With demo owning Nordlicht, the friend button on erik's profile is expected to accept
        // him into that clan, shown by the toast and erik's clan on the server.
        search("erik", R.id.profileLevel).findViewById(R.id.profileFriend).performClick();
        waitForToast(R.string.applicationAccepted);
        assertEquals("Nordlicht", world.players.get("erik").clan);
    }

    @Test
    public void reportedUserIsRecordedByTheStandIn() throws Exception {
        launch();
        search("erik", R.id.profileLevel).findViewById(R.id.profileReport).performClick();
        Dialog report = dialog();
        assertEquals("erik", text(report.getWindow().getDecorView(), R.id.reportUser));
        ((EditText) report.findViewById(R.id.reportReason)).setText("Cheating");
        ((EditText) report.findViewById(R.id.reportComment)).setText("Wins every round");
        report.findViewById(R.id.reportOk).performClick();
        waitForToast(R.string.userReported);
        World.Report r = world.reports.get(0);
        // The first report on the server is joined with spaces so that reporter, user, reason and
        // comment are checked in one comparison.
        assertEquals("demo erik Cheating Wins every round", r.by + " " + r.user + " " + r.reason + " " + r.comment);
    }

    @Test
    public void clanDiscoveryListsTheClansByPoints() throws Exception {
        launch();
        // Renaming the leader on the server checks that the leader line shows the name exactly as
        // the server sends it.
        world.players.get("anna").name = "Anna$";
        ViewGroup root = Robolectric.buildActivity(ClanDiscoveryActivity.class).setup().get().findViewById(R.id.clanDiscoveryRoot);
        waitUntil(() -> root.getChildCount() == 2 && !text(root.getChildAt(1), R.id.clanLeader).isEmpty());
        // Nordlicht must come before Flinke_Feder, the order by points that the test expects.
        assertEquals(Arrays.asList("#Nordlicht", "#Flinke_Feder"), texts(root, R.id.clanName));
        assertEquals("Leader: Anna$", text(root.getChildAt(0), R.id.clanLeader));
    }

    @Test
    public void clanChatSeparatesDaysAndASentMessageComesBackOnThePoll() throws Exception {
        launch();
        demoJoinsNordlicht(false);
        List<ClanMessage> chat = world.clans.get("Nordlicht").chat;
        // A message 2 * 86,400,000 ms, that is 48 hours, before now goes in front of the existing
        // chat, so a different day lies between it and the next message.
        chat.add(0, new ClanMessage(System.currentTimeMillis() - 2 * 86_400_000L, "Anna", "Good morning"));
        // The default date format in the default locale must match the separator the chat shows
        // before the second message.
        String secondDay = DateFormat.getDateInstance().format(new Date(chat.get(1).getDate()));
        ClanActivity clanActivity = openClan();
        ViewGroup root = clanActivity.findViewById(R.id.clanChatRoot);
        waitUntil(() -> texts(root, R.id.clanMessageText).contains("Who joins the tournament tonight?"));
        assertEquals(Arrays.asList("Good morning", secondDay, "Clara joined the clan."), texts(root, R.id.clanMessageText).subList(0, 3));

        ((EditText) clanActivity.findViewById(R.id.clanMessageEditText)).setText("Me!");
        clanActivity.findViewById(R.id.clanMessageSend).performClick();
        waitUntil(() -> texts(root, R.id.clanMessageText).contains("Me!"));
    }

    @Test
    public void clanInfoShowsMembersAndPointsAndTheOwnerKicksAndDeletes() throws Exception {
        launch();
        demoJoinsNordlicht(true);
        ClanActivity clanActivity = openClan();
        clanActivity.findViewById(R.id.clanInfo).performClick();
        waitUntil(() -> dialog().findViewById(R.id.clanListRoot) != null);
        Dialog info = dialog();
        ViewGroup members = info.findViewById(R.id.clanListRoot);
        assertEquals(Arrays.asList("Anna", "Ben", "Clara", "Demo"), texts(members, R.id.clanMemberName));
        List<String> slices = new ArrayList<>();
        // Each pie slice is read as label and integer value from the chart's private data field.
        for (PieEntry e : ((PieData) field(Chart.class, info.findViewById(R.id.clanInfoPieChart), "data")).getDataSet().getEntries()) slices.add(e.getLabel() + " " + (int) e.getValue());
        assertEquals(Arrays.asList("games 140", "pool 60", "tournaments 12"), slices);

        // Index 1 is Ben; the kick replaces the info dialog, so the wait looks for a different
        // dialog that again has the member list.
        members.getChildAt(1).findViewById(R.id.clanMemberKick).performClick();
        waitUntil(() -> dialog() != info && dialog().findViewById(R.id.clanListRoot) != null);
        Dialog after = dialog();
        assertEquals(Arrays.asList("Anna", "Clara", "Demo"), texts(after.findViewById(R.id.clanListRoot), R.id.clanMemberName));
        assertNull(world.players.get("ben").clan);

        // demo owns the clan, so the confirmed leave deletes it: the clan screen finishes, the
        // clanDeleted toast shows, and the server drops both the clan and demo's membership.
        after.findViewById(R.id.clanDialogActionLeave).performClick();
        confirm(dialog());
        waitUntil(clanActivity::isFinishing);
        waitForToast(R.string.clanDeleted);
        assertFalse(world.clans.containsKey("Nordlicht"));
        assertNull(demo.clan);
    }
}
