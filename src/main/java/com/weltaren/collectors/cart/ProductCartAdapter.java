/*
 * List adapter for the cart rows. CartActivity puts CartItem objects into the raw items list, and
 * getView binds each row, choosing a card-editing layout for LIST and GRID products and a quantity
 * stepper for every other type. Row buttons do not change the list themselves. They either send
 * local broadcasts on the action EVENT_TYPE_FILTER to the hosting screen, or submit a new quantity
 * through CartHelper in changeQuantity, with ProductCartStatusCallback receiving the outcome. The
 * edit button instead opens MSAddStickerActivity for the item and finishes the host activity.
 */
package com.weltaren.collectors.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.i18n.LanguageManager;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.customText.HLightTextView;
import com.weltaren.collectors.customText.HMediumTextView;
import com.weltaren.collectors.missingStickers.PurchaseProcess.MSAddStickerActivity;
import com.weltaren.collectors.xmlmodel.CartItem;
import com.weltaren.common.netcache.PaniniCDNImageView;
import app.ui.cart.ProductCartStatusCallback;
import app.checkout.ui.CartHelper;

import m.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ProductCartAdapter extends BaseAdapter {

    public final String tag = ProductCartAdapter.class.getSimpleName();

    /**
     * Static, so each new adapter replaces the inflater that every instance uses; it comes from
     * the activity passed most recently.
     */
    public static LayoutInflater inflater = null;
    public Activity activity;
    /**
     * Holds CartItem objects; null means no rows. The constructor always starts it at null,
     * whatever list is passed in.
     */
    public List items = null;

    /**
     * Event kinds the cart screen reacts to. CHANGE_ITEM reports a finished change together with
     * its result. STARTING_CHANGE_ITEM is sent before a quantity request. SUBTRACTION_NOT_ALLOWED
     * carries an item id for a confirmation dialog.
     */
    public enum EVENT_TYPE {CHANGE_ITEM, STARTING_CHANGE_ITEM, SUBTRACTION_NOT_ALLOWED}


    public ProductCartAdapter(Activity a, ArrayList d) {

        activity = a;
        items = null;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Reports 0 for a null or empty list, so the list shows no rows until a cart is bound.
     */
    public int getCount() {

        if (items != null && items.size() > 0)
            return items.size();
        else
            return 0;

    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder = null;

        // A row view is inflated only when none is recycled. Its children are cached in a
        // ViewHolder stored as the view's tag, and a reused view reads that holder back.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.cart_item_list, null);


            holder = new ViewHolder();
            holder.title = (HMediumTextView) vi.findViewById(R.id.cart_item_tile);
            holder.cardList = (HLightTextView) vi.findViewById(R.id.cart_item_card_list);
            holder.cardListDescription = (HLightTextView) vi.findViewById(R.id.cart_item_card_list_description);
            holder.birthday = (HLightTextView) vi.findViewById(R.id.cart_item_birthday);
            holder.birthdayDescription = (HLightTextView) vi.findViewById(R.id.cart_item_birthday_description);

            holder.editCardContainer = (RelativeLayout) vi.findViewById(R.id.cart_item_operation_edit_card_container);
            holder.genderContainer = (RelativeLayout) vi.findViewById(R.id.cart_item_gender_container);
            holder.editQuantityContainer = (RelativeLayout) vi.findViewById(R.id.cart_item_operation_edit_quantity_container);

            holder.cardNumber = (HMediumTextView) vi.findViewById(R.id.cart_item_card_num);
            holder.deleteButton = (ImageView) vi.findViewById(R.id.cart_item_btn_delete);
            holder.editButton = (ImageView) vi.findViewById(R.id.cart_item_btn_edit);
            holder.quantityMinusButton = (ImageView) vi.findViewById(R.id.cart_item_btn_quantity_minus);

            holder.quantityEdit = (HMediumTextView) vi.findViewById(R.id.cart_item_quantity_edit);
            holder.quantityPlusButton = (ImageView) vi.findViewById(R.id.cart_item_btn_quantity_plus);

            holder.gender = (HLightTextView) vi.findViewById(R.id.cart_item_gender);

            holder.image = (PaniniCDNImageView) vi.findViewById(R.id.cart_item_image);

            holder.subtotal = (HLightTextView) vi.findViewById(R.id.cart_item_subtotal);

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        if (items.size() <= 0) {

            holder.title.setText("");

        } else {

            // Each item is cast to CartItem, so the list must hold only CartItem objects.
            final CartItem cartItem = (CartItem) items.get(position);

            holder.title.setText(cartItem.getName());

            // Cards are joined with a spaced dash, so cards 12 and 40 read 12 - 40; null cards
            // give an empty string.
            String cardList = cartItem.getCards() != null ? TextUtils.join(" - ", cartItem.getCards()) : "";
            holder.cardList.setText(cardList);

            holder.birthday.setText(cartItem.getBirthDay());

            // A null or empty gender hides the label. A non-null gender equal to the fixed marker,
            // ignoring case, shows the male label; any other non-null value shows the female
            // label.
            holder.gender.setVisibility(TextUtils.isEmpty(cartItem.getGender()) ? View.GONE : View.VISIBLE);
            if(cartItem.getGender() != null){
                holder.gender.setText(cartItem.getGender().equalsIgnoreCase("###SESSO_M###") ?
                        LanguageManager.getInstance().translate("label.gender.male"):
                        LanguageManager.getInstance().translate("label.gender.female"));
            }

            holder.subtotal.setText(String.valueOf(cartItem.getFormattedSubtotal()));

            String imageUrl = cartItem.getIconThumbnailUrl();
            // Thumbnails using http are rewritten to https on a fixed CDN host, keeping the path
            // and query. For example, an http URL with path /p/1.png becomes an https URL on that
            // host with path /p/1.png. Other URLs pass through unchanged, and a null URL sets no
            // image.
            if (imageUrl != null) {
                if (imageUrl.startsWith("http://")) {
                    Uri url = Uri.parse(imageUrl);
                    Uri.Builder builder = url.buildUpon();
                    builder.authority("cdn.example");
                    builder.scheme("https");
                    imageUrl = builder.build().toString();
                }
            }

            if( imageUrl != null )
                holder.image.setImageUrl(imageUrl);

            // LIST and GRID products show the card count, card list, birthday and gender, and hide
            // the quantity stepper. For example, three cards show 3 and null cards show 0. Every
            // other type shows only the quantity stepper.
            if (   cartItem.getProductType() == CartItem.PRODUCT_TYPE.LIST
                || cartItem.getProductType() == CartItem.PRODUCT_TYPE.GRID ) {

                holder.editCardContainer.setVisibility(View.VISIBLE);
                String cartItemCardSize = "0";
                if (cartItem.getCards() != null)
                    cartItemCardSize = String.valueOf(cartItem.getCards().size());
                holder.cardNumber.setText(cartItemCardSize);

                holder.editQuantityContainer.setVisibility(View.GONE);

                holder.genderContainer.setVisibility(View.VISIBLE);
                holder.birthday.setVisibility(View.VISIBLE);
                holder.birthdayDescription.setVisibility(View.VISIBLE);

                holder.cardListDescription.setVisibility(View.VISIBLE);
                holder.cardList.setVisibility(View.VISIBLE);

            } else {

                holder.editCardContainer.setVisibility(View.GONE);
                holder.editQuantityContainer.setVisibility(View.VISIBLE);
                holder.quantityEdit.setText(String.valueOf(cartItem.getQuantity()));

                holder.genderContainer.setVisibility(View.GONE);
                holder.birthday.setVisibility(View.GONE);
                holder.birthdayDescription.setVisibility(View.GONE);

                holder.cardListDescription.setVisibility(View.GONE);
                holder.cardList.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind because rows are recycled. Each one captures
            // this position's cartItem, so a reused row acts on its current item. Delete never
            // removes anything directly: it sends SUBTRACTION_NOT_ALLOWED with the item id so that
            // the screen can ask for confirmation.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    broadcastSubtractionNotAllowed(ProductCartAdapter.this, String.valueOf(cartItem.getItem_id()));
                }
            });

            holder.quantityPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The start event is sent first, so the screen shows its loader before the
                    // request goes out. The new quantity is passed as text and parsed again in
                    // changeQuantity; for example, quantity 2 sends 3.
                    broadcastStartingChangeItem();
                    changeQuantity(  ProductCartAdapter.this
                                   , String.valueOf(cartItem.getEntityId())
                                   , String.valueOf(cartItem.getQuantity() + 1));
                }
            });

            holder.quantityMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Above 1, the quantity drops by one, so 2 sends 1. At 1 or below, no request
                    // is made and a confirmation is requested with the item id instead. Quantity
                    // changes identify the item by entity id, while confirmations use the item id.
                    if (cartItem.getQuantity() > 1) {
                        broadcastStartingChangeItem();
                        changeQuantity(  ProductCartAdapter.this
                                       , String.valueOf(cartItem.getEntityId())
                                       , String.valueOf(cartItem.getQuantity() - 1));
                    } else {
                        broadcastSubtractionNotAllowed(ProductCartAdapter.this, String.valueOf(cartItem.getItem_id()));
                    }
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sticker editor with the item and an edit flag, then finishes the
                    // host activity. Any exception is caught and dropped; if the start throws, the
                    // screen stays open.
                    try {
                        Intent intent = new Intent(activity, MSAddStickerActivity.class);
                        Bundle userParams = new Bundle();
                        userParams.putSerializable("CartItem", cartItem);
                        userParams.putBoolean("EDIT_MODE_TAG", true);
                        intent.putExtras(userParams);
                        activity.startActivity(intent);
                        activity.finish();
                    } catch (Exception e) {
                        String msg = e.getLocalizedMessage();
                    }
                }
            });

            vi.setOnClickListener(new PositionClickListener(position));

        }

        return vi;
    }


    /**
     * When the adapter's activity is set, it must be a BaseFragmentActivity, because it is cast in
     * order to show the loader. Integer.valueOf runs inside the try, so a non-numeric quantity, or
     * anything else that throws while submitting, sends CHANGE_ITEM with false. The cart screen
     * then hides its loader without reloading.
     */
    public static void changeQuantity(ProductCartAdapter adapter, String eventTag, String newQuantity){

        if( adapter.activity != null ){
            BaseFragmentActivity bfActivity = (BaseFragmentActivity) adapter.activity;
            bfActivity.showCollectionLoader();
        }

        c_2 payload = new c_2();

        try {

            CartHelper.submitCart(payload, eventTag, Integer.valueOf(newQuantity), new ProductCartStatusCallback(adapter));

        } catch(Exception e) {
            adapter.broadcastChangeItem(false);
            String msg = e.getLocalizedMessage();
        }

    }


    /**
     * Sends CHANGE_ITEM with its outcome; the cart screen reloads the cart only when result is
     * true.
     */
    public final void broadcastChangeItem(boolean result) {
        Intent intent = new Intent("EVENT_TYPE_FILTER");
        intent.putExtra("EVENT_TYPE", EVENT_TYPE.CHANGE_ITEM);
        intent.putExtra("EVENT_RESULT", result);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Carries no EVENT_RESULT; the receiver acts on the type alone.
     */
    public final void broadcastStartingChangeItem() {
        Intent intent = new Intent("EVENT_TYPE_FILTER");
        intent.putExtra("EVENT_TYPE", EVENT_TYPE.STARTING_CHANGE_ITEM);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Static, so it takes the adapter explicitly. The adapter's activity serves as the broadcast
     * context, and the object id travels as PRODUCT_EVENT_TAG.
     */
    public static void broadcastSubtractionNotAllowed(ProductCartAdapter adapter, String objectId) {
        Intent intent = new Intent("EVENT_TYPE_FILTER");
        intent.putExtra("EVENT_TYPE", ProductCartAdapter.EVENT_TYPE.SUBTRACTION_NOT_ALLOWED);
        intent.putExtra("PRODUCT_EVENT_TAG", objectId);
        LocalBroadcastManager.getInstance(adapter.activity).sendBroadcast(intent);
    }

    public class PositionClickListener implements View.OnClickListener {

        public PositionClickListener(int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Child views of one row, looked up once at inflation and reused for as long as the row view
     * is recycled.
     */
    public static class ViewHolder {
        public HMediumTextView title;
        public HLightTextView cardList;
        public HLightTextView birthday;
        public HLightTextView gender;

        public HLightTextView birthdayDescription;
        public HLightTextView cardListDescription;

        public HLightTextView subtotal;

        public RelativeLayout editCardContainer;
        public RelativeLayout  genderContainer;
        public RelativeLayout  editQuantityContainer;

        public HMediumTextView cardNumber;
        public ImageView       deleteButton;
        public ImageView       editButton;
        public ImageView       quantityMinusButton;
        public ImageView       quantityPlusButton;

        public HMediumTextView quantityEdit;

        public PaniniCDNImageView image;
    }
}
