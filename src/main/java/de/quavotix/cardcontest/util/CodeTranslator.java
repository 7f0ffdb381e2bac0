package de.quavotix.cardcontest.util;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import de.quavotix.cardcontest.R;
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
     * Maps a server error code to a localized message. Codes with no case, such as 310, 1011 or
     * 1025, fall to unknownError. Several codes share one message, and case order does not matter.
     */
    public static String getMessage(Context context, int code){
        switch (code){
            case 301: return context.getString(R.string.errorNewGameTimeout);
            case 302: return context.getString(R.string.errorNotInGame);
            case 303: return context.getString(R.string.errorNotInGame);
            case 304: return context.getString(R.string.errorForbidden);
            case 305: return context.getString(R.string.errorForbidden);
            case 306: return context.getString(R.string.errorGameNotEnded);
            case 307: return context.getString(R.string.errorCardWasNotPut);
            case 308: return context.getString(R.string.notAnError);
            case 309: return context.getString(R.string.errorCardWasNotOnHand);

            case 311: return context.getString(R.string.errorForbidden);
            case 312: return context.getString(R.string.noUpgrade);
            case 313: return context.getString(R.string.errorUpgradeNotEnoughMoney);
            case 314: return context.getString(R.string.errorUpgradeAlreadyRunning);

            // Account managing
            case 601: return context.getString(R.string.errorRegisterInvalidUsername);
            case 602: return context.getString(R.string.errorRegisterInvalidName);
            case 603: return context.getString(R.string.errorRegisterUsernameTaken);
            case 604: return context.getString(R.string.errorRegisterInvalidLanguage);

            case 611: return context.getString(R.string.errorIncorrectLogin);

            case 703: return context.getString(R.string.errorUserNotFound);
            // These codes in the 300 to 700 range are application codes from the ErrorMessage
            // body. getErrorMessage handles HTTP-style failures through the exception type
            // instead.
            case 409: return context.getString(R.string.errorRegisterInvalidUsername);
            case 410: return context.getString(R.string.errorUnknown);
            case 434: return context.getString(R.string.errorUserNotFriend);
            case 401: return context.getString(R.string.errorForbidden);
            case 320: return context.getString(R.string.errorForbidden);
            case 321: return context.getString(R.string.errorPoolFull);

            // Tournament codes

            case 1001: return context.getString(R.string.errorTournamentCreateInvalidPlayerCount);
            case 1002: return context.getString(R.string.errorTournamentCreateInvalidDate);
            case 1003: return context.getString(R.string.errorTournamentCreateInsuficientBalance);
            case 1004: return context.getString(R.string.errorChangeLanguageInvalid);
            case 1005: return context.getString(R.string.errorIncorrectPassword);
            case 1006: return context.getString(R.string.errorTournamentRegistrationNotFound);
            case 1007: return context.getString(R.string.errorTournamentRegistrationPlayNotAllowed);
            case 1008: return context.getString(R.string.errorTournamentRegistrationEndNotAllowed);
            case 1009: return context.getString(R.string.errorTournamentRegistrationFull);
            case 1010: return context.getString(R.string.errorTournamentRegistrationInsufficientBallance);
            case 1012: return context.getString(R.string.errorTournamentNotInTournament);

            case 1013: return context.getString(R.string.errorRegisterProtectionReached);
            case 1014: return context.getString(R.string.errorUserBanned);
            case 1015: return context.getString(R.string.errorUserTemporaryDisabled);

            case 1016: return context.getString(R.string.errorVocNotAllowed);
            case 1017: return context.getString(R.string.errorVocNotEnoughVoc);

            case 1018: return context.getString(R.string.errorShowAdsNotAllowed);
            case 1019: return context.getString(R.string.errorItemUnknown);
            case 1020: return context.getString(R.string.errorPrizeNotFound);
            case 1021: return context.getString(R.string.errorEffectUnknown);

            case 1022: return context.getString(R.string.errorShopItemNotFound);
            case 1023: return context.getString(R.string.errorShopItemNotAffordable);
            case 1024: return context.getString(R.string.errorUpgradeTooLong);
            case 1026:
                return context.getString(R.string.errorAuctionNotFound);
            case 1027:
                return context.getString(R.string.errorInvalidClanName);
            case 1028:
                return context.getString(R.string.errorCreateClanNotEnoughMoney);
            case 1029:
                return context.getString(R.string.errorNotInClan);
            case 1030:
                return context.getString(R.string.errorAlreadyInClan);
            case 1031:
                return context.getString(R.string.errorClanNotFound);
            case 1032:
                return context.getString(R.string.errorUnauthorizedClanAction);
            case 1033:
                return context.getString(R.string.errorApplicantAlreadyInClan);
            case 1034:
                return context.getString(R.string.errorApplicantNotApplied);
            case 1035:
                return context.getString(R.string.errorTargetNotInClan);
            case 1036:
                return context.getString(R.string.errorClanFull);
            case 1037:
                return context.getString(R.string.errorSkinInvalid);
            case 1038:
                return context.getString(R.string.traderResultTooMuch);
            case 1039:
                return context.getString(R.string.traderResultNotAvailable);

            default:
                return context.getString(R.string.unknownError);
        }
    }

    /**
     * Order matters: ServerUnreachableException is tested before ServerException, and every
     * specific ServerException subclass is tested before the body code. A ServerException body
     * code is only used when no subclass matched.
     */
    public static String getErrorMessage(Context context, Exception e){
        if(e instanceof CardContestException) {
            if (e instanceof ServerUnreachableException) {
                return context.getString(R.string.connectionErrorMessage);
            } else if (e instanceof ServerException) {
                // Read before the branches, but only used after all subclass checks fail. A
                // missing body is shown as a connection error.
                ErrorMessage errorMessage = ((ServerException) e).errorMessage;
                if (e instanceof ServerErrorException) {
                    return context.getString(R.string.serverError);
                } else if (e instanceof ServiceUnavailableException) {
                    return context.getString(R.string.connectionErrorMaintenance);
                } else if (e instanceof UnauthorizedException) {
                    return context.getString(R.string.errorForbidden);
                } else if (e instanceof BadRequestException) {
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
        // Any other exception, including a CardContestException of another kind, shows its own
        // message. This may be null when the exception has none.
        return e.getLocalizedMessage();
    }

}
