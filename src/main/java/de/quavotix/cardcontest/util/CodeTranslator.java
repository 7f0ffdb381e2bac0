/*
 * Turns failures from server calls into localized text for the user. getErrorMessage sorts an
 * exception by its type. Only a server exception of no more specific kind that carries an error
 * message has its numeric code passed to getMessage. getMessage maps each known code to a string
 * resource, and every other code to a generic text. Codes that need no separate wording share one
 * resource.
 */
package de.quavotix.cardcontest.util;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.client.Codes;
import de.quavotix.cardcontest.api.beans.error.ErrorMessage;
import de.quavotix.cardcontest.api.client.exception.BadRequestException;
import de.quavotix.cardcontest.api.client.exception.CardContestException;
import de.quavotix.cardcontest.api.client.exception.NotFoundException;
import de.quavotix.cardcontest.api.client.exception.ServerErrorException;
import de.quavotix.cardcontest.api.client.exception.ServerException;
import de.quavotix.cardcontest.api.client.exception.ServerUnreachableException;
import de.quavotix.cardcontest.api.client.exception.ServiceUnavailableException;
import de.quavotix.cardcontest.api.client.exception.UnauthorizedException;

public class CodeTranslator {

    /**
     * Case labels must be compile-time constants, so every Codes field used here has to be a
     * constant int, and two fields with the same value would not compile. A code the server adds
     * later falls to the default until it gets a case.
     */
    public static String getMessage(Context context, int code){
        switch (code){
            case Codes.NO_OPPONENT_FOUND: return context.getString(R.string.errorNewGameTimeout);
            // Both "no game" and "game ended" show the same not-in-game text.
            case Codes.NO_GAME: return context.getString(R.string.errorNotInGame);
            case Codes.GAME_ENDED: return context.getString(R.string.errorNotInGame);
            // Card rule violations and unknown cards all reuse the generic forbidden text.
            case Codes.CARD_WAS_PUT: return context.getString(R.string.errorForbidden);
            case Codes.UNKNOWN_CARD1: return context.getString(R.string.errorForbidden);
            case Codes.GAME_NOT_ENDED: return context.getString(R.string.errorGameNotEnded);
            case Codes.CARD_NOT_PUT: return context.getString(R.string.errorCardWasNotPut);
            case Codes.GET_CARD_TIMEOUT: return context.getString(R.string.notAnError);
            case Codes.CARD_WASNT_ON_HAND: return context.getString(R.string.errorCardWasNotOnHand);

            // The UNKNOWN_CARD variants are separate codes with identical handling, so changing
            // one text means checking the others.
            case Codes.UNKNOWN_CARD3: return context.getString(R.string.errorForbidden);
            case Codes.NO_UPGRADE: return context.getString(R.string.noUpgrade);
            case Codes.INSUFFICIENT_BALANCE: return context.getString(R.string.errorUpgradeNotEnoughMoney);
            case Codes.UPGRADE_RUNNING: return context.getString(R.string.errorUpgradeAlreadyRunning);

            // Account managing
            case Codes.REGISTER_INVALID_USERNAME: return context.getString(R.string.errorRegisterInvalidUsername);
            // Registration name problems each have their own resource; only a taken username is
            // reported separately from a malformed one.
            case Codes.REGISTER_INVALID_NAME: return context.getString(R.string.errorRegisterInvalidName);
            case Codes.REGISTER_USERNAME_TAKEN: return context.getString(R.string.errorRegisterUsernameTaken);
            case Codes.REGISTER_INVALID_LANGUAGE: return context.getString(R.string.errorRegisterInvalidLanguage);

            case Codes.INCORRECT_USERNAME_OR_SESSIONID: return context.getString(R.string.errorIncorrectLogin);

            case Codes.UNKNOWN_USER: return context.getString(R.string.errorUserNotFound);
            // An invalid username outside registration reuses the registration wording.
            case Codes.INVALID_USERNAME: return context.getString(R.string.errorRegisterInvalidUsername);
            // This uses the errorUnknown resource, which is different from the unknownError
            // resource returned by the default branch.
            case Codes.UNKNOWN_MESSAGE: return context.getString(R.string.errorUnknown);
            case Codes.UNKNOWN_FRIEND: return context.getString(R.string.errorUserNotFriend);
            // The same forbidden text that getErrorMessage shows for an UnauthorizedException.
            case Codes.UNAUTHORIZED: return context.getString(R.string.errorForbidden);
            case Codes.UNKNOWN_CARD2: return context.getString(R.string.errorForbidden);
            case Codes.POOL_FULL: return context.getString(R.string.errorPoolFull);

            // Tournament codes

            case Codes.TOURNAMENT_CREATE_INVALID_TARGET_PLAYERS: return context.getString(R.string.errorTournamentCreateInvalidPlayerCount);
            // Tournament creation, registration and action codes each map to their own resource.
            case Codes.TOURNAMENT_CREATE_INVALID_DATE: return context.getString(R.string.errorTournamentCreateInvalidDate);
            case Codes.TOURNAMENT_CREATE_INSUFFICIENT_BALANCE: return context.getString(R.string.errorTournamentCreateInsuficientBalance);
            case Codes.CHANGE_INVALID_LANGUAGE_CODE: return context.getString(R.string.errorChangeLanguageInvalid);
            case Codes.CHANGE_INCORRECT_PASSWORD: return context.getString(R.string.errorIncorrectPassword);
            case Codes.TOURNAMENT_REGISTRATION_NOT_FOUND: return context.getString(R.string.errorTournamentRegistrationNotFound);
            case Codes.TOURNAMENT_ACTION_PLAY_NOT_ALLOWED: return context.getString(R.string.errorTournamentRegistrationPlayNotAllowed);
            case Codes.TOURNAMENT_ACTION_END_NOT_ALLOWED: return context.getString(R.string.errorTournamentRegistrationEndNotAllowed);
            case Codes.TOURNAMENT_REGISTRATION_FULL: return context.getString(R.string.errorTournamentRegistrationFull);
            case Codes.TOURNAMENT_REGISTRATION_INSUFFIECIENT_BALANCE: return context.getString(R.string.errorTournamentRegistrationInsufficientBallance);
            case Codes.TOURNAMENT_UNAUTHORIZED_NOT_IN_TOURNAMENT: return context.getString(R.string.errorTournamentNotInTournament);

            // Account-state codes (protection limit, ban, temporary deactivation) each get their
            // own text.
            case Codes.REGISTER_PROTECTION_REACHED: return context.getString(R.string.errorRegisterProtectionReached);
            case Codes.USER_BANNED: return context.getString(R.string.errorUserBanned);
            case Codes.USER_TEMPORARY_DEACTIVATED: return context.getString(R.string.errorUserTemporaryDisabled);

            // Shortening an upgrade with the VOC currency can fail in two ways: not allowed at
            // all, or not enough of it.
            case Codes.UPGRADE_SHORTEN_VOC_NOT_ALLOWED: return context.getString(R.string.errorVocNotAllowed);
            case Codes.UPGRADE_SHORTEN_NOT_ENOUGH_VOC: return context.getString(R.string.errorVocNotEnoughVoc);

            // Ads, items, lottery prizes and effects: each unknown or forbidden case has its own
            // text.
            case Codes.ADS_MAY_NOT_BE_SHOWN: return context.getString(R.string.errorShowAdsNotAllowed);
            case Codes.ITEM_UNKNOWN: return context.getString(R.string.errorItemUnknown);
            case Codes.ITEM_LOTTERY_PRIZE_NOT_FOUND: return context.getString(R.string.errorPrizeNotFound);
            case Codes.EFFECT_NOT_FOUND: return context.getString(R.string.errorEffectUnknown);

            case Codes.SHOP_ITEM_NOT_FOUND: return context.getString(R.string.errorShopItemNotFound);
            case Codes.SHOP_ITEM_NOT_AFFORDABLE: return context.getString(R.string.errorShopItemNotAffordable);
            case Codes.UPGRADE_TOO_LONG: return context.getString(R.string.errorUpgradeTooLong);
            // From here on, each case puts its return on a separate line; the behavior is the same
            // as above.
            case Codes.AUCTION_NOT_FOUND:
                return context.getString(R.string.errorAuctionNotFound);
            // Clan codes cover creation, membership, applications and permissions; each has its
            // own resource.
            case Codes.CLAN_CREATE_INVALID_NAME:
                return context.getString(R.string.errorInvalidClanName);
            case Codes.CLAN_CREATE_INSUFFICIENT_BALANCE:
                return context.getString(R.string.errorCreateClanNotEnoughMoney);
            case Codes.CLAN_NOT_IN_CLAN:
                return context.getString(R.string.errorNotInClan);
            case Codes.CLAN_ALREADY_IN_CLAN:
                return context.getString(R.string.errorAlreadyInClan);
            case Codes.CLAN_NOT_FOUND:
                return context.getString(R.string.errorClanNotFound);
            case Codes.CLAN_UNAUTHORIZED_ACTION:
                return context.getString(R.string.errorUnauthorizedClanAction);
            case Codes.CLAN_APPLICANT_ALREADY_IN_CLAN:
                return context.getString(R.string.errorApplicantAlreadyInClan);
            case Codes.CLAN_APPLICANT_NOT_APPLIED:
                return context.getString(R.string.errorApplicantNotApplied);
            case Codes.CLAN_TARGET_NOT_IN_CLAN:
                return context.getString(R.string.errorTargetNotInClan);
            case Codes.CLAN_FULL:
                return context.getString(R.string.errorClanFull);
            case Codes.SKIN_INVALID:
                return context.getString(R.string.errorSkinInvalid);
            // Trader results use traderResult resources, not error-named ones, so the wording
            // reads as an outcome.
            case Codes.TRADER_TOO_MUCH:
                return context.getString(R.string.traderResultTooMuch);
            case Codes.TRADER_CARD_GONE:
                return context.getString(R.string.traderResultNotAvailable);

            // Any code without a case above ends here.
            default:
                return context.getString(R.string.unknownError);
        }
    }

