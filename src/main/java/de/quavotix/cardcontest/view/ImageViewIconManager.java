/*
 * Sets an ImageView's picture from an icon string. Strings beginning with "@skin:" first show a
 * loading drawable. A background thread then fetches the skin whose numeric id follows the colon
 * and posts its drawable back through a Handler. Every other string maps directly to a drawable
 * resource.
 */
package de.quavotix.cardcontest.view;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.data.DescriptionManager;
import de.quavotix.cardcontest.util.MessageTranslator;

public class ImageViewIconManager {
    public static void manage(Context ctx, ImageView imageView, String icon){
        if(icon.startsWith("@skin:")){
            imageView.setImageResource(R.drawable.load);
            try {
                long skinId = Long.parseLong(icon.split(":")[1]);
                // A no-argument Handler binds to the calling thread's Looper, so manage must be
                // called on a thread that has one, normally the UI thread.
                Handler handler = new Handler();
                new Thread(() -> {
                    try {
                        Skin skin = DataProvider.instance.fetchSkin(skinId);
                        handler.post(() -> imageView.setImageDrawable(DescriptionManager.getSkinDrawable(ctx,skin,0xFFFFFF)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }).start();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }else {
            imageView.setImageResource(MessageTranslator.getIcon(icon));
        }
    }
}
