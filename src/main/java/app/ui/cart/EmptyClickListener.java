/*
 * Click handler whose onClick does nothing; the CartActivity passed to the constructor is not
 * kept.
 */
package app.ui.cart;

import android.view.View;

import com.weltaren.collectors.cart.CartActivity;

public class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(CartActivity activity) {
    }

    @Override
    public void onClick(View view) {
    }
}
