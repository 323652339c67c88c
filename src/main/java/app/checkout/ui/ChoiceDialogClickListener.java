/*
 * Shows a single-choice dialog, centered and sized to its content, over address.activity on each
 * click. It uses the MSBillingAddress's gender list and index as shared state.
 */
package app.checkout.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.weltaren.collectors.missingStickers.PurchaseProcess.MSBillingAddress;

import app.i18n.LanguageManager;

/**
 * Opens a single-choice dialog of address.genderKeys with address.genderIndex preselected. The
 * done button passes the choice to BillingCityListener along with choiceIndex and targetView.
 */
public class ChoiceDialogClickListener
	implements View.OnClickListener
{
	public final MSBillingAddress address;
	public final int choiceIndex;
	public final TextView targetView;

	public ChoiceDialogClickListener(MSBillingAddress address, int choiceIndex, TextView targetView)
	{
		this.address = address;
		this.choiceIndex = choiceIndex;
		this.targetView = targetView;
	}

	@Override
	public void onClick(View v)
	{
		final MSBillingAddress address = this.address;

		final int choiceIndex = this.choiceIndex;

		TextView targetView = this.targetView;

		CharSequence[] cs = address.genderKeys.toArray(new CharSequence[address.genderKeys.size()]);

		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(address.activity);
		// 999 is treated as no selection and reset to 0 so the first item is preselected. The
		// reset is written back to address, so it lasts.
		if (address.genderIndex == 999) address.genderIndex = 0;

		// Item taps have no listener of their own; only the done button's BillingCityListener
		// acts.
		AlertDialog res = choiceDialog.setSingleChoiceItems(cs, address.genderIndex, null).setPositiveButton(LanguageManager.getInstance().translate("button.done"), new BillingCityListener(address, choiceIndex, targetView)).create();

		Window currentWindow = res.getWindow();
		// The window is sized and centered after create() and before show().
		currentWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currentWindow.setGravity(Gravity.CENTER);
		res.show();

	}
}
