/*
 * Stand-in for the Card Contest game server (the real server is not part of this project): the
 * in-memory world (accounts, cards, items, auctions, clans, tournaments, games) and one route per
 * call the client makes. Every answer is computed from this state and the request.
 */
package de.quavotix.cardcontest.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.quavotix.cardcontest.api.beans.*;
import de.quavotix.cardcontest.api.beans.book.*;
import de.quavotix.cardcontest.api.beans.cardType.*;
import de.quavotix.cardcontest.api.beans.clan.*;
import de.quavotix.cardcontest.api.beans.effect.*;
import de.quavotix.cardcontest.api.beans.game.*;
import de.quavotix.cardcontest.api.beans.game.tournament.*;
import de.quavotix.cardcontest.api.beans.global.*;
import de.quavotix.cardcontest.api.beans.item.*;
import de.quavotix.cardcontest.api.beans.item.shop.*;
import de.quavotix.cardcontest.api.beans.message.*;
import de.quavotix.cardcontest.api.beans.pool.*;
import de.quavotix.cardcontest.api.beans.social.*;
import de.quavotix.cardcontest.api.beans.social.leaderboard.*;
import de.quavotix.cardcontest.api.beans.upgrade.*;
import de.quavotix.cardcontest.api.beans.user.*;
import de.quavotix.cardcontest.data.Constants;

import java.util.*;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import static de.quavotix.cardcontest.api.client.Codes.*;

public class World {

    static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final int HAND = 4, GAME_ROUNDS = 5, WINS_NEEDED = 3, TOURNAMENT_ROUNDS = 3, TOURNAMENT_FEE = 20;
    static final String PROTECTION = "effect.game.protection", PENETRATOR = "effekt.game.energy-penetrator";

    public interface Route {
        Object run(Req r);
    }

    /** Sent as the HTTP status with the body {"code": code}. */
    public static class ApiError extends RuntimeException {
        public final int status, code;

        ApiError(int status, int code) {
            super("HTTP " + status + ", code " + code);
            this.status = status;
            this.code = code;
        }
    }

    /** One call: the signed-in player (null on open routes), the query and the JSON body. */
    public static class Req {
        public final Player p;
        final Map<String, String> query;
        final JsonObject body;

        Req(Player p, Map<String, String> query, JsonObject body) {
            this.p = p;
            this.query = query;
            this.body = body;
        }

        String s(String key) {
            if (query.containsKey(key)) return query.get(key);
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) throw bad();
            return e.getAsString();
        }

        boolean has(String key) {
            return query.containsKey(key) || (body.has(key) && !body.get(key).isJsonNull());
        }

