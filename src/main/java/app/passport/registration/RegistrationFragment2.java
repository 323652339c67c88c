/*
 * Drives the account registration form. createContentView translates the labels and restores a
 * draft RegistrationInfoBean, first from the instance bundle and then from loadSavedObject, and
 * fills the fields from it. It also builds the nationality spinner from the shared country list
 * and requests the consent labels. While the user edits, the radio, spinner and setBirthDate paths
 * write each choice into the same registrationInfo field, which onSaveInstanceState keeps across
 * recreation. When a response arrives, a clean success drops the stored draft and moves to
 * RegistrationRecapFragment with the request bean, and every response passes through showErrors to
 * set or clear the per-field error labels.
 */
package app.passport.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltaren.collectors.BaseFragmentActivity;
import com.weltaren.collectors.R;
import com.weltaren.collectors.utils.ConsentSectionText;
import com.weltaren.collectors.utils.SeacPolicyText;
import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationInfoBean;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.RegistrationResponseBean;

import app.analytics.AppHelper;
import app.country.Countries;
import app.i18n.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class RegistrationFragment2 extends RegistrationFragment implements AdapterView.OnItemSelectedListener,RadioGroup.OnCheckedChangeListener, SeacPolicyText.PolicyLinkListener, ConsentSectionText.OnLinkClickListener {
	public static final int DEFAULT_POSITION = 0;

	/**
	 * Draft of everything entered so far. Most callbacks create it on demand when it is null, and
	 * createContentView leaves it non-null whenever a view was found.
	 */
	public RegistrationInfoBean registrationInfo;
	public EditText dateOfBirthField;
	public ImageView birthDateButton = null;

	/**
	 * Guard read by showDatePicker so that repeated taps open at most one dialog; it is set to
	 * true once a dialog is shown.
	 */
	public boolean datePickerShown = false;

	/**
	 * Country array taken from Countries. Spinner position i matches index i of this array, which
	 * onItemSelected relies on.
	 */
	public m.a.a countries;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View contentView = inflater.inflate(R.layout.fragment_panini_passport_registration, container, true);
		
		// Lookup order for the draft: the instance bundle first, then the copy from
		// loadSavedObject, used only when the bundle gave nothing.
		if(savedInstanceState != null) {
	    	if(savedInstanceState.containsKey("REGISTRATION_INFO")) {
	    		registrationInfo = (RegistrationInfoBean) savedInstanceState.getSerializable("REGISTRATION_INFO");
	    	}
		}
		if(registrationInfo == null){
			// fall back to the saved RegistrationInfoBean
			registrationInfo = (RegistrationInfoBean) loadSavedObject("REGISTRATION_INFO", RegistrationInfoBean.class);
		}

		// With a non-null container and attachToRoot true, inflate returns the container itself,
		// so the lookups below search that parent; getView() is only a fallback when inflation
		// returned null.
		View fragmentView;
		if(contentView == null) 
			fragmentView = getView();
		else
			fragmentView = contentView;

		if(fragmentView != null) {

			TextView headerTV = (TextView) fragmentView.findViewById(R.id.register_header);
			headerTV.setText(LanguageManager.getInstance().translate("passport.register.textview.title.label").replace("/*APP_NAME*/", getResources().getString(com.unity3d.player.R.string.app_name)));

			EditText editText;

			// Each hint set in the layout acts as a translation key: the raw hint text is passed
			// to translate, and the result replaces it.
			editText = (EditText) fragmentView.findViewById(R.id.email);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));
			// usernameField and passwordField keep their references so that the restore step below
			// can reuse them without another lookup.
			EditText usernameField = editText = (EditText) fragmentView.findViewById(R.id.username);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));
			EditText passwordField = editText = (EditText) fragmentView.findViewById(R.id.password);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));
			editText = (EditText) fragmentView.findViewById(R.id.password_repeat);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));
			editText = (EditText) fragmentView.findViewById(R.id.name);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));
			editText = (EditText) fragmentView.findViewById(R.id.surname);
			editText.setHint(LanguageManager.getInstance().translate(editText.getHint().toString()));

			RadioGroup radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radio_sex);
			radioGroup.setOnCheckedChangeListener(this);

			// Both the date text field and the calendar icon get click listeners that receive this
			// fragment.
			dateOfBirthField = (EditText) fragmentView.findViewById(R.id.date_of_birth_placeholder);
			dateOfBirthField.setOnClickListener(new ActionClickListener(this));
			birthDateButton = (ImageView) fragmentView.findViewById(R.id.button_birth_date);
			birthDateButton.setOnClickListener(new RetryClickListener(this));

			// spinners
			Spinner spinner;
			
			spinner = (Spinner)fragmentView.findViewById(R.id.nationality_spinner);

			// The gender group and both consent groups share onCheckedChanged, which tells them
			// apart by group id.
			RadioGroup communicationConsentRadio = (RadioGroup) fragmentView.findViewById(R.id.consent_comm_radio);
			communicationConsentRadio.setOnCheckedChangeListener(this);
			RadioGroup profilingConsentRadio = (RadioGroup) fragmentView.findViewById(R.id.consent_profiling_radio);
			profilingConsentRadio.setOnCheckedChangeListener(this);

			// The policy text and both consent sections report link taps to onLinkClick.
			SeacPolicyText policyText = (SeacPolicyText) fragmentView.findViewById(R.id.terms_and_conditions);
			policyText.setOnLinkClickListener(this);

			ConsentSectionText communicationSection = (ConsentSectionText) fragmentView.findViewById(R.id.consent_comm_section);
			communicationSection.setOnLinkClickListener(this);

			ConsentSectionText profilingSection = (ConsentSectionText) fragmentView.findViewById(R.id.consent_profiling_section);
			profilingSection.setOnLinkClickListener(this);

			countries = Countries.getInstance().countries;
			// selectedPosition stays 0, the first country, unless an entry matches the stored
			// selection.
			int position=0, selectedPosition =0;
			if( countries != null && countries.length()>0) {
				List<String> list = new ArrayList();
				// Names are added in array order, so adapter position i is countries index i.
				for(int i=0;i<countries.length();i++){
					try {
						m.a.c_2 countryInfo = countries.getJSONObject(i);
						list.add(countryInfo.t("name"));
						String cca3 = countryInfo.t("cca3");
						String cca2 = countryInfo.t("cca2");
                        // Compares the stored selected country with cca2, ignoring case. On a
                        // match the position is remembered and the draft takes that entry's cca3
                        // code; if several entries match, the last one wins. Any exception here,
                        // such as a NullPointerException when no country is selected, is printed
                        // and skipped, leaving position 0.
                        try {
                            if (Countries.getInstance().selectedCountry.toLowerCase().equals(cca2.toLowerCase())) {
								selectedPosition = i;
								if(registrationInfo == null){
									registrationInfo = new RegistrationInfoBean();
								}
								registrationInfo.nationalityISOcod3 = countryInfo.t("cca3");
							}
                        } catch (Exception e2) { e2.printStackTrace(); }
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The same cell layout is used for the closed spinner and for its drop-down rows.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
						R.layout.panini_checkable_cell, list);
				// Drop down layout style
				dataAdapter.setDropDownViewResource(R.layout.panini_checkable_cell);
				spinner.setAdapter(dataAdapter);
				// The listener is attached before setSelection below, so selection changes are
				// delivered to onItemSelected.
				spinner.setOnItemSelectedListener(this);
			}

			position = selectedPosition;

			spinner.setSelection(position);

			// Refills the form from the draft. A birth year of 0 makes setBirthDate leave the date
			// field empty.
			if(registrationInfo != null) {
				int birthYear = registrationInfo.getYearBirth();
				int birthMonth = registrationInfo.getMonthBirth();
				
				setBirthDate(registrationInfo.getDayBirth(), birthMonth, birthYear);

                editText = (EditText) fragmentView.findViewById(R.id.email);
                editText.setText(registrationInfo.email);

					editText = usernameField;
					editText.setText(registrationInfo.username);
					
					editText = passwordField;
					editText.setText(registrationInfo.password);
					
					editText = (EditText) fragmentView.findViewById(R.id.password_repeat);
					editText.setText(registrationInfo.confirmpassword);
					
					editText = (EditText) fragmentView.findViewById(R.id.name);
					editText.setText(registrationInfo.firstname);
					
					editText = (EditText) fragmentView.findViewById(R.id.surname);
					editText.setText(registrationInfo.secondname);

					// The listeners are already attached, so these check calls may run
					// onCheckedChanged, which writes the same gender and consent values back into
					// the draft.
					if(registrationInfo.isMale())
						radioGroup.check(R.id.radio_male);
					else if(registrationInfo.isFemale())
						radioGroup.check(R.id.radio_female);
					else
						radioGroup.check(R.id.radio_sex);

                    // For both consent groups, only a stored true consent checks accept; every
                    // other case checks decline.
                    if(registrationInfo.getCommunicationConsent()){
                        communicationConsentRadio.check(R.id.consent_comm_accept);
                    } else if(registrationInfo.isFemale()){
                        communicationConsentRadio.check(R.id.consent_comm_decline);
                    } else {
                        communicationConsentRadio.check(R.id.consent_comm_decline);
                    }
                    if(registrationInfo.getProfilingConsent()){
                        profilingConsentRadio.check(R.id.consent_profiling_accept);
                    } else if(registrationInfo.isFemale()){
                        profilingConsentRadio.check(R.id.consent_profiling_decline);
                    } else {
                        profilingConsentRadio.check(R.id.consent_profiling_decline);
                    }

			}
			
			// From here on registrationInfo is non-null for the callbacks.
			if(registrationInfo == null) {
				registrationInfo = new RegistrationInfoBean();
			}
			
			// A null response makes showErrors clear every error label.
			showErrors(fragmentView, null);
			
			View button = fragmentView.findViewById(R.id.register);
			if(button != null) {
				button.setOnClickListener(new SubmitRegistrationClickListener(this));
			}

			// The loader is made visible and is passed, together with both consent label views, to
			// the callback given to fetchLabels.
			View loader = fragmentView.findViewById(R.id.registration_net_loader);
			if(loader != null){
				loader.setVisibility(View.VISIBLE);
			}

			TextView communicationConsentLabelTV = (TextView) fragmentView.findViewById(R.id.consent_comm_description);
			TextView profilingConsentLabelTV = (TextView) fragmentView.findViewById(R.id.consent_profiling_description);
			PaniniPassport panini = PaniniPassport.getInstance(this.getContext());
			panini.fetchLabels(new ConsentLoadCallback(this, loader, communicationConsentLabelTV, profilingConsentLabelTV));
		}
		
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	@Override
	public void handleRegistrationResponse(RegistrationResponseBean responseBean, RegistrationInfoBean requestBean) {
		
		super.handleRegistrationResponse(responseBean, requestBean);
		
		// A response counts as success only when success is positive and neither the field errors
		// nor the generic error is set; any other response keeps the user on this form.
		if(responseBean.success > 0 && responseBean.errors == null && responseBean.error == null) {
			
			popBackStackTo("REGISTRATION_FRAGMENT");
			
			// Deletes the stored draft from the preferences file named after RegistrationFragment,
			// so the next registration starts empty. commit writes synchronously, and any failure,
			// such as a null activity, is ignored.
			try {
		        SharedPreferences sharedPref = getActivity().getSharedPreferences(RegistrationFragment.class.getSimpleName(), Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sharedPref.edit();
		        editor.remove("REGISTRATION_INFO");
		        editor.commit();
			}
			catch(Exception e) {}

			// The recap receives the request bean under REGISTRATION_INFO, which its onCreate
			// reads back from the arguments.
			RegistrationRecapFragment f = new RegistrationRecapFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("REGISTRATION_INFO", requestBean);
			f.setArguments(bundle);
			
			showFragment("REGISTRATION_RECAP_FRAGMENT", f);
		}
		
		// Runs for every response. On success both error parts are null, so every label is
		// cleared.
		showErrors(getView(), responseBean);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// pos is also an index into countries because the spinner list was built in array order. A
		// JSONException is only printed, and the previous nationality is kept.
		if(countries != null) {
			try {
				m.a.c_2 countryInfo = countries.getJSONObject(pos);
				if(registrationInfo == null) {
					registrationInfo = new RegistrationInfoBean();
				}
				registrationInfo.nationalityISOcod3 = countryInfo.t("cca3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Having no selection clears the nationality code.
		if(registrationInfo == null) {
			registrationInfo = new RegistrationInfoBean();
		}
		registrationInfo.nationalityISOcod3 = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
			baseActivity.moduleAvailable = BaseFragmentActivity.MODULE_AVAILABLE.REGISTRATION;
			baseActivity.applyModuleAvailability(BaseFragmentActivity.MODULE_AVAILABLE.REGISTRATION);
		}
	}
	
	/**
	 * Static helper that opens the month-year dialog only while datePickerShown is false.
	 */
	public static void showDatePicker(RegistrationFragment2 context) {

		if(!context.datePickerShown) {
			Calendar c = Calendar.getInstance();
			// Parses the field text back into a month and year. setBirthDate writes month+1, so
			// month 2 of 1990 shows as 3-1990, which MM-yyyy parses back to Calendar.MONTH 2. If
			// parsing fails, as on an empty field, the calendar keeps the current date.
			Editable s = context.dateOfBirthField.getText();
			SimpleDateFormat parseFormat = new SimpleDateFormat("MM-yyyy");
			try{
				c.setTime(parseFormat.parse(s.toString()));
			}
			catch(ParseException e){
				e.printStackTrace();
			}
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);

			d.k.a.c_2.a datepickDialog  = new d.k.a.c_2.a(context.getActivity(), new PageChangeListener(context), year, month);
			datepickDialog.g = Calendar.getInstance().get(Calendar.YEAR);
			datepickDialog.h = "";
			datepickDialog.a().show();
			// Set only after show. Later calls do nothing until datePickerShown is set back to
			// false.
			context.datePickerShown = true;
		}
	}

	/**
	 * Blanks the generic label and every per-field error label. Each of these views must exist in
	 * the layout, since setText is called on every lookup without a check.
	 */
	public final void clearErrors(View fragmentView) {
		((TextView)fragmentView.findViewById(R.id.generic_error)).setText("");
		
		((TextView)fragmentView.findViewById(R.id.email_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.username_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.password_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.password_repeat_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.name_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.surname_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.birthdate_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.gender_error)).setText("");
		((TextView)fragmentView.findViewById(R.id.town_error)).setText("");
	}

	/**
	 * month is zero-based as in Calendar and is shown one higher, so (1, 0, 2001) displays 1-2001.
	 * A year of 0 means no date: only the text is cleared, and the draft keeps its previous
	 * values.
	 */
	public final void setBirthDate(int day, int month, int year) {//day, month, year
		if(year == 0)
			dateOfBirthField.setText("");
		else {
			dateOfBirthField.setText((month+1)+"-"+(year));
			if(registrationInfo == null)
				registrationInfo = new RegistrationInfoBean();
			registrationInfo.yearBirth = year;
			registrationInfo.monthBirth = month;
			registrationInfo.dayBirth = day;
			registrationInfo.getBirthdate();
		}
	}
	
	/**
	 * A null view falls back to getView(), and with no view at all nothing happens. A null
	 * response clears every label.
	 */
	public final void showErrors(View fragmentView, RegistrationResponseBean responseBean) {
		
		if(fragmentView == null)
			fragmentView = getView();
		
		if(fragmentView != null) {
		
			if(responseBean != null) {
				// Each field with an error gets its messages and scrolls to its label. Later
				// smoothScrollTo calls replace earlier ones, so email and birthday errors together
				// end at the birthday label. Labels of fields without an error keep their earlier
				// text.
				if(responseBean.errors != null) {
					ScrollView scroll =  (ScrollView)fragmentView.findViewById(R.id.scrolldata);

					TextView tv = null;
					if(responseBean.errors.email != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.email_error));
						tv.setText(responseBean.errors.email.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.username != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.username_error));
						tv.setText(responseBean.errors.username.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.password != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.password_error));
						tv.setText(responseBean.errors.password.getAllMessages());
						((TextView)fragmentView.findViewById(R.id.password_repeat_error)).setText(responseBean.errors.password.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					// Password and confirmation errors both fill the two password labels; when
					// both are present, the confirmation messages, written later, remain.
					if(responseBean.errors.confirmpassword != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.password_error));
						tv.setText(responseBean.errors.confirmpassword.getAllMessages());
						((TextView)fragmentView.findViewById(R.id.password_repeat_error)).setText(responseBean.errors.confirmpassword.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.firstname != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.name_error));
						tv.setText(responseBean.errors.firstname.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.secondname != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.surname_error));
						tv.setText(responseBean.errors.secondname.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.birthday != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.birthdate_error));
						tv.setText(responseBean.errors.birthday.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.gender != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.gender_error));
						tv.setText(responseBean.errors.gender.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					// The language, country and privacy errors share town_error, so privacy,
					// checked last, overwrites the others.
					if(responseBean.errors.language != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.town_error));
						tv.setText(responseBean.errors.language.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.country != null) {
						tv =  ((TextView)fragmentView.findViewById(R.id.town_error));
						tv.setText(responseBean.errors.country.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
					if(responseBean.errors.privacy != null){
						tv =  ((TextView)fragmentView.findViewById(R.id.town_error));
						tv.setText(responseBean.errors.privacy.getAllMessages());
						scroll.smoothScrollTo(0, (int) tv.getY());
					}
				} else {
					// With no field errors at all, every label is cleared.
					clearErrors(fragmentView);
				}
				
				// A generic message goes both to its label and to showGenericError; without one,
				// the label is blanked.
				if(responseBean.error != null) {
					((TextView)fragmentView.findViewById(R.id.generic_error)).setText(responseBean.error.getErrorMessage());
					((RegistrationFragment) this).showGenericError(responseBean.error.getErrorMessage());
				}
				else {
					((TextView)fragmentView.findViewById(R.id.generic_error)).setText("");
				}
				
				if(responseBean.success > 0) {
					com.google.gson.Gson parser = new com.google.gson.Gson();
					parser.toJson(responseBean);
				}
			} else {
				clearErrors(fragmentView);
			}
		}
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		// The draft is stored under REGISTRATION_INFO, the key createContentView reads first on
		// recreation.
		savedInstanceState.putSerializable("REGISTRATION_INFO", registrationInfo);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatches by group id. A checkedId that matches no button, such as -1 after clearCheck,
		// leaves the draft unchanged.
		switch(group.getId()){
			case R.id.radio_sex:
				if(registrationInfo == null) {
					registrationInfo = new RegistrationInfoBean();
				}
				switch(checkedId){
					case R.id.radio_male:
						registrationInfo.gender = RegistrationInfoBean.Sex.M;
						break;
					case R.id.radio_female:
						registrationInfo.gender = RegistrationInfoBean.Sex.F;
						break;
				}
				break;
			case R.id.consent_comm_radio:
				if(registrationInfo == null){
					registrationInfo = new RegistrationInfoBean();
				}
				switch(checkedId){
					case R.id.consent_comm_accept:
						registrationInfo.setCommunicationConsent(true);
						break;
					case R.id.consent_comm_decline:
						registrationInfo.setCommunicationConsent(false);
						break;
				}
				break;
			case R.id.consent_profiling_radio:
				if(registrationInfo == null){
					registrationInfo = new RegistrationInfoBean();
				}
				switch(checkedId){
					case R.id.consent_profiling_accept:
						registrationInfo.setProfilingConsent(true);
						break;
					case R.id.consent_profiling_decline:
						registrationInfo.setProfilingConsent(false);
						break;
				}
				break;
		}
	}

	@Override
	public void onLinkClick(String url) {
		// Links tapped in the policy and consent texts are opened through AppHelper using the
		// current activity.
		AppHelper.openUrl(getActivity(), url);
	}
}
