/*
 * Animates a prize in a RelativeLayout around a centre view. showPrize starts a worker thread that
 * sleeps between steps and posts every view change through the handler. A chest throws coins, then
 * voc icons, then zooms through its cards one at a time; coins only throw coins; an item zooms its
 * icon in and out. A click on the centre view, root, card or card background interrupts the
 * worker, which only shortens the current or next sleep, so tapping speeds the sequence up.
 */
package de.quavotix.cardcontest.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.game.Chest;
import de.quavotix.cardcontest.api.beans.item.Item;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.music.AudioController;
import de.quavotix.cardcontest.music.SoundController;
import de.quavotix.cardcontest.util.MessageTranslator;

public class PrizeViewer implements View.OnClickListener {

    /**
     * Compared against prize.getType() to choose the animation; any other type shows only the fade
     * and still finishes.
     */
    static final String TYPE_COINS = "coins";
    static final String TYPE_CHEST = "chest";
    static final String TYPE_ITEM = "item";

    private Handler handler;
    private View centerView;
    private RelativeLayout root;
    private Context context;
    private DisplayFinishedListener listener;


    /**
     * Midpoint of centerView, taken from its getX/getY and size at construction; coins, voc icons,
     * item and card are anchored here.
     */
    private float centerX;
    private float centerY;
    private float size;
    private float vocSizePx;
    private Prize prize;

    /**
     * Set only for chest prizes, by setVariablesForChestPrize; showVocs and showCards read it.
     */
    private Chest chest = null;


    private float goldSizePercent;
    private float goldSizePx;
    /**
     * The worker started by showPrize; interrupt uses it, so showPrize must have run before any
     * click.
     */
    private Thread thread;
    private float itemSizePx;
    /**
     * Created by showCards' first post and reused for every card; later posts rely on the handler
     * running them in order.
     */
    private CardView cardView;

    public PrizeViewer(Handler handler, View centerView, RelativeLayout root, DisplayFinishedListener listener, Prize prize) {
        this.handler = handler;
        this.centerView = centerView;
        this.root = root;
        this.context = root.getContext();
        this.listener = listener;
        this.prize = prize;
        initValues();
        centerView.setOnClickListener(this);
        root.setOnClickListener(this);
    }

    /**
     * Sizes scale with the centre view's height: a height of 200 px gives size 400, coins 32 px,
     * voc icons 160 px and the item 320 px. The width is halved by integer division.
     */
    private void initValues() {
        centerX = centerView.getX()+(centerView.getWidth() / 2);
        centerY = centerView.getY()+(centerView.getHeight() / 2);
        size = centerView.getHeight()*2;
        goldSizePercent = 16;
        goldSizePx = centerView.getHeight()*goldSizePercent/100;
        vocSizePx = goldSizePx * 5;
        itemSizePx = 10*goldSizePx;
    }

    public void showPrize() {
        // Runs off the UI thread so the sleeps between steps do not block drawing.
        thread = new Thread(this::showPrizeInternal);
        thread.start();
    }

    public void interrupt(){
        thread.interrupt();
    }

    private void showPrizeInternal() {
        // Half a second's pause, then the centre view fades out over a second while the prize
        // plays.
        sleep(500);
        handler.post(() -> centerView.animate().alpha(0).setDuration(1000).start());

        switch (prize.getType()){
            case TYPE_CHEST:
                setVariablesForChestPrize();
                showGold();
                sleep(500);
                showChest();
                break;
            case TYPE_COINS:
                setVariablesForCoinsPrize();
                showGold();
                break;
            case TYPE_ITEM:
                showItem();
                break;
        }
        // The final one-second sleep keeps the last effects on screen before the listener runs on
        // the handler's thread.
        sleep(1000);
        handler.post(() -> listener.onPrizeDisplayFinished());
    }

    private void showChest(){
        showVocs();
        showCards();
    }


