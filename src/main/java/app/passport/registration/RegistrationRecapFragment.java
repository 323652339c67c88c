/*
 * Shows the registration confirmation: the registered e-mail, a translated header with the app
 * name inserted, and an OK button that finishes the hosting activity. onCreate takes the bean
 * passed in the arguments. createContentView replaces it with the instance-bundle copy when one
 * exists and falls back to loadSavedObject only when the bean is still null. onSaveInstanceState
 * writes the current bean back under the same key.
 */
package app.passport.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationInfoBean;

import app.i18n.LanguageManager;

public class RegistrationRecapFragment extends RegistrationFragment implements View.OnClickListener {

	/**
	 * Must be non-null by the time the view is filled, because its email is read without a check.
	 */
	public RegistrationInfoBean registrationInfo;

	@Override
	public void onClick(View view) {
		
		// Only the OK button is handled, and it finishes the whole activity rather than popping
		// this fragment.
		if(view.getId() == R.id.ok) {
			getActivity().finish();
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View contentView = inflater.inflate(R.layout.fragment_panini_passport_registration_recap, container, true);

		if(savedInstanceState != null) {
	    	if(savedInstanceState.containsKey("REGISTRATION_INFO")) {
	    		registrationInfo = (RegistrationInfoBean) savedInstanceState.getSerializable("REGISTRATION_INFO");
	    	}
		}
		if(registrationInfo == null) {
			registrationInfo = (RegistrationInfoBean) loadSavedObject("REGISTRATION_INFO", RegistrationInfoBean.class);
		}

		View view;
		if(contentView == null) 	{ view = getView(); }
		else 						{ view = contentView; }

		if(view != null) {

			RegistrationInfoBean info = registrationInfo;
			
			((TextView)view.findViewById(R.id.registered_email)).setText(info.email);
			((Button)view.findViewById(R.id.ok)).setOnClickListener(this);
			((TextView)view.findViewById(R.id.registered_header)).setText(LanguageManager.getInstance().translate("passport.register.textview.confirmation.label").replace("/*APP_NAME*/", getResources().getString(com.unity3d.player.R.string.app_name)));
		}

		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null) {
			registrationInfo = (RegistrationInfoBean) getArguments().getSerializable("REGISTRATION_INFO");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
			// Marks the host activity as showing the completed-registration module.
			baseActivity.moduleAvailable = BaseFragmentActivity.MODULE_AVAILABLE.REGISTRATION_COMPLETE;
			baseActivity.applyModuleAvailability(BaseFragmentActivity.MODULE_AVAILABLE.REGISTRATION_COMPLETE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("REGISTRATION_INFO", registrationInfo);
		super.onSaveInstanceState(savedInstanceState);
	}
}
