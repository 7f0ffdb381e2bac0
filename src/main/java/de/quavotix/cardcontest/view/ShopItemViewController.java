/*
 * Builds one shop entry: inflates the shop item layout without attaching it to the parent, caches
 * its child views, then fills them from the held ShopItem through refresh. The constructor stores
 * the context, item and callback before buildView because refresh reads all three. Callers can
 * replace the public item field and call refresh again to redraw the same row, and getView returns
 * the row for the caller to add to a container. Pressing buy hands the item to the callback.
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
import de.quavotix.cardcontest.api.beans.item.shop.ShopItem;

public class ShopItemViewController {

    private Button actionBuy;
    private TextView titleView;
    private TextView descriptionView;
    private TextView priceView;
    private ImageView itemImage;
    private ImageView currencyImage;
    private ItemViewCallback callback;
    private View view;
    private Context context;

    public ShopItem item;

    public ShopItemViewController(ItemViewCallback callback, LayoutInflater inflater, ViewGroup viewGroup, ShopItem item){
        this.context = inflater.getContext();
        this.item = item;
        this.callback = callback;
        buildView(inflater,viewGroup);
    }

    private void buildView(LayoutInflater inflater, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.shop_item,viewGroup,false);

        titleView = view.findViewById(R.id.itemTitle);
        descriptionView = view.findViewById(R.id.itemDescription);
        priceView = view.findViewById(R.id.itemCost);
        itemImage = view.findViewById(R.id.itemIcon);
        currencyImage = view.findViewById(R.id.itemCurrencyImage);
        actionBuy = view.findViewById(R.id.itemBuy);

        refresh();
    }

    public void refresh(){
        titleView.setText(item.getItem().getName());
        String itemLimit;
        // Only counts from 0 to 49 add a stock note after a blank line; for example, count 3
        // appends "\n\n" plus the formatted string with "3", while a negative count or 50 and
        // above adds nothing.
        if(item.getCount() >= 0 && item.getCount() < 50){
            itemLimit = "\n\n"+ String.format(context.getString(R.string.itemsLeft),""+item.getCount());
        }else{
            itemLimit = "";
        }
        descriptionView.setText(item.getItem().getDescription()+itemLimit);
        ImageViewIconManager.manage(context,itemImage,item.getItem().getIcon());
        priceView.setText(String.valueOf(item.getCost()));
        // Any currency that is not the coins constant gets the other drawable.
        currencyImage.setImageResource(item.getCurrency().equals(ShopItem.CURRENCY_COINS) ? R.drawable.coin : R.drawable.voc);
        // The listener is re-set on each refresh and reads the item field when clicked, so it
        // passes whichever item is held at that moment.
        actionBuy.setOnClickListener(v -> callback.onItemBuy(item));
    }

    public View getView(){
        return view;
    }

    public interface ItemViewCallback{
        void onItemBuy(ShopItem item);
    }
}
