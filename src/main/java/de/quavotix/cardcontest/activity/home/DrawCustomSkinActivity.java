/*
 * Lets the user paint a custom skin for one card and apply it for a price in vocs. The card comes
 * from static_card, copied in the constructor, so it must be set before the activity starts. Two
 * things run at startup: a background thread loads the price and closes the screen if the user's
 * voc balance is below it, while a colour dialog asks for a background colour, and drawing is only
 * switched on after one is chosen. Applying scales the drawing to 160 by 240, makes fully
 * transparent pixels white, encodes it as a Base64 GIF, sends it to DataProvider and then shows
 * the card with its new skin in a prize dialog before closing.
 */
package de.quavotix.cardcontest.activity.home;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.activity.CardContestActivity;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.Card;
import de.quavotix.cardcontest.api.beans.Skin;
import de.quavotix.cardcontest.api.beans.game.Chest;
import de.quavotix.cardcontest.api.beans.item.Prize;
import de.quavotix.cardcontest.data.DescriptionManager;
import de.quavotix.cardcontest.music.Track;
import de.quavotix.cardcontest.util.CodeTranslator;
import de.quavotix.cardcontest.util.GifEncoder;
import de.quavotix.cardcontest.util.ImageUtils;
import de.quavotix.cardcontest.view.PrizeDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.matomo.sdk.extra.TrackHelper;

import tech.picnic.fingerpaintview.FingerPaintImageView;

public class DrawCustomSkinActivity extends CardContestActivity {

    private FingerPaintImageView paintView;
    private Button back, apply;
    private TextView vocPriceText;

    /**
     * The card to paint is handed over here; the constructor copies the reference, so changing
     * static_card later does not change the card of an activity that already exists.
     */
    public static Card static_card;

    private Handler handler = new Handler();

    /**
     * Stays 0 until loadVocPrice succeeds; apply is only enabled then, so the confirmation never
     * shows an unloaded price.
     */
    private int vocPrice = 0;
    /**
     * 0 means no background colour chosen yet; showBackConfirmation checks this to decide whether
     * to ask again.
     */
    private int backgroundColor;
    private Card card;

    public DrawCustomSkinActivity() {
        card = static_card;
    }

