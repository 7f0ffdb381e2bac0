/*
 * Maps an icon key string to an Android resource ID, so callers can choose an icon by a textual
 * name instead of a resource constant. Matching is exact and case-sensitive. Any key not listed
 * falls to the default mail icon, so a misspelled key shows that icon and raises no error.
 */
package de.quavotix.cardcontest.util;

import de.quavotix.cardcontest.R;

public class MessageTranslator {

    /**
     * Keys mix dashes, dots and underscores and must match exactly: "arrow_up" matches, but
     * "arrow-up" reaches the default. A null name throws NullPointerException, because a string
     * switch calls hashCode on it.
     */
    public static int getIcon(String name) {
        switch (name) {
            case "alarm":
                return R.drawable.baseline_alarm_white_48;
            case "airplane-off":
                return R.drawable.ic_airplane_off;
            case "calendar":
                return R.drawable.baseline_calendar_today_white_48;
            case "no-water":
                return R.drawable.baseline_format_color_reset_white_48;
            case "arrow_up":
                return R.drawable.baseline_trending_up_white_48;
            case "arrow_down":
                return R.drawable.baseline_trending_down_white_48;
            case "book":
                return R.drawable.baseline_menu_book_white_48;
            case "money":
                return R.drawable.baseline_attach_money_white_48;
            // Dotted keys such as "priority.high" and "priority.hot" share a prefix, but each is a
            // separate case. The prefix alone matches nothing and falls to the default.
            case "priority.high":
                return R.drawable.baseline_priority_high_white_48;
            case "social.group":
                return R.drawable.baseline_people_white_48;
            case "games":
                return R.drawable.baseline_games_white_48;
            case "swap-vertical":
                return R.drawable.ic_swap_vertcial;
            case "swap":
                return R.drawable.baseline_swap_horiz_white_48;
            case "social.person":
                return R.drawable.baseline_person_white_48;
            case "edit":
                return R.drawable.baseline_edit_white_48;
            case "social.person.remove":
                return R.drawable.baseline_person_add_disabled_white_48;
            case "priority.hot":
                return R.drawable.baseline_whatshot_white_48;
            case "social.person.add":
                return R.drawable.baseline_person_add_white_48;
            case "insecure":
                return R.drawable.ic_lock_open;
            case "search":
                return R.drawable.baseline_search_white_48;
            case "secure":
                return R.drawable.baseline_lock_white_48;
            case "no-pics":
                return R.drawable.baseline_no_photography_white_48;
            case "settings":
                return R.drawable.baseline_settings_white_48;
            case "duplicate":
                return R.drawable.ic_duplicate;
            case "speed":
                return R.drawable.baseline_speed_white_48;
            case "social.group.add":
                return R.drawable.baseline_group_add_white_48;
            case "money.off":
                return R.drawable.baseline_money_off_white_48;
            case "add":
                return R.drawable.baseline_add_white_48;
            case "money.circle":
                return R.drawable.baseline_monetization_on_white_48;
            case "social.share":
                return R.drawable.baseline_share_white_48;
            case "undo":
                return R.drawable.ic_undo;
            case "visibility.on":
                return R.drawable.baseline_visibility_white_48;
            case "artifact.gold":
                return R.drawable.artifact_gold;
            case "visibility.off":
                return R.drawable.baseline_visibility_off_white_48;
            // Each key.* tier has its own drawable, and the key text need not match the resource
            // name: "key.platinum" returns key_platin.
            case "key.white":
                return R.drawable.key_white;
            case "chest.wooden":
                return R.drawable.chest_wooden;
            case "spray":
                return R.drawable.household_supplies;
            case "artifact.pink":
                return R.drawable.artifact_pink_crystal;
            // This is the only case that returns a launcher mipmap instead of a drawable. Both are
            // plain int IDs, so callers handle the result the same way.
            case "greeting":
                return R.mipmap.ic_launcher;
            case "key.golden":
                return R.drawable.key_gold;
            case "key.diamond":
                return R.drawable.key_diamond;
            case "key.platinum":
                return R.drawable.key_platin;
            case "key.silver":
                return R.drawable.key_silver;
            case "key.bronze":
                return R.drawable.key_bronze;
            case "key.x":
                return R.drawable.key_x;
            case "trophies":
                return R.drawable.crown;
            case "artifact.silver":
                return R.drawable.artifact_silver_table;
            case "artifact.boost":
                return R.drawable.artifact_boost;
            case "psychology":
                return R.drawable.psychology_alt;
            // "pool" resolves to baseline_money_white_48. This is a different resource from the
            // one used by "money", which returns the attach-money drawable.
            case "pool":
                return R.drawable.baseline_money_white_48;
            case "voc":
                return R.drawable.voc;
            case "load":
                return R.drawable.load;
            case "telegram":
                return R.drawable.telegram_logo;
            // This is the fallback for every key not listed above, including empty strings, and it
            // returns the mail outline icon.
            default:
                return R.drawable.baseline_mail_outline_white_48;
        }
    }
}