        long n(String key) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                throw bad();
            }
        }

        int i(String key) {
            return (int) n(key);
        }

        List<Long> ids(String key) {
            List<Long> ids = new ArrayList<>();
            if (!body.has(key) || !body.get(key).isJsonArray()) throw bad();
            for (JsonElement e : body.getAsJsonArray(key)) ids.add(e.getAsLong());
            return ids;
        }
    }

    /** Settings from the seed; tests may change them. */
    public static class Config {
        public String server, version;
        public int skinVocPrice, clanCost, clanSize, auctionHours, startCoins, startVoc, startCards;
        public long botThinkMillis;
    }

    public static class Player {
        public String username, name, md5, language, secret, clan;
        public int level, xp, coins, voc, ccrs, donated;
        public boolean bot, queued;
        public long lastSeen, dailyClaimedDay = -1;
        public final List<Card> cards = new ArrayList<>();
        public final List<Item> items = new ArrayList<>();
        public final Set<String> friends = new LinkedHashSet<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<BalanceState> history = new ArrayList<>();
        public List<Card> tradeOffer = new ArrayList<>();
        public Upgrade upgrade;
        public Prize prize;
        public GameData game;
        public TournamentData tournament;
    }

    public static class ClanData {
        public String name, owner, language;
        public final List<String> members = new ArrayList<>();
        public final Set<String> applicants = new LinkedHashSet<>();
        public final Map<String, Integer> points = new LinkedHashMap<>(), memberPoints = new HashMap<>();
        public final List<ClanMessage> chat = new ArrayList<>();
    }

    public static class AuctionData {
        public long id, end;
        public String seller, buyer;
        public Item item;
        public int price;
    }

    public static class TournamentData {
        public int id, maxPlayers, pot;
        public String host;
        public long start;
        public boolean filled;
        public final Map<String, Entrant> entrants = new LinkedHashMap<>();
    }

    /** A tournament player; username is null for a bot. */
    public static class Entrant {
        public String name, username;
        public int level, ccrs, points, wins, looses, played;
        public boolean paid;
    }

    public static class GameData {
        public Opponent opponent;
        public ChestInfo chest;
        public final List<Card> hand = new ArrayList<>(), botHand = new ArrayList<>(), used = new ArrayList<>();
        public int myWins, hisWins, round;
        public boolean running = true;
        public PutCardResponse answer;
        public long answerAt;
        public EndedGameInfo result;
        public TournamentData tournament;
    }

    public static class Report {
        public final String by, user, reason, comment;

        Report(String by, String user, String reason, String comment) {
            this.by = by;
            this.user = user;
            this.reason = reason;
            this.comment = comment;
        }
    }

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, ClanData> clans = new LinkedHashMap<>();
    public final List<AuctionData> auctions = new ArrayList<>();
    public final Map<String, List<AuctionPrice>> priceHistory = new HashMap<>();
    public final List<TournamentData> tournaments = new ArrayList<>();
    public final Map<Long, Skin> skins = new HashMap<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<String, Integer> cardTypes = new LinkedHashMap<>();
    public final Map<String, EffectInfo> effects = new HashMap<>();
    public final Map<String, Item> itemTypes = new LinkedHashMap<>();
    public final List<ShopItem> shop = new ArrayList<>();
    public final List<Book> books = new ArrayList<>();
    public final List<LanguageInfo> languages = new ArrayList<>();
    public Config config;
    public long poolStart, poolEnd;
    public int poolTarget, poolDonated, poolCash;
    public Random random = new Random();

    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new LinkedHashSet<>();
    private long lastId = 1000;

    public World(JsonObject seed) {
        load(seed);
        routes();
    }

    public synchronized Object call(String method, String path, String username, String sessionId, Map<String, String> query, JsonObject body) {
        String key = method + " " + path;
        Route route = routes.get(key);
        if (route == null) throw new ApiError(404, 0);
        Player p = null;
        if (!open.contains(key)) {
            p = players.get(String.valueOf(username));
            if (p == null || p.bot || !p.username.equals(sessions.get(sessionId))) throw fail(INCORRECT_USERNAME_OR_SESSIONID);
            p.lastSeen = now();
            tick(p);
        }
        Object result = route.run(new Req(p, query, body));
        if (p != null && method.equals("POST")) snapshot(p);
        return result;
    }

    public synchronized Player player(String username) {
        return players.get(username);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    static ApiError fail(int code) {
        return new ApiError(403, code);
    }

    static ApiError missing(int code) {
        return new ApiError(404, code);
    }

    static ApiError bad() {
        return new ApiError(400, 0);
    }

    private void on(String key, Route route) {
        routes.put(key, route);
    }

    private void act(String key, Consumer<Req> action) {
        routes.put(key, r -> {
            action.accept(r);
            return null;
        });
    }

    private void routes() {
        open.add("GET check");
        open.add("POST account/register");
        open.add("POST account/session");
        open.add("POST account/secret");
        on("GET check", r -> new GlobalCheck(config.server, now(), config.version));
        on("POST account/register", r -> register(r.s("username"), r.s("name"), r.s("password"), r.s("language")));
        on("POST account/session", r -> newSession(checkPassword(r.s("username"), r.s("password"))));
        on("POST account/secret", r -> secret(checkPassword(r.s("username"), r.s("password"))));
        act("POST account/login", r -> { });
        act("POST account/password", r -> changePassword(r.p, r.s("oldPassword"), r.s("newPassword")));
        on("GET account/languages", r -> new Languages(languages));
        act("POST account/language", r -> changeLanguage(r.p, r.s("code")));
        on("GET me", r -> new Me(r.p.username, r.p.name, r.p.level, r.p.coins, ranking(r.p), r.p.ccrs, r.p.language, r.p.cards, r.p.voc, chestBonus(r.p)));
        on("GET me/history", r -> new BalanceHistory(r.p.history));
        on("GET cardtypes", r -> cardTypes());
        on("GET effect", r -> effect(r.s("name")));
        on("GET connections", r -> connections());
        on("GET upgrade/preview", r -> plan(r.p, own(r.p, r.n("card")), own(r.p, r.n("additional")), r.i("ratio")));
        act("POST upgrade/start", r -> startUpgrade(r.p, own(r.p, r.n("card")), own(r.p, r.n("additional")), r.i("ratio")));
        on("GET upgrade", r -> upgradeInfo(r.p));
        act("POST upgrade/shorten", r -> shorten(r.p));
        on("GET pool", r -> pool(r.p));
        act("POST pool/donate", r -> donate(r.p, own(r.p, r.n("card"))));
        on("GET messages", r -> messages(r.p));
        on("GET message", r -> message(r.p, r.n("id")));
        on("GET books", r -> new Books(books));
        on("POST items/daily", r -> dailyReward(r.p));
        on("GET items", r -> new Inventory(r.p.items));
        act("POST items/use", r -> useItem(r.p, r.s("item"), r.i("level"), r.has("card") ? own(r.p, r.n("card")) : null));
        on("GET items/prize", r -> prize(r.p));
        on("GET shop", r -> new Shop(shop));
        act("POST shop/buy", r -> buy(r.p, r.s("id")));
        on("GET auctions", r -> auctions());
        act("POST auctions/bid", r -> bid(r.p, r.n("auction"), r.i("amount")));
        act("POST auctions/create", r -> createAuction(r.p, r.s("item"), r.i("level"), r.i("price")));
        on("GET auctions/history", r -> priceHistory(r.s("item"), r.i("level")));
        on("GET friends", r -> new Friends(new ArrayList<>(r.p.friends)));
        act("POST friends/add", r -> addFriend(r.p, user(r.s("username"))));
        act("POST friends/remove", r -> removeFriend(r.p, r.s("username")));
        on("GET user", r -> profile(r.p, user(r.s("username"))));
        act("POST report", r -> report(r.p, r.s("username"), r.s("reason"), r.s("comment")));
        on("GET leaderboards", r -> leaderBoards(r.p));
        on("GET clans/cost", r -> new ClanCost(config.clanCost));
        act("POST clans/create", r -> createClan(r.p, r.s("name")));
        on("GET clans/overview", r -> overview(r.p, r.s("name")));
        on("GET clans", r -> discovery(r.p));
        act("POST clans/apply", r -> apply(r.p, r.s("name"), r.s("message")));
        on("GET clan", r -> clan(r.p));
        act("POST clan/accept", r -> accept(r.p, r.s("username")));
        act("POST clan/kick", r -> kick(r.p, r.s("username")));
        act("POST clan/leave", r -> leave(r.p));
        act("POST clan/delete", r -> deleteClan(r.p));
        on("GET clan/messages", r -> chat(r.p, r.n("from"), r.n("to")));
        act("POST clan/messages", r -> say(r.p, r.s("text")));
        on("GET tournaments", r -> board());
        act("POST tournaments/create", r -> createTournament(r.p, r.i("players"), r.n("start")));
        act("POST tournaments/register", r -> join(r.p, r.i("id")));
        on("GET tournament", r -> tournament(r.p));
        on("GET tournament/next", r -> nextAction(r.p));
        act("POST tournament/begin", r -> beginTournamentGame(r.p));
        on("POST tournament/end", r -> tournamentEnd(r.p));
        on("POST game/new", r -> newGame(r.p));
        act("POST game/put", r -> put(r.p, r.n("card")));
        on("GET game/other", r -> otherCard(r.p));
        on("GET game/end", r -> gameEnd(r.p));
        on("POST trade/option", r -> tradeOption(r.p, r.ids("cards")));
        act("POST trade/check", r -> checkTrade(r.p, r.ids("give"), r.ids("take")));
        act("POST trade/make", r -> makeTrade(r.p, r.ids("give"), r.ids("take")));
        on("GET skins/price", r -> config.skinVocPrice);
        act("POST skins/apply", r -> applySkin(r.p, own(r.p, r.n("card")), r.i("backgroundFill"), r.s("skinData")));
        on("GET skin", r -> skin(r.n("id")));
    }

    /** Reads the seed: catalogues with Gson, times relative to now, cards as "type:value:age[:effect[:lastOwner]]". */
    private void load(JsonObject seed) {
        Gson gson = new Gson();
        long now = now();
        config = gson.fromJson(seed.get("config"), Config.class);
        for (JsonElement e : seed.getAsJsonArray("languages")) languages.add(gson.fromJson(e, LanguageInfo.class));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cardTypes").entrySet()) cardTypes.put(e.getKey(), e.getValue().getAsInt());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("effects").entrySet()) effects.put(e.getKey(), gson.fromJson(e.getValue(), EffectInfo.class));
        for (JsonElement e : seed.getAsJsonArray("items")) itemTypes.put(e.getAsJsonObject().get("id").getAsString(), gson.fromJson(e, Item.class));
        for (JsonElement e : seed.getAsJsonArray("books")) books.add(gson.fromJson(e, Book.class));
        for (JsonElement e : seed.getAsJsonArray("shop")) {
            JsonObject o = e.getAsJsonObject();
            shop.add(new ShopItem(o.get("id").getAsString(), o.get("currency").getAsString(), o.get("cost").getAsInt(), o.get("count").getAsInt(), item(o.get("item").getAsString())));
        }
        for (JsonElement e : seed.getAsJsonArray("players")) {
            JsonObject o = e.getAsJsonObject();
            Player p = gson.fromJson(o, Player.class);
            p.lastSeen = now - o.get("minutesAway").getAsLong() * MINUTE;
            for (JsonElement c : array(o, "deck")) {
                String[] v = c.getAsString().split(":");
                String effect = v.length > 3 && !v[3].isEmpty() ? v[3] : null;
                p.cards.add(new Card(nextId(), Integer.parseInt(v[1]), v[0], Integer.parseInt(v[2]), v.length > 4 ? v[4] : "", effect, null, p.username + ":start"));
            }
            for (JsonElement i : array(o, "inventory")) p.items.add(item(i.getAsString().split(":")[0], Integer.parseInt(i.getAsString().split(":")[1])));
            for (JsonElement m : array(o, "mail")) {
                JsonObject mo = m.getAsJsonObject();
                p.messages.add(0, new Message(nextId(), now - mo.get("hoursAgo").getAsLong() * HOUR, mo.get("title").getAsString(), mo.get("message").getAsString(), mo.get("category").getAsString()));
            }
            players.put(p.username, p);
        }
        for (JsonElement e : seed.getAsJsonArray("clans")) {
            ClanData c = gson.fromJson(e, ClanData.class);
            for (String m : c.members) players.get(m).clan = c.name;
            for (JsonElement m : array(e.getAsJsonObject(), "talk")) {
                JsonObject mo = m.getAsJsonObject();
                c.chat.add(new ClanMessage(now - mo.get("minutesAgo").getAsLong() * MINUTE, mo.get("from").getAsString(), mo.get("text").getAsString()));
            }
            clans.put(c.name, c);
        }
        for (JsonElement e : seed.getAsJsonArray("auctions")) {
            AuctionData a = gson.fromJson(e, AuctionData.class);
            a.id = nextId();
            a.item = item(e.getAsJsonObject().get("itemId").getAsString(), e.getAsJsonObject().get("level").getAsInt());
            a.end = now + e.getAsJsonObject().get("minutesLeft").getAsLong() * MINUTE;
            auctions.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("priceHistory")) {
            JsonArray prices = e.getAsJsonObject().getAsJsonArray("prices");
            List<AuctionPrice> list = new ArrayList<>();
            for (int i = 0; i < prices.size(); i++) list.add(new AuctionPrice(now - (prices.size() - i) * DAY, prices.get(i).getAsInt()));
            priceHistory.put(e.getAsJsonObject().get("item").getAsString() + "-" + e.getAsJsonObject().get("level").getAsInt(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("tournaments")) {
            TournamentData t = gson.fromJson(e, TournamentData.class);
            t.id = (int) nextId();
            t.pot = t.maxPlayers * TOURNAMENT_FEE;
            t.start = now + e.getAsJsonObject().get("minutesToStart").getAsLong() * MINUTE;
            tournaments.add(t);
        }
        JsonObject pool = seed.getAsJsonObject("pool");
        poolTarget = pool.get("target").getAsInt();
        poolDonated = pool.get("donated").getAsInt();
        poolCash = pool.get("cash").getAsInt();
        poolStart = now - pool.get("daysRunning").getAsLong() * DAY;
        poolEnd = now + pool.get("daysLeft").getAsLong() * DAY;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    long nextId() {
        return ++lastId;
    }

    Item item(String id, int level) {
        Item t = item(id);
        return new Item(t.getId(), t.getName(), t.getDescription(), t.getRarity(), level, t.isCardRequired(), t.getIcon());
    }

    Item item(String id) {
        Item t = itemTypes.get(id);
        if (t == null) throw fail(ITEM_UNKNOWN);
        return t;
    }

    /** Finishes what is due: the player's upgrade, ended auctions and an ended pool period. */
    private void tick(Player p) {
        long now = now();
        if (p.upgrade != null && now >= p.upgrade.getEnd()) {
            Card product = p.upgrade.getProduct();
            p.cards.add(product);
            send(p, "Upgrade finished", "Your " + product.getType() + " now has the value " + product.getValue() + ".", "arrow_up");
            p.upgrade = null;
        }
        for (Iterator<AuctionData> it = auctions.iterator(); it.hasNext(); ) {
            AuctionData a = it.next();
            if (a.end > now) continue;
            it.remove();
            Player seller = players.get(a.seller);
            if (a.buyer == null) {
                seller.items.add(a.item);
                send(seller, "Auction ended", "Nobody bid on your " + a.item.getName() + ". It is back in your inventory.", "money.off");
            } else {
                Player buyer = players.get(a.buyer);
                buyer.items.add(a.item);
                seller.coins += a.price;
                priceHistory.computeIfAbsent(a.item.getId() + "-" + a.item.getLevel(), k -> new ArrayList<>()).add(new AuctionPrice(a.end, a.price));
                send(buyer, "Auction won", "You bought " + a.item.getName() + " from @" + seller.username + " for " + a.price + " coins.", "money");
                send(seller, "Auction sold", "@" + buyer.username + " bought your " + a.item.getName() + " for " + a.price + " coins.", "money.circle");
            }
        }
        while (now >= poolEnd) {
            for (Player d : players.values()) {
                if (d.donated == 0) continue;
                int share = poolDonated == 0 ? 0 : (int) ((long) poolCash * d.donated / poolDonated);
                d.coins += share;
                send(d, "Pool paid out", "Your share of the pool: " + share + " coins.", "pool");
                d.donated = 0;
            }
            poolDonated = 0;
            poolStart = poolEnd;
            poolEnd += 7 * DAY;
        }
    }

    private void snapshot(Player p) {
        int sum = 0, max = 0;
        for (Card c : p.cards) {
            sum += c.getValue();
            max = Math.max(max, c.getValue());
        }
        int average = p.cards.isEmpty() ? 0 : sum / p.cards.size();
        BalanceState last = p.history.isEmpty() ? null : p.history.get(p.history.size() - 1);
        if (last != null && last.getLevel() == p.level && last.getCoins() == p.coins && last.getVoc() == p.voc
                && last.getCardAverage() == average && last.getMaxCard() == max && last.getCcrs() == p.ccrs) return;
        p.history.add(new BalanceState(new Date(now()), p.level, p.coins, p.voc, average, max, p.ccrs));
    }

    void send(Player to, String title, String text, String category) {
        to.messages.add(0, new Message(nextId(), now(), title, text, category));
    }

    private Session register(String username, String name, String md5, String language) {
        if (!username.matches("[A-Za-z0-9_]{3," + Constants.MAX_USERNAME_LENGTH + "}")) throw fail(REGISTER_INVALID_USERNAME);
        if (name.trim().isEmpty() || name.length() > Constants.MAX_USERNAME_LENGTH) throw fail(REGISTER_INVALID_NAME);
        for (String taken : players.keySet()) if (taken.equalsIgnoreCase(username)) throw fail(REGISTER_USERNAME_TAKEN);
        if (language(language) == null) throw fail(REGISTER_INVALID_LANGUAGE);
        Player p = new Player();
        p.username = username;
        p.name = name;
        p.md5 = md5;
        p.language = language;
        p.level = 1;
        p.coins = config.startCoins;
        p.voc = config.startVoc;
        p.ccrs = 1000;
        for (int i = 0; i < config.startCards; i++) p.cards.add(newCard(username, 1 + random.nextInt(10), "start"));
        send(p, "Welcome", "Welcome to Card Contest, " + name + "!", "greeting");
        players.put(username, p);
        return newSession(p);
    }

    private Player checkPassword(String username, String md5) {
        Player p = players.get(username);
        if (p == null || p.bot || !p.md5.equalsIgnoreCase(md5)) throw fail(INCORRECT_USERNAME_OR_SESSIONID);
        return p;
    }

    private Session newSession(Player p) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, p.username);
        p.lastSeen = now();
        snapshot(p);
        return new Session(id);
    }

    private PublicSecret secret(Player p) {
        if (p.secret == null) p.secret = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        return new PublicSecret(p.secret);
    }

    private void changePassword(Player p, String oldMd5, String newMd5) {
        if (!p.md5.equalsIgnoreCase(oldMd5)) throw fail(CHANGE_INCORRECT_PASSWORD);
        p.md5 = newMd5;
    }

    private LanguageInfo language(String code) {
        for (LanguageInfo l : languages) if (l.getCode().equals(code)) return l;
        return null;
    }

    private void changeLanguage(Player p, String code) {
        if (language(code) == null) throw fail(CHANGE_INVALID_LANGUAGE_CODE);
        p.language = code;
    }

    private int ranking(Player p) {
        int rank = 1;
        for (Player o : players.values()) if (!o.bot && o.ccrs > p.ccrs) rank++;
        return rank;
    }

    double chestBonus(Player p) {
        return 1 + p.level / 50.0;
    }

    private CardTypes cardTypes() {
        List<CardType> types = new ArrayList<>();
        for (Map.Entry<String, Integer> t : cardTypes.entrySet()) {
            int count = 0;
            for (Player p : players.values()) for (Card c : p.cards) if (c.getType().equals(t.getKey())) count++;
            types.add(new CardType(t.getKey(), count, t.getValue()));
        }
        return new CardTypes(types);
    }

    private EffectInfo effect(String name) {
        EffectInfo info = effects.get(name);
        if (info == null) throw fail(EFFECT_NOT_FOUND);
        return info;
    }

    private Connections connections() {
        int humans = 0, bots = 0;
        for (Player p : players.values()) {
            if (p.bot) bots++;
            else if (now() - p.lastSeen < 5 * MINUTE) humans++;
        }
        return new Connections(humans + bots, humans, bots);
    }

    Card own(Player p, long id) {
        for (Card c : p.cards) if (c.getId() == id) return c;
        throw fail(UNKNOWN_CARD1);
    }

    String randomType() {
        int total = 0;
        for (int rarity : cardTypes.values()) total += 7 - rarity;
        int x = random.nextInt(total);
        for (Map.Entry<String, Integer> t : cardTypes.entrySet()) {
            x -= 7 - t.getValue();
            if (x < 0) return t.getKey();
        }
        throw new IllegalStateException();
    }

    Card newCard(String owner, int value, String reason) {
        return new Card(nextId(), Math.max(1, value), randomType(), 0, "", null, null, owner + ":" + reason);
    }

    /** The upgrade of card with additional; ratio 0 gives the plain values, 1..999 scales them as the client shows. */
    private Upgrade plan(Player p, Card card, Card additional, int ratio) {
        if (card.equals(additional)) throw fail(UNKNOWN_CARD2);
        int value = card.getValue() + additional.getValue();
        int cost = value * 10;
        long duration = value * MINUTE;
        if (ratio > 0) {
            double f = (ratio + 333d) / 666d, ff = Math.pow(f, 5), r = 6 / (Math.min(ff, 1 / ff) + 5);
            cost = (int) (cost * ff * r);
            duration = (long) (duration / ff * r);
        }
        Card product = new Card(0, value, card.getType(), 0, "", card.getEffect(), card.getSkin(), p.username + ":upgrade");
        long now = now();
        return new Upgrade(product, cost, now, now + duration, true, 3, Constants.UPGRADE_SHORTEN_VOC);
    }

    private void startUpgrade(Player p, Card card, Card additional, int ratio) {
        if (p.upgrade != null) throw fail(UPGRADE_RUNNING);
        if (ratio < 1 || ratio > 999) throw bad();
        Upgrade u = plan(p, card, additional, ratio);
        if (u.getEnd() - u.getStart() > Constants.UPGRADE_MAX_TIME) throw fail(UPGRADE_TOO_LONG);
        if (u.getCost() > p.coins) throw fail(INSUFFICIENT_BALANCE);
        p.cards.remove(card);
        p.cards.remove(additional);
        p.coins -= u.getCost();
        Card c = u.getProduct();
        p.upgrade = new Upgrade(new Card(nextId(), c.getValue(), c.getType(), 0, "", c.getEffect(), c.getSkin(), c.getCreation()),
                u.getCost(), u.getStart(), u.getEnd(), true, u.getShortenCount(), u.getVocCosts());
    }

    private Upgrade upgradeInfo(Player p) {
        if (p.upgrade == null) throw missing(NO_UPGRADE);
        return p.upgrade;
    }

    private void shorten(Player p) {
        Upgrade u = p.upgrade;
        if (u == null) throw fail(NO_UPGRADE);
        if (!u.isShorten() || u.getShortenCount() < 1) throw fail(UPGRADE_SHORTEN_VOC_NOT_ALLOWED);
        if (p.voc < u.getVocCosts()) throw fail(UPGRADE_SHORTEN_NOT_ENOUGH_VOC);
        p.voc -= u.getVocCosts();
        p.upgrade = new Upgrade(u.getProduct(), u.getCost(), u.getStart(), now(), false, u.getShortenCount() - 1, u.getVocCosts());
    }

    private Pool pool(Player p) {
        boolean allowed = p.level >= 3 && poolDonated < poolTarget && now() < poolEnd;
        return new Pool(poolStart, poolEnd, poolTarget, poolDonated, poolCash, allowed, p.donated);
    }

    private void donate(Player p, Card card) {
        if (poolDonated >= poolTarget) throw fail(POOL_FULL);
        p.cards.remove(card);
        poolDonated += card.getValue();
        poolCash += card.getValue() * 10;
        p.donated += card.getValue();
        addClanPoints(p, "pool", card.getValue());
    }

    private Messages messages(Player p) {
        List<Long> ids = new ArrayList<>();
        for (Message m : p.messages) ids.add(m.getId());
        return new Messages(ids);
    }

    private Message message(Player p, long id) {
        for (Message m : p.messages) if (m.getId() == id) return m;
        throw fail(UNKNOWN_MESSAGE);
    }

    private Item dailyReward(Player p) {
        long day = now() / DAY;
        if (p.dailyClaimedDay == day) throw missing(ITEM_LOTTERY_PRIZE_NOT_FOUND);
        p.dailyClaimedDay = day;
        Item reward = item("lottery", 1 + p.level / 3);
        p.items.add(reward);
        return reward;
    }

    private Item ownItem(Player p, String id, int level) {
        for (Item i : p.items) if (i.getId().equals(id) && i.getLevel() == level) return i;
        throw fail(ITEM_UNKNOWN);
    }

    private void useItem(Player p, String id, int level, Card card) {
        Item item = ownItem(p, id, level);
        if (item.isCardRequired() && card == null) throw fail(UNKNOWN_CARD3);
        p.items.remove(item);
        switch (id) {
            case "lottery":
                double r = random.nextDouble();
                if (r < 0.4) {
                    int coins = level * 50 + random.nextInt(level * 50);
                    p.coins += coins;
                    p.prize = new Prize("coins", coins, null, null);
                } else if (r < 0.7) {
                    p.prize = new Prize("chest", 0, chest(p, Math.min(7, 1 + random.nextInt(1 + level)), level, "chest-item"), null);
                } else {
                    List<String> ids = new ArrayList<>(itemTypes.keySet());
                    ids.remove("lottery");
                    Item won = item(ids.get(random.nextInt(ids.size())), level);
                    p.items.add(won);
                    p.prize = new Prize("item", 0, null, won);
                }
                break;
            case "key":
                p.prize = new Prize("chest", 0, chest(p, Math.max(1, Math.min(7, level)), p.level, "chest-item"), null);
                break;
            case "boost":
                card.setValue(card.getValue() + 3 * level);
                break;
            case "protection":
                card.setEffect(PROTECTION);
                break;
            case "penetrator":
                card.setEffect(PENETRATOR);
                break;
            case "voc":
                p.voc += 2 * level;
                break;
            default:
                throw fail(ITEM_UNKNOWN);
        }
    }

    private Prize prize(Player p) {
        if (p.prize == null) throw fail(ITEM_LOTTERY_PRIZE_NOT_FOUND);
        return p.prize;
    }

    /** Fills a chest of the type and level for the player and hands its contents over. */
    Chest chest(Player p, int type, int level, String reason) {
        double bonus = chestBonus(p);
        int gold = (int) (type * level * 20 * bonus);
        int voc = type >= 4 ? type - 3 : random.nextInt(2);
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i <= type / 3; i++) cards.add(newCard(p.username, (int) ((level * 4 + type * 2 + random.nextInt(5)) * bonus), reason));
        p.coins += gold;
        p.voc += voc;
        p.cards.addAll(cards);
        return new Chest(type, level, gold, voc, cards);
    }

    private void buy(Player p, String id) {
        for (ShopItem s : shop) {
            if (!s.getId().equals(id)) continue;
            boolean coins = ShopItem.CURRENCY_COINS.equals(s.getCurrency());
            if (s.getCount() <= 0) throw fail(SHOP_ITEM_NOT_FOUND);
            if ((coins ? p.coins : p.voc) < s.getCost()) throw fail(SHOP_ITEM_NOT_AFFORDABLE);
            if (coins) p.coins -= s.getCost();
            else p.voc -= s.getCost();
            // The count is the stock left: each purchase takes one item from it.
            p.items.add(s.getItem());
            shop.set(shop.indexOf(s), new ShopItem(s.getId(), s.getCurrency(), s.getCost(), s.getCount() - 1, s.getItem()));
            return;
        }
        throw fail(SHOP_ITEM_NOT_FOUND);
    }

    private Auctions auctions() {
        List<Auction> list = new ArrayList<>();
        for (AuctionData a : auctions) {
            list.add(new Auction(a.id, players.get(a.seller).name, a.item, a.end, a.price, a.buyer == null ? "" : players.get(a.buyer).name));
        }
        return new Auctions(list);
    }

    private void bid(Player p, long id, int amount) {
        for (AuctionData a : auctions) {
            if (a.id != id) continue;
            if (amount < a.price + Math.max(20, (int) (a.price * (a.price < 5000 ? 0.10 : 0.05)))) throw bad();
            if (amount > p.coins) throw fail(INSUFFICIENT_BALANCE);
            if (a.buyer != null) {
                Player outbid = players.get(a.buyer);
                outbid.coins += a.price;
                send(outbid, "Outbid", "@" + p.username + " bid " + amount + " coins on " + a.item.getName() + ".", "arrow_down");
            }
            p.coins -= amount;
            a.price = amount;
            a.buyer = p.username;
            return;
        }
        throw fail(AUCTION_NOT_FOUND);
    }

    private void createAuction(Player p, String id, int level, int price) {
        Item item = ownItem(p, id, level);
        if (price < 0) throw bad();
        p.items.remove(item);
        AuctionData a = new AuctionData();
        a.id = nextId();
        a.seller = p.username;
        a.item = item;
        a.price = price;
        a.end = now() + config.auctionHours * HOUR;
        auctions.add(a);
    }

    private AuctionPriceHistory priceHistory(String id, int level) {
        List<AuctionPrice> prices = priceHistory.getOrDefault(id + "-" + level, new ArrayList<>());
        return new AuctionPriceHistory(prices, prices.isEmpty() ? 0 : prices.get(prices.size() - 1).getPrice());
    }

    private Player user(String username) {
        Player p = players.get(username);
        if (p == null) throw missing(UNKNOWN_USER);
        return p;
    }

    private void addFriend(Player p, Player friend) {
        if (friend == p) throw fail(UNKNOWN_FRIEND);
        if (p.friends.add(friend.username)) send(friend, "New friend", "@" + p.username + " added you as a friend.", "social.person.add");
    }

    private void removeFriend(Player p, String username) {
        if (!p.friends.remove(username)) throw fail(UNKNOWN_FRIEND);
    }

    private Profile profile(Player viewer, Player p) {
        ClanData own = viewer.clan == null ? null : clans.get(viewer.clan);
        boolean applies = own != null && own.owner.equals(viewer.username) && own.applicants.contains(p.username);
        return new Profile(p.username, p.name, p.level, p.ccrs, viewer.friends.contains(p.username), p.bot || now() - p.lastSeen < 5 * MINUTE, applies, p.clan);
    }

    private void report(Player p, String username, String reason, String comment) {
        reports.add(new Report(p.username, username, reason, comment));
    }

    private LeaderBoards leaderBoards(Player p) {
        List<LeaderBoard> boards = new ArrayList<>();
        boards.add(leaderBoard("Ranking", p, o -> o.ccrs));
        boards.add(leaderBoard("Level", p, o -> o.level));
        boards.add(leaderBoard("Coins", p, o -> o.coins));
        return new LeaderBoards(boards);
    }

    private LeaderBoard leaderBoard(String name, Player p, ToIntFunction<Player> score) {
        List<Player> ranked = new ArrayList<>();
        for (Player o : players.values()) if (!o.bot) ranked.add(o);
        ranked.sort(Comparator.comparingInt(score).reversed());
        List<LeaderProfile> leaders = new ArrayList<>();
        LeaderProfile you = null;
        for (int i = 0; i < ranked.size(); i++) {
            Player o = ranked.get(i);
            LeaderProfile lp = new LeaderProfile(o.name, o.level, o.ccrs, i + 1, score.applyAsInt(o));
            if (i < 10) leaders.add(lp);
            if (o == p) you = lp;
        }
        return new LeaderBoard(name, leaders, you);
    }

    private ClanData myClan(Player p) {
        if (p.clan == null) throw fail(CLAN_NOT_IN_CLAN);
        return clans.get(p.clan);
    }

    private ClanData ownedClan(Player p) {
        ClanData c = myClan(p);
        if (!c.owner.equals(p.username)) throw fail(CLAN_UNAUTHORIZED_ACTION);
        return c;
    }

    void addClanPoints(Player p, String category, int points) {
        if (p.clan == null) return;
        ClanData c = clans.get(p.clan);
        c.points.merge(category, points, Integer::sum);
        c.memberPoints.merge(p.username, points, Integer::sum);
    }

    private int total(ClanData c) {
        int sum = 0;
        for (int v : c.points.values()) sum += v;
        return sum;
    }

    private int clanRanking(ClanData c) {
        int rank = 1;
        for (ClanData o : clans.values()) if (total(o) > total(c)) rank++;
        return rank;
    }

    private void createClan(Player p, String name) {
        if (p.clan != null) throw fail(CLAN_ALREADY_IN_CLAN);
        if (!name.matches("[A-Za-z0-9_]{3,16}") || name.equals("my") || clans.containsKey(name)) throw fail(CLAN_CREATE_INVALID_NAME);
        if (p.coins < config.clanCost) throw fail(CLAN_CREATE_INSUFFICIENT_BALANCE);
        p.coins -= config.clanCost;
        ClanData c = new ClanData();
        c.name = name;
        c.owner = p.username;
        c.language = p.language;
        c.members.add(p.username);
        c.chat.add(new ClanMessage(now(), "", p.name + " founded the clan."));
        clans.put(name, c);
        p.clan = name;
    }

    private ClanOverview overview(Player p, String name) {
        ClanData c = clans.get("my".equals(name) ? String.valueOf(p.clan) : name);
        if (c == null) throw missing("my".equals(name) ? CLAN_NOT_IN_CLAN : CLAN_NOT_FOUND);
        return new ClanOverview(c.name, players.get(c.owner).name, c.members.size(), c.language, clanRanking(c), c.name.equals(p.clan), config.clanSize);
    }

    private Clan clan(Player p) {
        ClanData c = myClan(p);
        List<ClanMember> members = new ArrayList<>();
        for (String u : c.members) {
            Player m = players.get(u);
            members.add(new ClanMember(m.name, m.username, m.level, m.ccrs, c.memberPoints.getOrDefault(u, 0), m.bot));
        }
        List<ClanPointCategory> categories = new ArrayList<>();
        for (Map.Entry<String, Integer> e : c.points.entrySet()) categories.add(new ClanPointCategory(e.getKey(), e.getValue()));
        return new Clan(c.name, players.get(c.owner).name, c.members.size(), c.language, clanRanking(c), true, config.clanSize, c.owner, members, new ClanPoints(total(c), categories));
    }

    private ClanDiscoveryList discovery(Player p) {
        List<ClanData> open = new ArrayList<>();
        for (ClanData c : clans.values()) if (c.members.size() < config.clanSize && !c.name.equals(p.clan)) open.add(c);
        open.sort(Comparator.comparingInt(this::total).reversed());
        List<String> names = new ArrayList<>();
        for (ClanData c : open) names.add(c.name);
        return new ClanDiscoveryList(names);
    }

    private void apply(Player p, String name, String text) {
        ClanData c = clans.get(name);
        if (c == null) throw fail(CLAN_NOT_FOUND);
        if (p.clan != null) throw fail(CLAN_ALREADY_IN_CLAN);
        if (c.members.size() >= config.clanSize) throw fail(CLAN_FULL);
        c.applicants.add(p.username);
        send(players.get(c.owner), "Clan application", "@" + p.username + " applies to #" + c.name + ": " + text, "social.group.add");
    }

    private void accept(Player p, String username) {
        ClanData c = ownedClan(p);
        if (!c.applicants.remove(username)) throw fail(CLAN_APPLICANT_NOT_APPLIED);
        Player m = user(username);
        if (m.clan != null) throw fail(CLAN_APPLICANT_ALREADY_IN_CLAN);
        if (c.members.size() >= config.clanSize) throw fail(CLAN_FULL);
        c.members.add(username);
        m.clan = c.name;
        c.chat.add(new ClanMessage(now(), "", m.name + " joined the clan."));
        send(m, "Welcome to #" + c.name, "@" + p.username + " accepted your application.", "social.group");
    }

    private void kick(Player p, String username) {
        ClanData c = ownedClan(p);
        if (!c.members.contains(username) || username.equals(c.owner)) throw fail(CLAN_TARGET_NOT_IN_CLAN);
        c.members.remove(username);
        Player m = players.get(username);
        m.clan = null;
        c.chat.add(new ClanMessage(now(), "", m.name + " was removed from the clan."));
        send(m, "Removed from #" + c.name, "@" + p.username + " removed you from the clan.", "social.person.remove");
    }

    private void leave(Player p) {
        ClanData c = myClan(p);
        if (c.owner.equals(p.username)) throw fail(CLAN_UNAUTHORIZED_ACTION);
        c.members.remove(p.username);
        p.clan = null;
        c.chat.add(new ClanMessage(now(), "", p.name + " left the clan."));
    }

    private void deleteClan(Player p) {
        ClanData c = ownedClan(p);
        for (String u : c.members) players.get(u).clan = null;
        clans.remove(c.name);
    }

    private ClanMessages chat(Player p, long from, long to) {
        List<ClanMessage> list = new ArrayList<>();
        for (ClanMessage m : myClan(p).chat) if (m.getDate() >= from && m.getDate() < to) list.add(m);
        return new ClanMessages(list);
    }

    private void say(Player p, String text) {
        ClanData c = myClan(p);
        if (text.trim().isEmpty()) throw bad();
        c.chat.add(new ClanMessage(now(), p.name, text));
    }

    private String nameOf(String username) {
        Player p = players.get(username);
        return p == null ? username : p.name;
    }

    private TournamentBoard board() {
        List<Registration> registrations = new ArrayList<>();
        List<Announcement> announcements = new ArrayList<>();
        long now = now();
        tournaments.sort(Comparator.comparingLong(t -> t.start));
        for (TournamentData t : tournaments) {
            if (t.start <= now) continue;
            int humans = t.entrants.size();
            if (t.start - now <= 30 * MINUTE) registrations.add(new Registration(nameOf(t.host), t.maxPlayers, t.start, t.id, humans));
            else announcements.add(new Announcement(nameOf(t.host), t.maxPlayers, t.start));
        }
        return new TournamentBoard(registrations, announcements);
    }

    private void createTournament(Player p, int size, long start) {
        boolean valid = false;
        for (int allowed : Constants.playerArray) valid |= allowed == size;
        if (!valid) throw fail(TOURNAMENT_CREATE_INVALID_TARGET_PLAYERS);
        if (start <= now() || start > now() + 30 * DAY) throw fail(TOURNAMENT_CREATE_INVALID_DATE);
        if (p.coins < size * TOURNAMENT_FEE) throw fail(TOURNAMENT_CREATE_INSUFFICIENT_BALANCE);
        p.coins -= size * TOURNAMENT_FEE;
        TournamentData t = new TournamentData();
        t.id = (int) nextId();
        t.host = p.username;
        t.maxPlayers = size;
        t.start = start;
        t.pot = size * TOURNAMENT_FEE;
        tournaments.add(t);
    }

    private void join(Player p, int id) {
        for (TournamentData t : tournaments) {
            if (t.id != id || t.start <= now()) continue;
            if (t.entrants.containsKey(p.username)) return;
            if (t.entrants.size() >= t.maxPlayers) throw fail(TOURNAMENT_REGISTRATION_FULL);
            if (p.coins < TOURNAMENT_FEE) throw fail(TOURNAMENT_REGISTRATION_INSUFFIECIENT_BALANCE);
            p.coins -= TOURNAMENT_FEE;
            t.pot += TOURNAMENT_FEE;
            Entrant e = new Entrant();
            e.name = p.name;
            e.username = p.username;
            e.level = p.level;
            e.ccrs = p.ccrs;
            t.entrants.put(p.username, e);
            p.tournament = t;
            return;
        }
        throw fail(TOURNAMENT_REGISTRATION_NOT_FOUND);
    }

    /** The player's tournament; once it has started, bots fill the free places. */
    private TournamentData myTournament(Player p) {
        TournamentData t = p.tournament;
        if (t == null) throw fail(TOURNAMENT_UNAUTHORIZED_NOT_IN_TOURNAMENT);
        if (!t.filled && now() >= t.start) {
            List<Player> bots = new ArrayList<>();
            for (Player b : players.values()) if (b.bot) bots.add(b);
            for (int i = 0; t.entrants.size() < t.maxPlayers; i++) {
                Player b = bots.get(i % bots.size());
                Entrant e = new Entrant();
                e.name = b.name + (i < bots.size() ? "" : " " + (i / bots.size() + 1));
                e.level = b.level;
                e.ccrs = b.ccrs;
                t.entrants.put("bot:" + i, e);
            }
            t.filled = true;
        }
        return t;
    }

    private Tournament tournament(Player p) {
        TournamentData t = myTournament(p);
        Entrant me = t.entrants.get(p.username);
        List<Entrant> ranked = new ArrayList<>(t.entrants.values());
        ranked.sort(Comparator.comparingInt((Entrant e) -> e.points).reversed());
        List<TournamentPlayer> list = new ArrayList<>();
        for (Entrant e : ranked) {
            String action = TournamentNextAction.ACTION_LIST;
            if (e.played >= TOURNAMENT_ROUNDS) action = TournamentNextAction.ACTION_END;
            else if (e.username != null && players.get(e.username).game != null && players.get(e.username).game.running
                    && players.get(e.username).game.tournament == t) action = TournamentNextAction.ACTION_PLAY;
            list.add(new TournamentPlayer(e.name, e.level, e.ccrs, e.username == null, e.points, action, e.wins, e.looses));
        }
        int round = now() < t.start ? 0 : Math.min(TOURNAMENT_ROUNDS, me.played + 1);
        return new Tournament(nameOf(t.host), list, TOURNAMENT_ROUNDS, round, t.start);
    }

    private TournamentNextAction nextAction(Player p) {
        TournamentData t = myTournament(p);
        Entrant me = t.entrants.get(p.username);
        if (now() < t.start) return new TournamentNextAction(TournamentNextAction.ACTION_LIST);
        return new TournamentNextAction(me.played >= TOURNAMENT_ROUNDS ? TournamentNextAction.ACTION_END : TournamentNextAction.ACTION_PLAY);
    }

    private void beginTournamentGame(Player p) {
        TournamentData t = myTournament(p);
        Entrant me = t.entrants.get(p.username);
        if (now() < t.start || me.played >= TOURNAMENT_ROUNDS) throw fail(TOURNAMENT_ACTION_PLAY_NOT_ALLOWED);
        if (p.game != null && p.game.running && p.game.tournament == t) return;
        List<Entrant> bots = new ArrayList<>();
        for (Entrant e : t.entrants.values()) if (e.username == null && e.played == me.played) bots.add(e);
        if (bots.isEmpty()) for (Entrant e : t.entrants.values()) if (e.username == null) bots.add(e);
        if (bots.isEmpty()) throw fail(NO_OPPONENT_FOUND);
        Entrant rival = bots.get(random.nextInt(bots.size()));
        p.game = newGame(p, new Opponent(rival.name, rival.level, rival.ccrs, true), null);
        p.game.tournament = t;
    }

    /** Scores a finished tournament game; the bots of that round play each other by chance. */
    private void scoreTournament(Player p, GameData g) {
        TournamentData t = g.tournament;
        Entrant me = t.entrants.get(p.username);
        int outcome = Integer.compare(g.myWins, g.hisWins);
        score(me, outcome);
        boolean rivalScored = false;
        for (Entrant e : t.entrants.values()) {
            if (e.username != null || e.played >= me.played) continue;
            boolean rival = !rivalScored && e.name.equals(g.opponent.getName());
            rivalScored |= rival;
            score(e, rival ? -outcome : random.nextInt(3) - 1);
        }
    }

    private static void score(Entrant e, int outcome) {
        e.played++;
        if (outcome > 0) {
            e.wins++;
            e.points += 3;
        } else if (outcome < 0) {
            e.looses++;
        } else {
            e.points++;
        }
    }

    private TournamentEndInfo tournamentEnd(Player p) {
        TournamentData t = myTournament(p);
        Entrant me = t.entrants.get(p.username);
        if (me.played < TOURNAMENT_ROUNDS) throw fail(TOURNAMENT_ACTION_END_NOT_ALLOWED);
        int place = 1;
        for (Entrant e : t.entrants.values()) if (e.points > me.points) place++;
        boolean won = place <= 3;
        int price = won ? t.pot * new int[]{50, 30, 20}[place - 1] / 100 : 0;
        if (!me.paid) {
            me.paid = true;
            p.coins += price;
            if (won) addClanPoints(p, "tournaments", 4 - place);
        }
        return new TournamentEndInfo(place, won, price);
    }

    private GameInfo info(GameData g) {
        return new GameInfo(g.opponent, g.chest != null, g.chest, new ArrayList<>(g.hand));
    }

    /** The first request queues the player; the next one finds a bot, unless a game is already running. */
    private GameInfo newGame(Player p) {
        if (p.game != null && p.game.running) return info(p.game);
        if (!p.queued) {
            p.queued = true;
            throw missing(NO_OPPONENT_FOUND);
        }
        p.queued = false;
        List<Player> bots = new ArrayList<>();
        for (Player b : players.values()) if (b.bot) bots.add(b);
        if (bots.isEmpty()) throw missing(NO_OPPONENT_FOUND);
        bots.sort(Comparator.comparingInt(b -> Math.abs(b.ccrs - p.ccrs)));
        Player bot = bots.get(random.nextInt(Math.min(3, bots.size())));
        ChestInfo chest = random.nextDouble() < 0.6 ? new ChestInfo(1 + random.nextInt(Math.min(7, 1 + p.level / 2)), p.level) : null;
        p.game = newGame(p, new Opponent(bot.name, bot.level, bot.ccrs, true), chest);
        return info(p.game);
    }

    private GameData newGame(Player p, Opponent opponent, ChestInfo chest) {
        if (p.cards.size() < HAND + GAME_ROUNDS) throw fail(NO_OPPONENT_FOUND);
        GameData g = new GameData();
        g.opponent = opponent;
        g.chest = chest;
        List<Card> deck = new ArrayList<>(p.cards);
        for (int i = 0; i < HAND; i++) g.hand.add(deck.remove(random.nextInt(deck.size())));
        for (int i = 0; i < HAND; i++) g.botHand.add(botCard(g));
        return g;
    }

    private Card botCard(GameData g) {
        int sum = 0;
        for (Card c : g.hand) sum += c.getValue();
        int average = Math.max(1, sum / g.hand.size());
        Card c = newCard(g.opponent.getName(), (int) (average * (0.7 + 0.6 * random.nextDouble())), "start");
        if (random.nextInt(8) == 0) c.setEffect(random.nextBoolean() ? PROTECTION : PENETRATOR);
        return c;
    }

    /** A protected card that would lose is lifted to a draw, unless the other card penetrates. */
    static int finalValue(Card card, Card other) {
        boolean protectedCard = PROTECTION.equals(card.getEffect()) && !PENETRATOR.equals(other.getEffect());
        return protectedCard ? Math.max(card.getValue(), other.getValue()) : card.getValue();
    }

    private void put(Player p, long cardId) {
        GameData g = p.game;
        if (g == null) throw fail(NO_GAME);
        if (!g.running) throw fail(GAME_ENDED);
        if (g.answer != null && now() < g.answerAt) throw fail(CARD_WAS_PUT);
        Card mine = null;
        for (Card c : g.hand) if (c.getId() == cardId) mine = c;
        if (mine == null) throw fail(CARD_WASNT_ON_HAND);
        Card his = g.botHand.get(random.nextInt(g.botHand.size()));
        int myFinal = finalValue(mine, his), hisFinal = finalValue(his, mine);
        if (myFinal > hisFinal) g.myWins++;
        if (myFinal < hisFinal) g.hisWins++;
        g.round++;
        g.hand.remove(mine);
        g.botHand.remove(his);
        g.used.add(mine);
        mine.setAge(mine.getAge() + 1);
        g.running = g.round < GAME_ROUNDS && g.myWins < WINS_NEEDED && g.hisWins < WINS_NEEDED;
        Card myNew = null, hisNew = null;
        if (g.running) {
            List<Card> deck = new ArrayList<>(p.cards);
            deck.removeAll(g.hand);
            deck.removeAll(g.used);
            if (!deck.isEmpty()) g.hand.add(myNew = deck.get(random.nextInt(deck.size())));
            g.botHand.add(hisNew = botCard(g));
        }
        g.answer = new PutCardResponse(his, g.running, myNew, hisNew, myFinal, hisFinal);
        g.answerAt = now() + config.botThinkMillis;
        if (!g.running) finish(p, g);
    }

    private PutCardResponse otherCard(Player p) {
        GameData g = p.game;
        if (g == null) throw fail(NO_GAME);
        if (g.answer == null || now() < g.answerAt) throw missing(GET_CARD_TIMEOUT);
        return g.answer;
    }

    private void finish(Player p, GameData g) {
        boolean won = g.myWins > g.hisWins;
        int diff = (g.opponent.getCcrs() - p.ccrs) / 50;
        if (won) p.ccrs += Math.max(5, 15 + diff);
        else if (g.myWins < g.hisWins) p.ccrs = Math.max(0, p.ccrs - Math.max(5, 10 - diff));
        Chest chest = null;
        if (won) {
            if (++p.xp >= 2 * p.level) {
                p.level++;
                p.xp = 0;
            }
            addClanPoints(p, "games", 1);
            if (g.chest != null) chest = chest(p, g.chest.getType(), g.chest.getLevel(), "chest-game");
        }
        g.result = new EndedGameInfo(won, chest);
        if (g.tournament != null) scoreTournament(p, g);
    }

    private EndedGameInfo gameEnd(Player p) {
        GameData g = p.game;
        if (g == null) throw fail(NO_GAME);
        if (g.running) throw fail(GAME_NOT_ENDED);
        return g.result;
    }

    private static int sum(List<Card> cards) {
        int sum = 0;
        for (Card c : cards) sum += c.getValue();
        return sum;
    }

    private List<Card> owned(Player p, List<Long> ids, List<Card> from) {
        List<Card> cards = new ArrayList<>();
        for (long id : ids) {
            Card found = null;
            for (Card c : from) if (c.getId() == id) found = c;
            if (found == null) throw fail(TRADER_CARD_GONE);
            cards.add(found);
        }
        return cards;
    }

    private TradeOption tradeOption(Player p, List<Long> ids) {
        List<Card> give = owned(p, ids, p.cards);
        if (give.isEmpty()) throw bad();
        int average = Math.max(1, sum(give) / give.size());
        p.tradeOffer = new ArrayList<>();
        for (int i = 0; i < Math.min(8, give.size() + 2); i++) p.tradeOffer.add(newCard("Trader", (int) (average * (0.5 + 0.7 * random.nextDouble())), "trade"));
        return new TradeOption(p.tradeOffer);
    }

    private void checkTrade(Player p, List<Long> giveIds, List<Long> takeIds) {
        List<Card> give = owned(p, giveIds, p.cards), take = owned(p, takeIds, p.tradeOffer);
        if (give.isEmpty() || take.isEmpty()) throw bad();
        if (sum(take) > sum(give)) throw fail(TRADER_TOO_MUCH);
    }

    private void makeTrade(Player p, List<Long> giveIds, List<Long> takeIds) {
        checkTrade(p, giveIds, takeIds);
        List<Card> give = owned(p, giveIds, p.cards), take = owned(p, takeIds, p.tradeOffer);
        p.cards.removeAll(give);
        p.tradeOffer.removeAll(take);
        for (Card c : take) c.setLastOwner("");
        p.cards.addAll(take);
    }

    private void applySkin(Player p, Card card, int backgroundFill, String skinData) {
        byte[] gif;
        try {
            gif = Base64.getMimeDecoder().decode(skinData);
        } catch (IllegalArgumentException e) {
            throw fail(SKIN_INVALID);
        }
        if (gif.length < 6 || !new String(gif, 0, 4).equals("GIF8")) throw fail(SKIN_INVALID);
        if (p.voc < config.skinVocPrice) throw fail(INSUFFICIENT_BALANCE);
        p.voc -= config.skinVocPrice;
        Skin skin = new Skin(nextId(), backgroundFill, skinData, p.username);
        skins.put(skin.getId(), skin);
        card.setSkin(new Skin(skin.getId(), backgroundFill, null, p.username));
        send(p, "New skin", "Your " + card.getType() + " wears its new skin.", "@skin:" + skin.getId());
    }

    private Skin skin(long id) {
        Skin skin = skins.get(id);
        if (skin == null) throw missing(SKIN_INVALID);
        return skin;
    }
}
