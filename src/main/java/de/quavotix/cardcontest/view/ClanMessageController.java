/*
 * Shows one clan chat message in one of three layouts: a service message (empty sender), the
 * user's own message, or another member's message. The same checks decide which widgets are looked
 * up and which are filled, so the lookups in onCreate and the writes in refresh must stay aligned.
 */
package de.quavotix.cardcontest.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClanMessageController {

    private ClanMessage message;
    private TextView messageText, senderText, dateText;
    private View rootView;

    public ClanMessageController(LayoutInflater inflater, ViewGroup group, ClanMessage message) {
        this.message = message;
        // An empty sender marks a service message; its layout is only expected to provide the text
        // view.
        if(isServiceMessage()){
            this.rootView = inflater.inflate(R.layout.view_clan_service_message, group, false);
        }else{
            if(isMessageFromMe()){
                this.rootView = inflater.inflate(R.layout.view_clan_my_message, group, false);
            }else{
                this.rootView = inflater.inflate(R.layout.view_clan_message, group, false);
            }
        }
        onCreate();
    }

    private void onCreate(){
        messageText = rootView.findViewById(R.id.clanMessageText);
        // senderText stays null for the user's own messages, and dateText for service messages;
        // refresh skips them with the same conditions.
        if(!isServiceMessage()){
            if(!isMessageFromMe()) {
                senderText = rootView.findViewById(R.id.clanMessageSender);
            }
            dateText = rootView.findViewById(R.id.clanMessageDate);
        }
        refresh();
    }

    public View getView(){
        return this.rootView;
    }

    public void refresh(){
        messageText.setText(message.getText());
        if(!isServiceMessage()){
            if(!isMessageFromMe()) {
                senderText.setText(message.getFrom());
            }
            // new Date takes milliseconds since the epoch. getTimeInstance formats only the time
            // of day, in the default locale.
            dateText.setText(SimpleDateFormat.getTimeInstance().format(new Date(message.getDate())));
        }
    }

    private boolean isServiceMessage(){
        return message.getFrom().equals("");
    }

    private boolean isMessageFromMe(){
        // Matched on the display name, not the username as ClanMemberViewController does.
        return message.getFrom().equals(DataProvider.instance.getMe().getName());
    }
}
