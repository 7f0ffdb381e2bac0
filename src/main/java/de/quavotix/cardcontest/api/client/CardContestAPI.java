/*
 * Wraps the game server's HTTP API: each public method builds one call through get or post, which
 * turn the arguments into query parameters or a JSON object, send it through execute and read the
 * answer into a bean with one shared Gson. execute adds the version and login headers to every
 * request, turns each unsuccessful status into a CardContestException subclass and each I/O
 * failure into ServerUnreachableException. The username and sessionId fields are shared state set
 * by login; before it they are empty strings, and register, newSession and getPublicSecret carry
 * the credentials in their body instead.
 */
package de.quavotix.cardcontest.api.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.book.Books;
import de.quavotix.cardcontest.api.beans.cardType.CardTypes;
import de.quavotix.cardcontest.api.beans.clan.Clan;
import de.quavotix.cardcontest.api.beans.clan.ClanCost;
import de.quavotix.cardcontest.api.beans.clan.ClanDiscoveryList;
import de.quavotix.cardcontest.api.beans.clan.ClanMember;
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
import de.quavotix.cardcontest.api.beans.global.GlobalCheck;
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
import de.quavotix.cardcontest.api.beans.user.PublicSecret;
import de.quavotix.cardcontest.api.beans.user.Session;
import de.quavotix.cardcontest.api.beans.user.TradeOption;
import de.quavotix.cardcontest.api.client.exception.BadRequestException;
import de.quavotix.cardcontest.api.client.exception.CardContestException;
import de.quavotix.cardcontest.api.client.exception.ForbiddenException;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.api.client.exception.ServerErrorException;
import de.quavotix.cardcontest.api.client.exception.ServerUnreachableException;
import de.quavotix.cardcontest.api.client.exception.ServiceUnavailableException;
import de.quavotix.cardcontest.api.client.exception.UnauthorizedException;
import de.quavotix.cardcontest.api.client.exception.UnknownServerExpeption;
import de.quavotix.cardcontest.api.client.network.Constants;
import de.quavotix.cardcontest.api.client.network.NetworkTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the game server. Every method makes one HTTP call below the root path: GET for reads,
 * POST with a JSON body for changes. After login() the username and session go with every call.
 */
public class CardContestAPI {

    /**
     * OkHttp also encodes the string body with the charset named in this type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Base URL built once; every call appends its own path segments and query to a copy of it.
     */
    private final HttpUrl root;
    private final OkHttpClient client;
    /**
     * Used for every answer and body, so Date fields are read and written with milliseconds and a
     * numeric zone offset; createTournament sends its date as epoch milliseconds instead.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * Empty until login; the empty values are still sent as headers.
     */
    private String username = "";
    private String sessionId = "";

    public CardContestAPI(String host, int port, String rootPath, boolean https, boolean retryOnConnectionFailure) {
        // addPathSegments splits on slashes, so a rootPath of "api/v1" becomes two segments; an
        // out-of-range port makes the builder throw IllegalArgumentException.
        root = new HttpUrl.Builder().scheme(https ? "https" : "http").host(host).port(port).addPathSegments(rootPath).build();
        client = new OkHttpClient.Builder().retryOnConnectionFailure(retryOnConnectionFailure).build();
    }

