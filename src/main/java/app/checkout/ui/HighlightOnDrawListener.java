package app.checkout.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.weltaren.collectors.R;

import app.i18n.LanguageManager;

/**
 * One-shot draw listener. It marks the requested stickers in the grid, updates the
 * remaining-purchases label, then unregisters itself once the draw is over.
 */
public class HighlightOnDrawListener implements ViewTreeObserver.OnDrawListener {
       public final AddStickersFragment owner;

       public HighlightOnDrawListener(AddStickersFragment owner) {
           this.owner = owner;
       }

       @Override
       public void onDraw() {

           boolean success = true;

           for (int i = 0 ; i < owner.requestedStickers.size() ; i++){
               String stickerCode = owner.requestedStickers.get(i);
               if (success){
                   if(owner.getView() != null) {
                       int figPos = owner.figurineList.indexOf(stickerCode);
                       // adjust for scroll position
                       int pos = figPos - owner.stickerGrid.getFirstVisiblePosition();

                       if (pos >= 0 && pos < owner.stickerGrid.getChildCount()) {
                           View childView = owner.stickerGrid.getChildAt(pos);

                           View iv = childView.findViewById(R.id.icon_image_background);
                           iv.setBackgroundColor(owner.getResources().getColor(R.color.panini_highlighted_color));

                           View tickView = childView.findViewById(R.id.selection_tick);
                           tickView.setVisibility(View.VISIBLE);
                       } else {
                           // A sticker that is off screen, or not in figurineList (indexOf gives
                           // -1), stops the pass early. The listener then stays registered and
                           // retries on the next draw.
                           return;
                       }
                   }
                   else{
                       success = false;
                   }
               }
           }

           // Remaining equals the maximum minus the number requested, e.g. "20" and 3 requested
           // gives 17. A non-numeric maximum makes Integer.valueOf throw.
           AddStickersFragment.remainingPurchases = Integer.valueOf(owner.product.getPnn_max_figurine()) - owner.requestedStickers.size();
           String message = LanguageManager.getInstance().translate("label.product.maxpurchase");
           message = message.replace("[MAX_PURCHASE_ITEMS]", String.valueOf(AddStickersFragment.remainingPurchases));

           owner.views.counterLabel.setText(message);

           // Run only once. A draw listener cannot be removed while the draw is dispatched, so
           // the removal is posted.
           owner.stickerGrid.post(() -> owner.stickerGrid.getViewTreeObserver().removeOnDrawListener(this));
       }
   }
