/*
 * Reads the grid's input text when the button is clicked and passes it as a string to the grid's
 * addSticker.
 */
package app.stickers.adapter;

import android.view.View;

import com.weltaren.collectors.missingStickers.ProductBrowsing.AddStickersGrid;

/**
 * Add button of the sticker grid: adds the code typed in the grid's input field.
 */
public class SearchClickListener implements View.OnClickListener {
    public final AddStickersGrid grid;

    public SearchClickListener(AddStickersGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onClick(View view) {
        // A null text skips the call, while an empty text is still passed on.
        if (grid.valueInput.getText() != null) {
            grid.addSticker(String.valueOf(grid.valueInput.getText()), true);
        }
    }
}