    /** Sends the request with the API version and the login, and maps a failed answer to its exception. */
    private String execute(Request request) throws CardContestException {
        // header() replaces any header of the same name, and the values are read from the fields
        // at call time, so a later login changes all following calls.
        Request signed = request.newBuilder()
                .header("X-Api-Version", Constants.API_VERSION)
                .header("X-Username", username)
                .header("X-Session", sessionId)
                .build();
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = client.newCall(signed).execute()) {
            // The body is read before the status is checked so that the error exceptions can carry
            // the server's error JSON.
            String body = response.body().string();
            // Any 2xx counts as success; an empty body such as a 204's makes Gson.fromJson return
            // null for the caller.
            if (response.isSuccessful()) return body;
            // Only 500 drops the body; any other failing status, such as 409, lands in the default
            // case with its code.
            switch (response.code()) {
                case 400: throw new BadRequestException(response.message(), body);
                case 401: throw new UnauthorizedException(body);
                case 403: throw new ForbiddenException(response.message(), body);
                case 404: throw new NotFoundException(response.message(), body);
                case 500: throw new ServerErrorException();
                case 503: throw new ServiceUnavailableException(body);
                default: throw new UnknownServerExpeption(response.code(), body);
            }
        } catch (IOException e) {
            // Covers failed connects, timeouts and failures while reading the body; only the
            // message is kept.
            throw new ServerUnreachableException(e.getMessage());
        }
    }

    /** GET path?name=value&... read as type. */
    private <T> T get(Class<T> type, String path, Object... query) throws CardContestException {
        // A path such as "clans/overview" becomes two segments, and each segment is
        // percent-encoded by OkHttp.
        HttpUrl.Builder url = root.newBuilder().addPathSegments(path);
        // query alternates name and value, so get(X, "effect", "name", "fire") yields
        // effect?name=fire; an odd count throws ArrayIndexOutOfBoundsException, and a null value
        // is sent as the text "null".
        for (int i = 0; i < query.length; i += 2) url.addQueryParameter((String) query[i], String.valueOf(query[i + 1]));
        return gson.fromJson(execute(NetworkTask.requestWithUrl(url.build())), type);
    }

    /** POST path with the body {name: value, ...}, the answer read as type (null: ignored). */
    private <T> T post(Class<T> type, String path, Object... fields) throws CardContestException {
        // post(null, "pool/donate", "card", 42L) sends {"card":42}; with no fields the body is {}.
        // Lists of ids become JSON arrays.
        JsonObject body = new JsonObject();
        // A null value becomes JsonNull, and since this Gson does not serialize nulls the key is
        // left out of the written body, as for useItem without a card.
        for (int i = 0; i < fields.length; i += 2) body.add((String) fields[i], gson.toJsonTree(fields[i + 1]));
        Request request = new Request.Builder().url(root.newBuilder().addPathSegments(path).build())
                .post(RequestBody.create(gson.toJson(body), JSON)).build();
        String answer = execute(request);
        // With a null type the answer is discarded, but a failing status still throws from
        // execute.
        return type == null ? null : gson.fromJson(answer, type);
    }

    /**
     * Keeps the card order; an empty list gives an empty JSON array, and a null card throws
     * NullPointerException.
     */
    private static List<Long> ids(List<Card> cards) {
        List<Long> ids = new ArrayList<>();
        for (Card card : cards) ids.add(card.getId());
        return ids;
    }

    public GlobalCheck check() throws CardContestException {
        return get(GlobalCheck.class, "check");
    }

    public Connections getConnections() throws CardContestException {
        return get(Connections.class, "connections");
    }

    public Session register(String username, String name, String md5Password, String language) throws CardContestException {
        // The password goes into the "password" field exactly as given; the returned Session is
        // what login expects.
        return post(Session.class, "account/register", "username", username, "name", name, "password", md5Password, "language", language);
    }

    public Session newSession(String username, String md5Password) throws CardContestException {
        return post(Session.class, "account/session", "username", username, "password", md5Password);
    }

    /** Keeps the login for the calls that follow and checks it with the server. */
    public void login(String username, String sessionId) throws CardContestException {
        // Both fields are set before the check so that the check itself carries the new headers;
        // if the server refuses, they stay set and the exception propagates.
        this.username = username;
        this.sessionId = sessionId;
        post(null, "account/login");
    }

    public void changePassword(String oldMd5Password, String newMd5Password) throws CardContestException {
        post(null, "account/password", "oldPassword", oldMd5Password, "newPassword", newMd5Password);
    }

    public Languages getAvailableLanguages() throws CardContestException {
        return get(Languages.class, "account/languages");
    }

    public void changeLanguage(LanguageInfo language) throws CardContestException {
        // Only the language code is sent, not its native name.
        post(null, "account/language", "code", language.getCode());
    }

    public PublicSecret getPublicSecret(String username, String md5Password) throws CardContestException {
        return post(PublicSecret.class, "account/secret", "username", username, "password", md5Password);
    }

    public Me me() throws CardContestException {
        return get(Me.class, "me");
    }

    public BalanceHistory getBalanceHistory() throws CardContestException {
        return get(BalanceHistory.class, "me/history");
    }

    public CardTypes getCardTypes() throws CardContestException {
        return get(CardTypes.class, "cardtypes");
    }

    public EffectInfo getInfo(String effect) throws CardContestException {
        return get(EffectInfo.class, "effect", "name", effect);
    }

    public Upgrade preUpgrade(Card card, Card additional, int ratio) throws CardContestException {
        // Same three values as upgrade, read without starting anything; additional must not be
        // null, since its id is read.
        return get(Upgrade.class, "upgrade/preview", "card", card.getId(), "additional", additional.getId(), "ratio", ratio);
    }

    public void upgrade(Card card, Card additional, int ratio) throws CardContestException {
        post(null, "upgrade/start", "card", card.getId(), "additional", additional.getId(), "ratio", ratio);
    }

    public Upgrade upgradeInfo() throws CardContestException {
        return get(Upgrade.class, "upgrade");
    }

    public void shortenWithVoc() throws CardContestException {
        post(null, "upgrade/shorten");
    }

    public Pool getPool() throws CardContestException {
        return get(Pool.class, "pool");
    }

    public void donate(Card card) throws CardContestException {
        post(null, "pool/donate", "card", card.getId());
    }

    public Messages getMessages() throws CardContestException {
        return get(Messages.class, "messages");
    }

    public Message getMessage(long id) throws CardContestException {
        return get(Message.class, "message", "id", id);
    }

    public Books getBooks() throws CardContestException {
        return get(Books.class, "books");
    }

    public Item getDailyReward() throws CardContestException {
        // A POST even though it returns the received item.
        return post(Item.class, "items/daily");
    }

    public Inventory getInventory() throws CardContestException {
        return get(Inventory.class, "items");
    }

    /** card is null for items that need none. */
    public void useItem(Item item, Card card) throws CardContestException {
        // The item is named by id plus level; with a null card the "card" key is dropped from the
        // body.
        post(null, "items/use", "item", item.getId(), "level", item.getLevel(), "card", card == null ? null : card.getId());
    }

    public Prize getPrize() throws CardContestException {
        return get(Prize.class, "items/prize");
    }

    public Shop getShop() throws CardContestException {
        return get(Shop.class, "shop");
    }

    public void buyShopItem(ShopItem shopItem) throws CardContestException {
        post(null, "shop/buy", "id", shopItem.getId());
    }

    public Auctions getAuctions() throws CardContestException {
        return get(Auctions.class, "auctions");
    }

    public void newOffer(Auction auction, int amount) throws CardContestException {
        // The amount is sent as a plain integer next to the auction's id.
        post(null, "auctions/bid", "auction", auction.getId(), "amount", amount);
    }

    public void createAuction(Item item, int price) throws CardContestException {
        // Like useItem, the item is named by id and level, with the asking price beside them.
        post(null, "auctions/create", "item", item.getId(), "level", item.getLevel(), "price", price);
    }

    public AuctionPriceHistory getPriceHistory(Item item) throws CardContestException {
        return get(AuctionPriceHistory.class, "auctions/history", "item", item.getId(), "level", item.getLevel());
    }

    public Friends getFriends() throws CardContestException {
        return get(Friends.class, "friends");
    }

    public void addFriend(Profile profile) throws CardContestException {
        // Both friend calls send only the profile's username.
        post(null, "friends/add", "username", profile.getUsername());
    }

    public void removeFriend(Profile profile) throws CardContestException {
        post(null, "friends/remove", "username", profile.getUsername());
    }

    public Profile viewUser(String username) throws CardContestException {
        return get(Profile.class, "user", "username", username);
    }

    public void report(String username, String reason, String comment) throws CardContestException {
        post(null, "report", "username", username, "reason", reason, "comment", comment);
    }

    public LeaderBoards getLeaderBoards() throws CardContestException {
        return get(LeaderBoards.class, "leaderboards");
    }

    public ClanCost getClanCost() throws CardContestException {
        return get(ClanCost.class, "clans/cost");
    }

    public void createClan(String name) throws CardContestException {
        post(null, "clans/create", "name", name);
    }

    /** The name "my" asks for the own clan. */
    public ClanOverview getClanOverview(String name) throws CardContestException {
        return get(ClanOverview.class, "clans/overview", "name", name);
    }

    public ClanDiscoveryList getDiscoveryClanList() throws CardContestException {
        return get(ClanDiscoveryList.class, "clans");
    }

    public void apply(String clanName, String message) throws CardContestException {
        post(null, "clans/apply", "name", clanName, "message", message);
    }

    public Clan listClan() throws CardContestException {
        return get(Clan.class, "clan");
    }

    public void acceptApplicant(Profile profile) throws CardContestException {
        // Applicants come as a Profile, members to kick as a ClanMember; only the username is sent
        // in either case.
        post(null, "clan/accept", "username", profile.getUsername());
    }

    public void kickUser(ClanMember member) throws CardContestException {
        post(null, "clan/kick", "username", member.getUsername());
    }

    public void leaveClan() throws CardContestException {
        post(null, "clan/leave");
    }

    public void deleteClan() throws CardContestException {
        post(null, "clan/delete");
    }

    /** Clan chat messages with from <= date < to. */
    public ClanMessages getMessages(long from, long to) throws CardContestException {
        // Overloads the parameterless getMessages; the bounds are sent as numeric query values.
        return get(ClanMessages.class, "clan/messages", "from", from, "to", to);
    }

    public void sendTextMessage(String text) throws CardContestException {
        // Same path as getMessages(from, to): GET reads the chat, POST adds to it.
        post(null, "clan/messages", "text", text);
    }

    public TournamentBoard getTournamentBoard() throws CardContestException {
        return get(TournamentBoard.class, "tournaments");
    }

    public void createTournament(int players, Date start) throws CardContestException {
        // start is sent as epoch milliseconds via getTime, not through the Gson date format; a
        // null start throws NullPointerException.
        post(null, "tournaments/create", "players", players, "start", start.getTime());
    }

    public void register(Registration registration) throws CardContestException {
        // Overloads the account register by its single Registration parameter; only the
        // registration's id is sent.
        post(null, "tournaments/register", "id", registration.getId());
    }

    public Tournament listTournament() throws CardContestException {
        return get(Tournament.class, "tournament");
    }

    public TournamentNextAction getNextAction() throws CardContestException {
        return get(TournamentNextAction.class, "tournament/next");
    }

    public void beginTournamentGame() throws CardContestException {
        post(null, "tournament/begin");
    }

    public TournamentEndInfo getTournamentEndInfo() throws CardContestException {
        // A POST, unlike the other tournament reads, and its answer is parsed.
        return post(TournamentEndInfo.class, "tournament/end");
    }

    /** NotFoundException: no opponent yet, ask again. */
    public GameInfo newGame() throws CardContestException {
        return post(GameInfo.class, "game/new");
    }

    public void putCard(Card card) throws CardContestException {
        post(null, "game/put", "card", card.getId());
    }

    /** NotFoundException: the other card is not there yet. */
    public PutCardResponse getOtherCard() throws CardContestException {
        return get(PutCardResponse.class, "game/other");
    }

    public EndedGameInfo getGameInfo() throws CardContestException {
        return get(EndedGameInfo.class, "game/end");
    }

    public TradeOption getTradeOption(List<Card> cards) throws CardContestException {
        // The cards are sent as their ids in list order.
        return post(TradeOption.class, "trade/option", "cards", ids(cards));
    }

    public void checkTrade(List<Card> give, List<Card> take) throws CardContestException {
        // checkTrade and makeTrade send the same give and take id lists to different paths.
        post(null, "trade/check", "give", ids(give), "take", ids(take));
    }

    public void makeTrade(List<Card> give, List<Card> take) throws CardContestException {
        post(null, "trade/make", "give", ids(give), "take", ids(take));
    }

    public int getSkinVocPrice() throws CardContestException {
        // The answer is a bare JSON number unboxed on return; an empty body makes Gson return
        // null, and the unboxing then throws NullPointerException.
        return get(Integer.class, "skins/price");
    }

    public void applySkin(Card card, Skin skin) throws CardContestException {
        // The card id travels with both skin values in one body.
        post(null, "skins/apply", "card", card.getId(), "backgroundFill", skin.getBackgroundFill(), "skinData", skin.getSkinData());
    }

    public Skin getSkin(long id) throws CardContestException {
        return get(Skin.class, "skin", "id", id);
    }
}