    /**
     * The order of checks decides the text. ServerUnreachableException comes first, and the
     * specific server exception types are checked before the error code. So a ServerException that
     * is also an UnauthorizedException shows the forbidden text even when it carries a code.
     */
    public static String getErrorMessage(Context context, Exception e){
        if(e instanceof CardContestException) {
            if (e instanceof ServerUnreachableException) {
                return context.getString(R.string.connectionErrorMessage);
            } else if (e instanceof ServerException) {
                // Read up front, but only used after none of the specific types has matched.
                ErrorMessage errorMessage = ((ServerException) e).errorMessage;
                if (e instanceof ServerErrorException) {
                    return context.getString(R.string.serverError);
                } else if (e instanceof ServiceUnavailableException) {
                    return context.getString(R.string.connectionErrorMaintenance);
                } else if (e instanceof UnauthorizedException) {
                    return context.getString(R.string.errorForbidden);
                } else if (e instanceof BadRequestException) {
                    // Bad requests show the same generic server-error text as server errors.
                    return context.getString(R.string.serverError);
                } else if (e instanceof NotFoundException) {
                    return context.getString(R.string.connectionErrorServerDown);
                } else if(errorMessage == null){
                    return context.getString(R.string.connectionErrorMessage);
                } else {
                    return getMessage(context, errorMessage.getCode());
                }
            }
        } else if(e instanceof JsonSyntaxException){
            return context.getString(R.string.connectionErrorServerDown);
        }
        // Any other exception, including a CardContestException that is neither unreachable nor a
        // server exception, shows its own localized message, which may be null.
        return e.getLocalizedMessage();
    }

}
