/*
 * Wraps the CardContestAPI client for the app's screens, keeping server data in memory and some of
 * it in SharedPreferences so that repeated reads skip the network. The startup loader calls
 * cacheData, which fills the account, card types, upgrade, pool, messages, friends, tournament
 * board and daily reward in that order; the plain getters then return those snapshots. Other
 * methods forward to the API and afterwards clear or refresh the cached piece they changed, such
 * as the clan, a profile or the account. Profile, clan and clan overview calls share one lock,
 * while effect info, skins and the tracker each have their own.
 */
package de.quavotix.cardcontest.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.book.Books;
import de.quavotix.cardcontest.api.beans.cardType.CardType;
import de.quavotix.cardcontest.api.beans.clan.Clan;
import de.quavotix.cardcontest.api.beans.clan.ClanDiscoveryList;
import de.quavotix.cardcontest.api.beans.clan.ClanMember;
import de.quavotix.cardcontest.api.beans.clan.ClanMessage;
import de.quavotix.cardcontest.api.beans.clan.ClanMessages;
import de.quavotix.cardcontest.api.beans.clan.ClanOverview;
import de.quavotix.cardcontest.api.beans.effect.EffectInfo;
import de.quavotix.cardcontest.api.beans.game.EndedGameInfo;
import de.quavotix.cardcontest.api.beans.game.GameInfo;
import de.quavotix.cardcontest.api.beans.game.PutCardResponse;
import de.quavotix.cardcontest.api.beans.game.tournament.Registration;
import de.quavotix.cardcontest.api.beans.game.tournament.Tournament;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentBoard;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentEndInfo;
import de.quavotix.cardcontest.api.beans.game.tournament.TournamentNextAction;
import de.quavotix.cardcontest.api.beans.global.Connections;
import de.quavotix.cardcontest.api.beans.item.Auction;
import de.quavotix.cardcontest.api.beans.item.AuctionPriceHistory;
import de.quavotix.cardcontest.api.beans.item.Auctions;
import de.quavotix.cardcontest.api.beans.item.Inventory;
import de.quavotix.cardcontest.api.beans.item.Item;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.api.beans.item.shop.Shop;
import de.quavotix.cardcontest.api.beans.item.shop.ShopItem;
import de.quavotix.cardcontest.api.beans.message.Message;
import de.quavotix.cardcontest.api.beans.message.Messages;
import de.quavotix.cardcontest.api.beans.pool.Pool;
import de.quavotix.cardcontest.api.beans.social.Friends;
import de.quavotix.cardcontest.api.beans.social.Profile;
import de.quavotix.cardcontest.api.beans.social.leaderboard.LeaderBoards;
import de.quavotix.cardcontest.api.beans.upgrade.Upgrade;
import de.quavotix.cardcontest.api.beans.user.BalanceHistory;
import de.quavotix.cardcontest.api.beans.user.LanguageInfo;
import de.quavotix.cardcontest.api.beans.user.Languages;
import de.quavotix.cardcontest.api.beans.user.Me;
import de.quavotix.cardcontest.api.client.CardContestAPI;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.util.ProgressAnimator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

/**
 * Provides data from the server for the Activities.
 * Communicates with the server via the interface CardContestAPI.
 * Data will be cached to avoid too many account-requests.
 */
public class DataProvider {

    /**
     * Suffixes appended to a skin id to build its SharedPreferences keys; skin 42 stores its fill
     * under "42_color", its data under "42_data" and its creator under "42_creator".
     */
    private static final String SUFFIX_CREATOR = "_creator";
    private static final String SUFFIX_COLOR = "_color";
    private static final String SUFFIX_DATA = "_data";

    public CardContestAPI cardContestAPI;

    /**
     * Account snapshot, null until refreshMe has run; getSecretCode reads the username from it.
     */
    private Me me;

