/*
 * Names numeric error codes as int constants, grouped by range: three hundreds for game, card,
 * upgrade and pool states, four hundreds for authorization, messages and friends, six hundreds for
 * registration and login, seven hundreds for users, and one thousand upward for account changes,
 * tournaments, upgrades, items, shop, auctions, clans, skins and trader. Every value is distinct,
 * so a code maps back to exactly one name.
 */
package de.quavotix.cardcontest.api.client;

/**
 * Holds only static constants; being compile-time constants, they can serve as switch case labels.
 */
public class Codes {

    // Errors
    public static final int NO_OPPONENT_FOUND = 301;
    public static final int NO_GAME = 302;
    public static final int GAME_ENDED = 303;
    public static final int CARD_WAS_PUT = 304;
    public static final int UNKNOWN_CARD1 = 305;
    public static final int GAME_NOT_ENDED = 306;
    public static final int CARD_NOT_PUT = 307;
    public static final int GET_CARD_TIMEOUT = 308;
    public static final int CARD_WASNT_ON_HAND = 309;
    /**
     * The three UNKNOWN_CARD constants carry different values, 305, 311 and 320, so each must be
     * matched separately.
     */
    public static final int UNKNOWN_CARD3 = 311;
    public static final int NO_UPGRADE = 312;
    public static final int INSUFFICIENT_BALANCE = 313;
    public static final int UPGRADE_RUNNING = 314;
    public static final int UNAUTHORIZED = 401;
    public static final int INVALID_USERNAME = 409;
    public static final int UNKNOWN_MESSAGE = 410;
    public static final int UNKNOWN_FRIEND = 434;
    /**
     * Declared among the registration codes, but 611 lies outside their 601 to 604 run.
     */
    public static final int INCORRECT_USERNAME_OR_SESSIONID = 611;
    public static final int REGISTER_INVALID_USERNAME = 601;
    public static final int REGISTER_INVALID_NAME = 602;
    public static final int REGISTER_USERNAME_TAKEN = 603;
    public static final int REGISTER_INVALID_LANGUAGE = 604;
    public static final int UNKNOWN_USER = 703;
    /**
     * Declared after 703 although its value, like UNKNOWN_CARD2 at 320, belongs to the three
     * hundreds; declaration order does not follow numeric order.
     */
    public static final int POOL_FULL = 321;
    public static final int UNKNOWN_CARD2 = 320;
    public static final int CHANGE_INVALID_LANGUAGE_CODE = 1004;
    public static final int CHANGE_INCORRECT_PASSWORD = 1005;
    public static final int TOURNAMENT_REGISTRATION_NOT_FOUND = 1006;
    public static final int TOURNAMENT_ACTION_PLAY_NOT_ALLOWED = 1007;
    public static final int TOURNAMENT_ACTION_END_NOT_ALLOWED = 1008;
    public static final int TOURNAMENT_REGISTRATION_FULL = 1009;
    public static final int TOURNAMENT_REGISTRATION_INSUFFIECIENT_BALANCE = 1010;
    public static final int TOURNAMENT_UNAUTHORIZED_NOT_IN_TOURNAMENT = 1012;
    public static final int REGISTER_PROTECTION_REACHED = 1013;
    public static final int USER_BANNED = 1014;
    public static final int USER_TEMPORARY_DEACTIVATED = 1015;
    public static final int UPGRADE_SHORTEN_VOC_NOT_ALLOWED = 1016;
    public static final int UPGRADE_SHORTEN_NOT_ENOUGH_VOC = 1017;
    public static final int ADS_MAY_NOT_BE_SHOWN = 1018;
    public static final int ITEM_UNKNOWN = 1019;
    public static final int ITEM_LOTTERY_PRIZE_NOT_FOUND = 1020;
    public static final int EFFECT_NOT_FOUND = 1021;
    public static final int SHOP_ITEM_NOT_FOUND = 1022;
    public static final int SHOP_ITEM_NOT_AFFORDABLE = 1023;
    public static final int UPGRADE_TOO_LONG = 1024;
    public static final int AUCTION_NOT_FOUND = 1026;
    /**
     * The tournament creation codes 1001 to 1003 are declared here, after 1026, and out of order,
     * with 1003 before 1002.
     */
    public static final int TOURNAMENT_CREATE_INVALID_TARGET_PLAYERS = 1001;
    public static final int TOURNAMENT_CREATE_INSUFFICIENT_BALANCE = 1003;
    public static final int TOURNAMENT_CREATE_INVALID_DATE = 1002;
    /**
     * Clan codes run consecutively from 1027 to 1036.
     */
    public static final int CLAN_CREATE_INVALID_NAME = 1027;
    public static final int CLAN_CREATE_INSUFFICIENT_BALANCE = 1028;
    public static final int CLAN_NOT_IN_CLAN = 1029;
    public static final int CLAN_ALREADY_IN_CLAN = 1030;
    public static final int CLAN_NOT_FOUND = 1031;
    public static final int CLAN_UNAUTHORIZED_ACTION = 1032;
    public static final int CLAN_APPLICANT_ALREADY_IN_CLAN = 1033;
    public static final int CLAN_APPLICANT_NOT_APPLIED = 1034;
    public static final int CLAN_TARGET_NOT_IN_CLAN = 1035;
    public static final int CLAN_FULL = 1036;
    public static final int SKIN_INVALID = 1037;
    /**
     * The trader codes close the list at 1038 and 1039, the highest values defined.
     */
    public static final int TRADER_TOO_MUCH = 1038;
    public static final int TRADER_CARD_GONE = 1039;

}
