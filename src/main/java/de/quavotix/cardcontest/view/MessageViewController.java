/*
 * Shows one message in an inflated layout: title, body, a category icon loaded through
 * ImageViewIconManager, how long ago it was sent, and a view-user button when the message names a
 * user. The constructor parses that username once and builds the view. refresh can be called again
 * to rewrite everything, recomputing the age against the current clock.
 */
package de.quavotix.cardcontest.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.message.Message;
import de.quavotix.cardcontest.util.TimeCalculator;

public class MessageViewController {

    public Message message;
    private View view;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private ImageView image;
    private Context context;
    private Button viewUserButton;
    private String featuredUsername;
    private MessageViewCallback callback;

    public MessageViewController(MessageViewCallback callback, LayoutInflater inflater, ViewGroup root, Message message) {
        this.context = inflater.getContext();
        this.message = message;
        this.callback = callback;
        // Parsed before buildView, because buildView ends with refresh, which reads it.
        featuredUsername = message.parseUsername();
        buildView(inflater, root);
    }

    private void buildView(LayoutInflater inflater, ViewGroup root) {
        view = inflater.inflate(R.layout.message, root, false);
        titleView = view.findViewById(R.id.messageTitle);
        contentView = view.findViewById(R.id.messageContent);
        timeView = view.findViewById(R.id.messageTime);
        image = view.findViewById(R.id.messageIcon);
        viewUserButton = view.findViewById(R.id.messageViewUser);
        refresh();
    }

    public void refresh() {
        titleView.setText(message.getTitle());
        contentView.setText(message.getMessage());
        ImageViewIconManager.manage(context, image, message.getCategory());


        // Age in milliseconds: a message stamped 90000 ms before now gives 90000 for
        // TimeCalculator to format.
        long diff = System.currentTimeMillis() - message.getTime();
        // Every literal "$1" in the string resource is swapped for the formatted age; the dollar
        // sign is escaped because replaceAll takes a regex.
        timeView.setText(context.getString(R.string.ago).replaceAll("\\$1", TimeCalculator.calculate(context, diff)));

        // Without a username, the button keeps whatever visibility the layout gives it.
        if(featuredUsername != null){
            viewUserButton.setVisibility(View.VISIBLE);
            viewUserButton.setOnClickListener(callback.getOnClickListenerForViewUser(featuredUsername));
        }
    }

    public View getView() {
        return view;
    }


    public interface MessageViewCallback{
        View.OnClickListener getOnClickListenerForViewUser(String username);
    }
}