    /**
     * Profiles by username, filled by getProfile and cleared per user when friendship or clan
     * membership changes.
     */
    private Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, EffectInfo> effectInfo = new HashMap<>();
    /**
     * Set once the card types have been loaded, so later cacheData calls skip that request.
     */
    private boolean cachedTypes = false;
    private Map<String, CardType> cardTypes = new HashMap<>();
    /**
     * Guards the profile fetch, the clan overview request and the clan lookup so these run one at
     * a time.
     */
    private final Object socialLock = new Object();

    /**
     * Loaded on demand by getClan; setting it to null makes the next getClan fetch it again.
     */
    private Clan clan = null;

    /**
     * Marks that the daily reward was asked for once, whether or not one existed, so it is not
     * requested again.
     */
    private boolean dailyRewardLoaded = false;
    private Item dailyReward = null;

    public static DataProvider instance;
    private Upgrade upgrade;
    private Pool pool;

    /**
     * Default preferences; holds each message as "message_<id>" plus the "unread" flag.
     */
    private SharedPreferences cache;
    /**
     * Separate "skin_cache" preferences, keyed by skin id and the suffixes above.
     */
    private SharedPreferences skinCache;

    private static Tracker tracker;

    /**
     * Synchronized so that only one tracker is ever built; every call, including the first, sets
     * the dispatch interval to 60000 ms.
     */
    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = TrackerBuilder.createDefault("https://server.example/matomo/matomo.php", 5)
                    .build(Matomo.getInstance(context));
        }
        tracker.setDispatchInterval(60000);
        return tracker;
    }

    /**
     * Both preference files come from the given context; no server call happens until cacheData.
     */
    public DataProvider(Context context, CardContestAPI cardContestAPI) {
        this.cache = PreferenceManager.getDefaultSharedPreferences(context);
        this.skinCache = context.getSharedPreferences("skin_cache", Context.MODE_PRIVATE);
        this.cardContestAPI = cardContestAPI;
    }

    /**
     * Each step reports a percentage and a text to the animator before it runs, so the bar runs
     * from 0 to 100. Any failing request ends the whole load with its exception, except a missing
     * upgrade or daily reward, which are caught below.
     */
    public void cacheData(ProgressAnimator animator) throws Exception {
        animator.newProgressState(0, R.string.connectionLoadData);
        refreshMe();

        animator.newProgressState(25, R.string.connectionLoadCardTypes);
        cacheCardTypes();

        animator.newProgressState(30, R.string.connectionLoadUpgrade);
        cacheUpgrade();

        animator.newProgressState(40, R.string.connectionLoadPool);
        this.pool = cardContestAPI.getPool();

        animator.newProgressState(50, R.string.connectionLoadMessages);
        cacheMessages();

        animator.newProgressState(70, R.string.connectionLoadFriends);
        cacheFriends();

        animator.newProgressState(80, R.string.connectionLoadTournamentBoard);
        cacheTournamentBoard();

        animator.newProgressState(85, R.string.connectionLoadDailyReward);
        cacheDailyReward();

        animator.newProgressState(100, R.string.loading);
    }

    //cache refreshing
    public void refreshMe() throws Exception {
        this.me = cardContestAPI.me();
    }

    private TournamentBoard tournamentBoard;

    /**
     * Replaces the board snapshot on every cacheData; getTournamentBoard returns this copy without
     * a request.
     */
    private void cacheTournamentBoard() throws Exception {
        this.tournamentBoard = cardContestAPI.getTournamentBoard();
    }

    private Friends friends;

    /**
     * Called again after each friend change so getFriends reflects it.
     */
    private void cacheFriends() throws Exception {
        this.friends = cardContestAPI.getFriends();
    }

    /**
     * The server answers NotFoundException when there is no upgrade, which leaves the cached
     * upgrade as null instead of failing the load.
     */
    private void cacheUpgrade() throws Exception {
        try {
            this.upgrade = cardContestAPI.upgradeInfo();
        } catch (NotFoundException e) {
            this.upgrade = null;
        }
    }

    /**
     * Runs once per instance; types are stored by their type string so getType can look up a
     * card's type directly.
     */
    private void cacheCardTypes() throws Exception {
        if (cachedTypes) return;
        for (CardType cardType : cardContestAPI.getCardTypes().getTypes()) {
            this.cardTypes.put(cardType.getType(), cardType);
        }
        this.cachedTypes = true;
    }

    /**
     * The flag is set even when no reward exists, so a second cacheData does not ask again.
     */
    private void cacheDailyReward() throws Exception {
        if (dailyRewardLoaded) return;
        try {
            this.dailyReward = cardContestAPI.getDailyReward();
        } catch (NotFoundException e) {
            //no reward available
        }
        this.dailyRewardLoaded = true;
    }

    private Messages messagesResponse;
    private Map<Long, Message> messages;

    /**
     * Rebuilds the map from scratch each time, so messages the server no longer lists drop out; a
     * null id list leaves it empty. Each id goes through getMessage, which reads from the
     * preference cache when it can.
     */
    private void cacheMessages() throws Exception {
        messagesResponse = cardContestAPI.getMessages();
        messages = new HashMap<>();
        if (messagesResponse.getMessageIds() != null) {
            for (long msgId : messagesResponse.getMessageIds()) {
                messages.put(msgId, getMessage(msgId));
            }
        }
    }

    /**
     * Cached form is the message as JSON, so a "~" in its title or text is kept; an entry of the
     * older form "id~time~title~message~category" is still read. A cache hit never contacts the
     * server. A newly fetched message also sets the "unread" flag.
     */
    private Message getMessage(long messageId) throws Exception {
        Message message;
        String cached = cache.getString("message_" + messageId, "");
        if (!cached.equals("")) {
            // Only used by the older "~" form; with five fields the order is id, time, title,
            // message, category.
            String[] parts = cached.split("~");
            try {
                // A missing field or non-numeric id or time throws, which is caught below.
                message = cached.startsWith("{") ? new Gson().fromJson(cached, Message.class) : new Message(Long.parseLong(parts[0]), Long.parseLong(parts[1]), parts[2], parts[3], parts[4]);
            } catch (Exception e) {
                //remove invalid message data
                cache.edit().remove("message_" + messageId).apply();
                // The entry has just been removed, and apply updates the in-memory preferences at
                // once, so this second call takes the server branch and stores the message again
                // as JSON.
                return getMessage(messageId);
            }
        } else {
            message = cardContestAPI.getMessage(messageId);
            cache.edit()
                    .putString("message_" + messageId, new Gson().toJson(message))
                    .putBoolean("unread", true)
                    .apply();
        }
        return message;
    }

    /**
     * Returns a message from the list of cached messages.
     *
     * @param messageId The ID of the message.
     */
    public Message loadMessage(long messageId) {
        // Looks only in the map built by cacheMessages; an id not in the latest list gives null,
        // and nothing is fetched.
        return messages.get(messageId);
    }

    //cache getting
    public Messages getMessages() {
        return messagesResponse;
    }

    public boolean isProfileCached(String username) {
        return profiles.containsKey(username);
    }

    /**
     * The cache check runs outside the lock; only the server fetch and the insert are under
     * socialLock.
     */
    public Profile getProfile(String username) throws Exception {
        if (isProfileCached(username)) {
            return profiles.get(username);
        } else {
            synchronized (socialLock) {
                Profile profile = cardContestAPI.viewUser(username);
                profiles.put(username, profile);
                return profile;
            }
        }
    }

    public Me getMe() {
        return me;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public Pool getPool() {
        return pool;
    }

    public Friends getFriends() {
        return friends;
    }

    public void donate(Card card) throws Exception {
        cardContestAPI.donate(card);
    }

    public void upgrade(Card card, Card additional, int price) throws Exception {
        cardContestAPI.upgrade(card, additional, price);
    }

    public Upgrade prepareUpgrade(Card target, Card additional) throws Exception {
        // Passes a price of 0 and returns the server's preview of the upgrade for these two cards.
        return cardContestAPI.preUpgrade(target, additional, 0);
    }

    public Connections getConnections() throws Exception {
        return cardContestAPI.getConnections();
    }

    public GameInfo newGame() throws Exception {
        return cardContestAPI.newGame();
    }

    /**
     * First sends the card, then polls getOtherCard until a response is stored in the field. Each
     * poll goes through doOnNetwork, so a NotFoundException is retried there first and, once the
     * retries run out, ignored here so the loop polls again; any other exception left after the
     * retries ends the call.
     */
    public PutCardResponse putCard(Card card, NetworkFailListener listener) throws Exception {
        doOnNetwork(() -> cardContestAPI.putCard(card), listener, 5);
        putCardResponse = null;
        while (true) {
            if (putCardResponse != null) {
                return putCardResponse;
            } else {
                try {
                    doOnNetwork(() -> putCardResponse = cardContestAPI.getOtherCard(), listener, 5);
                } catch (NotFoundException ignored) {
                }
            }
        }
    }

    /**
     * Retries by recursion: with timeoutsLeft 5, a failure calls the listener, sleeps 2000 ms and
     * tries again with 4, and so on, so there are at most six tries and 10 s of waiting before the
     * last exception is thrown.
     */
    private void doOnNetwork(NetworkAction runnable, NetworkFailListener listener, int timeoutsLeft) throws Exception {
        try {
            runnable.doNetworkAction();
        } catch (Exception e) {
            if (timeoutsLeft > 0) {
                listener.onNetworkWaiting();
                Thread.sleep(2000);
                doOnNetwork(runnable, listener, --timeoutsLeft);
            } else {
                throw e;
            }
        }
    }

    public EndedGameInfo getGameInfo() throws Exception {
        return cardContestAPI.getGameInfo();
    }

    /**
     * Removing the profile makes the next getProfile refetch it, and the friend list and messages
     * are reloaded after the change.
     */
    public void addFriend(Profile profile) throws Exception {
        cardContestAPI.addFriend(profile);
        profiles.remove(profile.getUsername());
        cacheFriends();
        cacheMessages();
    }

    public void removeFriend(Profile profile) throws Exception {
        cardContestAPI.removeFriend(profile);
        profiles.remove(profile.getUsername());
        cacheFriends();
        cacheMessages();
    }

    public Languages getAvailableLanguages() throws Exception {
        return cardContestAPI.getAvailableLanguages();
    }

    public void changeLanguage(LanguageInfo newLanguage) throws Exception {
        cardContestAPI.changeLanguage(newLanguage);
    }

    public void changePassword(String oldPassword, String newPassword) throws Exception {
        cardContestAPI.changePassword(oldPassword, newPassword);
    }

    public String getSecretCode(String password) throws Exception {
        // Needs refreshMe to have run, since the username comes from the cached account.
        return cardContestAPI.getPublicSecret(me.getUsername(), password).getSecret();
    }

    public TournamentBoard getTournamentBoard() {
        return tournamentBoard;
    }

    public void register(Registration registration) throws Exception {
        cardContestAPI.register(registration);
    }

    public Tournament getTournament() throws Exception {
        return cardContestAPI.listTournament();
    }

    public TournamentNextAction getNextAction() throws Exception {
        return cardContestAPI.getNextAction();
    }

    /**
     * Registers the start of the tournament game first, then requests the game info through the
     * same newGame call as a normal match.
     */
    public GameInfo beginTournamentGame() throws Exception {
        cardContestAPI.beginTournamentGame();
        return cardContestAPI.newGame();
    }

    public TournamentEndInfo getTournamentEndInfo() throws Exception {
        return cardContestAPI.getTournamentEndInfo();
    }

    public void createTournament(int size, Date date) throws Exception {
        cardContestAPI.createTournament(size, date);
    }

    public void shortenUpgradeWithVoc() throws Exception {
        cardContestAPI.shortenWithVoc();
    }

    public Inventory getInventory() throws Exception {
        return cardContestAPI.getInventory();
    }

    /**
     * Kept as a field because the lambda in putCard assigns it, which a local variable could not
     * be.
     */
    private PutCardResponse putCardResponse;

    /**
     * The account is reloaded afterwards so getMe shows the state after the item was used; buy
     * does the same.
     */
    public void useItem(Item item, Card targetCard) throws Exception {
        cardContestAPI.useItem(item, targetCard);
        refreshMe();
    }

    public Prize getPrize() throws Exception {
        return cardContestAPI.getPrize();
    }

    public Shop getShop() throws Exception {
        return cardContestAPI.getShop();
    }

    public LeaderBoards getLeaderBoards() throws Exception {
        return cardContestAPI.getLeaderBoards();
    }

    public BalanceHistory getBalanceHistory() throws Exception {
        return cardContestAPI.getBalanceHistory();
    }

    public Books getBooks() throws Exception {
        return cardContestAPI.getBooks();
    }

    public void buy(ShopItem shopItem) throws Exception {
        cardContestAPI.buyShopItem(shopItem);
        refreshMe();
    }

    public Auctions getAuctions() throws Exception {
        return cardContestAPI.getAuctions();
    }

    public void bid(Auction auction, int amount) throws Exception {
        cardContestAPI.newOffer(auction, amount);
    }

    public void createAuction(Item item, int price) throws Exception {
        cardContestAPI.createAuction(item, price);
    }

    /**
     * The whole lookup, including the server call, runs while holding the map's lock, so a second
     * caller asking for the same name waits and then gets the stored result instead of a second
     * request.
     */
    public EffectInfo getEffectInfo(String name) throws Exception {
        EffectInfo info;
        synchronized (effectInfo) {
            if (effectInfo.containsKey(name)) {
                info = effectInfo.get(name);
            } else {
                info = cardContestAPI.getInfo(name);
                effectInfo.put(name, info);
            }
        }
        return info;
    }

    /**
     * Returns null when types were never loaded or the card's type is not among them.
     */
    public CardType getType(Card card) {
        return cardTypes.get(card.getType());
    }

    public ClanOverview getClanOverview(String name) throws Exception {
        synchronized (socialLock) {
            return cardContestAPI.getClanOverview(name);
        }
    }

    public void apply(ClanOverview overview, String resultMessage) throws Exception {
        cardContestAPI.apply(overview.getName(), resultMessage);
        // Only clears the clan; the next getClan fetches it again.
        clan = null;
    }

    public void acceptApplication(Profile profile) throws Exception {
        // The profile is dropped before the server call, so the next getProfile refetches it.
        profiles.remove(profile.getUsername());
        cardContestAPI.acceptApplicant(profile);
    }

    /**
     * Start of the next clan message window; 0 means no fetch has happened yet.
     */
    private long lastMessageUpdate = 0;

    public List<ClanMessage> updateMessages() throws Exception {
        // Asks for messages from the last update up to one minute ahead of now, so the first call
        // with 0 loads all of them.
        ClanMessages clanMessages = cardContestAPI.getMessages(lastMessageUpdate, System.currentTimeMillis() + 60000);
        this.lastMessageUpdate = System.currentTimeMillis();

        // Example: if the stored list ends with a message dated 1000 and the server returns
        // messages dated 1000 and 1500, only the 1500 one is added and returned. If the repeat is
        // the only new message, an empty list is returned and nothing is added.
        if (clanMessages.getMessages().size() > 0 && this.clanMessages.size() > 0
                && this.clanMessages.get(this.clanMessages.size() - 1).getDate() == clanMessages.getMessages().get(0).getDate()) {
            //first new message has the date of the last known one, so skip it to avoid a doubled message
            Log.d("dataprovider", "removed doubled message");
            if (clanMessages.getMessages().size() == 1) {
                return new ArrayList<>();
            }
            clanMessages.getMessages().remove(0);
        }

        // The returned list is the same one appended here, so callers get exactly what was new.
        this.clanMessages.addAll(clanMessages.getMessages());

        return clanMessages.getMessages();
    }

    /**
     * Loads once on first use, then returns a copy so callers cannot change the stored list.
     */
    public List<ClanMessage> getAllMessages() throws Exception {
        if (lastMessageUpdate == 0) {
            updateMessages();
        }
        return new ArrayList<>(clanMessages);
    }

    private List<ClanMessage> clanMessages = new ArrayList<>();

    public void sendClanMessage(String content) throws Exception {
        cardContestAPI.sendTextMessage(content);
    }

    /**
     * Fetches only when the cached clan is null; under socialLock so it does not overlap a profile
     * fetch or clan overview request.
     */
    public Clan getClan() throws Exception {
        synchronized (socialLock) {
            if (clan == null) {
                clan = cardContestAPI.listClan();
            }
            return clan;
        }
    }

    /**
     * Unlike leaveClan, this clears and at once reloads the clan so the member list reflects the
     * kick.
     */
    public void kickMember(ClanMember clanMember) throws Exception {
        cardContestAPI.kickUser(clanMember);
        clan = null;
        getClan();
    }

    public int getClanCosts() throws Exception {
        return cardContestAPI.getClanCost().getCost();
    }

    /**
     * Reloads the clan right away so getClan returns the new clan.
     */
    public void createClan(String clanName) throws Exception {
        cardContestAPI.createClan(clanName);
        clan = null;
        getClan();
    }

    public void leaveClan() throws Exception {
        cardContestAPI.leaveClan();
        clan = null;
    }

    public void deleteClan() throws Exception {
        cardContestAPI.deleteClan();
        clan = null;
    }

    public void report(String category, String playerName, String text) throws Exception {
        cardContestAPI.report(category, playerName, text);
    }

    public ClanDiscoveryList getClanDiscoveryList() throws Exception {
        return cardContestAPI.getDiscoveryClanList();
    }

    /**
     * False once markDailyRewardAsFetched ran or none was found; the reward is not requested again
     * by this instance.
     */
    public boolean isDailyRewardAvailable() {
        return dailyReward != null;
    }

    public Item getDailyReward() {
        return dailyReward;
    }

    public void markDailyRewardAsFetched() {
        this.dailyReward = null;
    }

    public int getCustomSkinVocPrice() throws Exception {
        return cardContestAPI.getSkinVocPrice();
    }

    public void applySkinToCard(Card card, Skin skin) throws Exception {
        cardContestAPI.applySkin(card, skin);
    }

    private final Map<String, AuctionPriceHistory> priceHistoryCache = new HashMap<>();

    public AuctionPriceHistory getHistory(Auction auction) throws Exception {
        return getHistory(auction.getItem());
    }

    /**
     * Histories are cached per item id and level, for example id 12 at level 3 under "12-3", for
     * the life of this object.
     */
    public AuctionPriceHistory getHistory(Item item) throws Exception {
        String key = item.getId() + "-" + item.getLevel();
        if (priceHistoryCache.containsKey(key)) {
            return priceHistoryCache.get(key);
        }
        AuctionPriceHistory priceHistory = cardContestAPI.getPriceHistory(item);
        priceHistoryCache.put(key, priceHistory);
        return priceHistory;
    }

    /**
     * The boolean under the plain id marks a saved skin; it is written in the same edit as the
     * other fields, so a hit reads all three. Missing fields fall back to 0, an empty string and a
     * fixed creator name.
     */
    public synchronized Skin fetchSkin(long skinId) throws Exception {
        if (skinCache.getBoolean(String.valueOf(skinId), false)) {
            return new Skin(skinId,
                    skinCache.getInt(skinId + SUFFIX_COLOR, 0),
                    skinCache.getString(skinId + SUFFIX_DATA, ""),
                    skinCache.getString(skinId + SUFFIX_CREATOR, "Card Contest")
            );
        }
        Skin skin = cardContestAPI.getSkin(skinId);

        //save skin locally
        skinCache.edit()
                .putInt(skinId + SUFFIX_COLOR, skin.getBackgroundFill())
                .putString(skinId + SUFFIX_CREATOR, skin.getCreatorName())
                .putString(skinId + SUFFIX_DATA, skin.getSkinData())
                .putBoolean(String.valueOf(skinId), true)
                .apply();

        return skin;
    }

    /**
     * Told before each retry in doOnNetwork, so a screen can show that it is waiting for the
     * network.
     */
    public interface NetworkFailListener {
        void onNetworkWaiting();
    }

    private interface NetworkAction {
        void doNetworkAction() throws Exception;
    }

}