    /**
     * Shows one voc icon per voc, 500 ms apart. Each flies from the centre to a random point,
     * spins once, and is removed after 5 s. Two more seconds pass before the cards. Tapping an
     * icon multiplies its scale by 1.3, so two taps make it 1.69 times larger.
     */
    private void showVocs() {
        if(chest.getVoc() > 0) AudioController.playSound(SoundController.SOUND_VOC_AVAILABLE);
        for(int i = 0; i<chest.getVoc(); i++){
            handler.post(() -> {
                // Offsets run from -size/2 to size/2; with size 400, a random value of 0.75 gives
                // +100.
                float x2 = centerX + (float) ((Math.random()*size)-(size/2));
                float y2 = centerY + (float) ((Math.random()*size)-(size/2));
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.voc);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)vocSizePx,(int)vocSizePx);
                root.addView(imageView,params);
                imageView.setX(centerX);
                imageView.setY(centerY);
                imageView.animate().x(x2).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                imageView.animate().y(y2).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                imageView.animate().rotationBy(360).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
                handler.postDelayed(() -> root.removeView(imageView),5000);
                AudioController.playSound(SoundController.SOUND_VOC);
                imageView.setOnClickListener(v -> {
                    v.setScaleX(v.getScaleX()*1.3f);
                    v.setScaleY(v.getScaleY()*1.3f);
                });
            });
            sleep(500);
        }
        sleep(2000);
    }

    /**
     * Reuses the view with id card99: centres it at scale 0 and fades in the card background. Each
     * chest card is then swapped in by setCard before it zooms in, so the initial Card exists only
     * at scale 0.
     */
    private void showCards(){
        View cardRoot = root.findViewById(R.id.card99);

        View endedBackground = root.findViewById(R.id.gameEndedDialogBlueBackground);
        handler.post(() -> {
            cardView = new CardView(new Card(1,1,"B\u00e4r",0,"",null,null,""),cardRoot);
            cardRoot.setX(centerX-(cardRoot.getWidth()/2f));
            cardRoot.setY(centerY-(cardRoot.getHeight()/2f));
            cardRoot.setScaleX(0);
            cardRoot.setScaleY(0);
            cardRoot.setVisibility(View.VISIBLE);
            endedBackground.setOnClickListener(this);
            cardRoot.setOnClickListener(this);
            endedBackground.setAlpha(0);
            endedBackground.setVisibility(View.VISIBLE);
            endedBackground.animate().alpha(1).setDuration(500).start();
        });
        // Each card zooms in over 1 s, stays up until 2.5 s, zooms out over 0.5 s, then 1.5 s
        // pass. A chest of 3 cards therefore takes 12 s; an empty list shows only the background.
        for(int i = 0; i<chest.getCards().size(); i++){
            Card card = chest.getCards().get(i);
            handler.post(() -> {
                cardView.setCard(card);
                cardRoot.clearAnimation();
                cardRoot.animate().scaleX(1).scaleY(1).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
                AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_ZOOM_IN);
            });
            sleep(2500);
            handler.post(() -> {
                cardRoot.clearAnimation();
                cardRoot.setScaleX(1);
                cardRoot.setScaleY(1);
                cardRoot.animate().scaleX(0).scaleY(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
                AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_ZOOM_OUT);
            });
            sleep(1500);
        }
    }

    /**
     * Throws round(sqrt(2 × gold)) coins, 30 ms apart, each removed 3 s after it appears. For
     * example, 450 gold gives 30 coins plus the number text and the cash sound, while 50 gold
     * gives 10 coins and neither.
     */
    private void showGold(){
        if(gold>=100){
            String goldString = String.valueOf(gold);
            animateBigTextView(goldString);
        }
        int max = (int) Math.round(Math.sqrt(gold*2));
        for(int i = 0; i<max; i++){
            handler.post(() -> {
                float x2 = centerX + (float) ((Math.random()*size)-(size/2));
                float y2 = centerY + (float) ((Math.random()*size)-(size/2));
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.coin);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)goldSizePx,(int)goldSizePx);
                root.addView(imageView,params);
                imageView.setX(centerX);
                imageView.setY(centerY);
                imageView.animate().x(x2).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                imageView.animate().y(y2).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                handler.postDelayed(() -> root.removeView(imageView),3000);
                AudioController.playSound(SoundController.SOUND_COIN);
            });
            sleep(30);
        }
        if(gold > 400) handler.post(() -> {
            AudioController.playSound(SoundController.SOUND_CASH);
        });
    }

    /**
     * Adds a 50 dp black label at a random spot within 1.5 times the centre coordinates, tilted
     * ±20°. Over 1 s it fades in, turns to the opposite angle and stretches to 2 by 1.5; then it
     * fades out over 0.5 s and is removed. Used for gold amounts and item levels.
     */
    private void animateBigTextView(String goldString) {
        handler.post(() -> {
            TextView textView = new TextView(context);
            textView.setText(goldString);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,50);
            root.addView(textView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setX((float) (centerX*1.5*Math.random()));
            textView.setY((float) (centerY*1.5*Math.random()));
            textView.setScaleX(0.3f);
            textView.setScaleY(0.3f);
            textView.setAlpha(0);
            float rotation = (float) (Math.random() > 0.5 ? -20 : 20);
            textView.setRotation(rotation);
            textView.animate().alpha(1).rotation(-rotation).scaleX(2).scaleY(1.5f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.clearAnimation();
                    textView.animate().alpha(0).setInterpolator(new AccelerateInterpolator()).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            root.removeView(textView);
                        }
                    }).start();
                }
            }).setDuration(1000).start();
        });
    }

    int gold;
    int maxGold;
    private void setVariablesForChestPrize(){
        chest = prize.getChest();
        maxGold = chest.getGold()/10 + chest.getVoc()*20;
        gold = chest.getGold();
    }

    private void setVariablesForCoinsPrize(){
        maxGold = prize.getCoins()/10;
        gold = prize.getCoins();
    }

    /**
     * Zooms the item icon in over 1 s and optionally shows its level after 1 s. After another
     * second it zooms the icon out, then waits 0.5 s.
     */
    private void showItem(){
        Item item = prize.getItem();

        // Top-left corner that centres the item square: a 320 px item at centreX 500 starts at
        // 340.
        float x = centerX-(itemSizePx/2);
        float y = centerY-(itemSizePx/2);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(MessageTranslator.getIcon(item.getIcon()));
        AudioController.playSound(SoundController.SOUND_ITEM);

        handler.post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)itemSizePx,(int)itemSizePx);
            root.addView(imageView,params);
            imageView.setX(x);
            imageView.setY(y);
            imageView.setScaleX(0);
            imageView.setScaleY(0);
            imageView.animate().scaleX(1).scaleY(1).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();
            AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_ZOOM_IN);
        });
        sleep(1000);
        // Level 3 shows "Lvl 3"; level 1 and icons starting with "key." show no label.
        if(item.getLevel()>1 && !item.getIcon().startsWith("key.")) animateBigTextView("Lvl "+item.getLevel());
        sleep(1000);
        handler.post(() -> {
            imageView.clearAnimation();
            imageView.animate().scaleX(0).scaleY(0).setDuration(500).setInterpolator(new AccelerateInterpolator()).start();
            AudioController.playSound(SoundController.SOUND_CARD_TRANSITION_ZOOM_OUT);
        });
        sleep(500);
    }

    /**
     * An interruption only ends the current sleep early; the exception is logged and the sequence
     * carries on.
     */
    private void sleep(long ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        interrupt();
    }

    /**
     * Called once, through the handler, when the sequence has finished.
     */
    public interface DisplayFinishedListener{
        void onPrizeDisplayFinished();
    }
}