    private ColorPickerView colorPickerView;
    private BrightnessSlideBar brightnessSlideBar;
    private SeekBar widthSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_custom_skin);
        back = findViewById(R.id.drawBack);
        apply = findViewById(R.id.drawApply);
        paintView = findViewById(R.id.paintView);
        // Drawing stays off until setupBackground runs after a background colour is picked.
        paintView.setInEditMode(false);
        vocPriceText = findViewById(R.id.drawVocPrice);

        colorPickerView = findViewById(R.id.colorPickerView);
        brightnessSlideBar = findViewById(R.id.brightnessSlide);
        widthSeekBar = findViewById(R.id.width);

        colorPickerView.attachBrightnessSlider(brightnessSlideBar);
        // Every colour change in the picker becomes the new stroke colour.
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> paintView.setStrokeColor(envelope.getColor()));
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress is used directly as the stroke width.
                paintView.setStrokeWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        findViewById(R.id.paintUndo).setOnClickListener(v -> paintView.undo());
        // Transparent white acts as the eraser colour
        findViewById(R.id.paintErase).setOnClickListener(v -> paintView.setStrokeColor(0x00FFFFFF));

        ((TextView)findViewById(R.id.drawCardType)).setText(DescriptionManager.getName(card));
        ((TextView)findViewById(R.id.drawCardValue)).setText(String.valueOf(card.getValue()));

        back.setOnClickListener(v -> showBackConfirmation());
        apply.setOnClickListener(v -> showApplyConfirmation());

        // Only displayVocPrice enables it, after the price has loaded and proved affordable.
        apply.setEnabled(false);

        showBackgroundColorDialog();

        // An empty callback swallows the system back action, so the screen can only be left
        // through the back button and its confirmation.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });

        loadVocPrice();
    }

    /**
     * Runs off the main thread; a price above the balance is thrown as an Exception so it takes
     * the same path as a network error: with a price of 50 and 30 vocs, the screen closes with a
     * toast naming 50.
     */
    void loadVocPrice(){
        new Thread(() -> {
            try {
                vocPrice = DataProvider.instance.getCustomSkinVocPrice();
                if(vocPrice>DataProvider.instance.getMe().getVoc()){
                    throw new Exception(String.format(getString(R.string.errorNeedsVocs),vocPrice + ""));
                }
                handler.post(this::displayVocPrice);
            } catch (Exception e){
                handler.post(() -> {
                    finish();
                    overridePendingTransition(R.anim.stay,R.anim.fade_out);
                    Toast.makeText(this, CodeTranslator.getErrorMessage(this,e),Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void displayVocPrice(){
        apply.setEnabled(true);
        vocPriceText.setText(String.valueOf(vocPrice));
    }

    /**
     * The dialog cannot be dismissed by tapping outside; cancelling presses back, which opens the
     * discard confirmation, while selecting stores the colour and enables drawing.
     */
    private void showBackgroundColorDialog(){
        new ColorPickerDialog.Builder(this)
                .setTitle(R.string.selectBackgroundColor)
                .setPositiveButton(getString(R.string.select),
                        (ColorEnvelopeListener) (envelope, fromUser) -> {
                            backgroundColor = envelope.getColor();
                            setupBackground();
                        })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    back.callOnClick();
                })
                .attachAlphaSlideBar(false)
                .setCancelable(false)
                .setBottomSpace(12)
                .show();
    }

    private void setupBackground(){
        paintView.setBackground(DescriptionManager.getColorDrawable(this,backgroundColor,Color.WHITE,20));
        paintView.setInEditMode(true);
        showHint();
    }

    private void showHint(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.drawHint)
                .setPositiveButton(R.string.ok,null)
                .show();
    }

    private void showBackConfirmation(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.back)
                .setMessage(R.string.drawBackConfirmation)
                // Staying before a background colour was chosen opens the colour choice again,
                // since drawing needs one.
                .setNegativeButton(R.string.no,(dialogInterface, i) -> {
                    if(backgroundColor == 0){
                        showBackgroundColorDialog();
                    }
                })
                .setPositiveButton(R.string.discard,(dialogInterface, i) -> {
                    // Discarding finishes without the fade transition used on the other exits.
                    finish();
                })
                .create().show();
    }

    private void showApplyConfirmation(){
        // Formats vocPrice into the message, so the user confirms the same price that was loaded
        // and checked.
        new AlertDialog.Builder(this)
                .setTitle(R.string.back)
                .setMessage(String.format(getString(R.string.drawApplyConfirmation),vocPrice + ""))
                .setNegativeButton(R.string.no,null)
                .setPositiveButton(R.string.applySkin,(dialogInterface, i) -> {
                    applySkin();
                })
                .create().show();
    }

    private void applySkin(){
        apply.setEnabled(false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.loading)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .show();
        // The drawable is read on the main thread before the worker starts; only the scaling,
        // encoding and upload happen in the background.
        Bitmap orgBitmap = ImageUtils.drawableToBitmap(paintView.getDrawable());
        new Thread(() -> {
            try {
                // Fixed output size of 160 by 240 whatever the size of the paint view.
                Bitmap bitmap = Bitmap.createScaledBitmap(orgBitmap,160,240,true);
                for(int i = 0; i < bitmap.getWidth();i++){
                    for(int j = 0; j<bitmap.getHeight();j++){
                        int alpha = Color.alpha(bitmap.getPixel(i,j));
                        // Only pixels with alpha exactly 0, such as erased areas, become white;
                        // partly transparent pixels keep their values.
                        if(alpha == 0){
                            bitmap.setPixel(i,j, Color.WHITE);
                        }
                    }
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                GifEncoder encoder = new GifEncoder();
                encoder.setTransparent(0x00FFFFFF);
                encoder.start(baos);
                encoder.addFrame(bitmap);
                encoder.finish();
                // Base64.DEFAULT breaks the output into lines, so the string contains newlines.
                String base64 = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT), StandardCharsets.UTF_8);
                Skin skin = new Skin(0,backgroundColor,base64,"");
                // If this or any earlier step throws, the catch re-enables apply so the user can
                // try again.
                DataProvider.instance.applySkinToCard(card,skin);
                handler.post(() -> {
                    dialog.cancel();
                    showSkin(skin);

                    TrackHelper.track().event("skin","apply")
                            .path("/home/draw")
                            .name("Apply Skin")
                            .value((float) vocPrice).with(tracker);
                });
            } catch (Exception e){
                e.printStackTrace();
                handler.post(() -> {
                    dialog.cancel();
                    Toast.makeText(this,CodeTranslator.getErrorMessage(this,e),Toast.LENGTH_LONG).show();
                    apply.setEnabled(true);
                });
            }
        }).start();
    }

    private void showSkin(Skin skin){
        // Wraps a copy of the card, with the new skin and its other fields unchanged, in a chest
        // so the prize dialog can show it; the dialog's finish callback closes this screen.
        Chest chest = new Chest(10,0,0,0,
                Collections.singletonList(new Card(card.getId(),card.getValue(),card.getType(),card.getAge(),card.getLastOwner(),card.getEffect(),skin,card.getCreation())));
        PrizeDialog.show(this,handler,new Prize("chest",0,chest,null),this::finish);
    }

    @Override
    protected void track() {
        TrackHelper.track().screen("/home/draw")
                .title("Draw Custom Skin").with(tracker);
    }

    @Override
    protected Track getBackgroundTrack() {
        return null;
    }
}
