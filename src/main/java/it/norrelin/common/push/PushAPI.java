/*
 * Client for a push-notification backend that registers the device token, resets its badge count
 * and polls for "pull" notifications. register and resetBadge send JSON POSTs through
 * sendPostRequest, and readPullNotifications sends a GET. All three share one lazily created
 * static AsyncHttpClient and build URLs as "<host>/<language>/<action>". Each request carries "s",
 * the SHA-1 hex of the current UTC date joined with a fixed constant, which changes once per UTC
 * day. Pulled notifications are filtered against ids saved in the default SharedPreferences, then
 * localized and handed to a PullDelegate. Without a host, or for registration without a device
 * token, calls only log an error.
 */
package it.norrelin.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushAPI {

	private static final String TAG = "PushAPI";
	private static final String PULL_NOTIF_STORAGE_KEY = "_pullNotifications";
	/**
	 * Fixed text that commonToken appends to the date before hashing.
	 */
	private static final String COMMON_TOKEN_INPUT = "COMMON_TOKEN_INPUT_PLACEHOLDER";
	
	/**
	 * Called once, when register first accepts a non-null device token.
	 */
	public interface Delegate {
		void onDeviceTokenChanged(String newToken);
	}
	
	/**
	 * Receives the alert title and a non-empty list of already localized messages.
	 */
	public interface PullDelegate {
		void showPullNotifications(String alertTitle, ArrayList<String> messages);
	}
	
	/**
	 * Static, so all PushAPI instances share one client.
	 */
	private static AsyncHttpClient client = null;
	
	private final Context context;
	private String apiKey = null;
	private String language = "en";
	private String country = null;
	private String alertTitle = null;
	private String deviceToken = null;
	private Delegate delegate = null;
	private String host = null;
	/**
	 * Tags from the last register call that supplied them; they are resent on later registrations
	 * made without tags.
	 */
	private ArrayList<String> lastTags = null;
	/**
	 * Set while a pull is in flight so overlapping calls return at once. It is cleared in
	 * onSuccess and in each overridden onFailure.
	 */
	private boolean waitingForPull = false;

	public PushAPI(Context ctx) {
		this.context = ctx;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	
	public void setHost(String host) {
		Log.v(TAG, "host: " + host);
		this.host = host;
	}
	
	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAlertTitle() {
		return alertTitle;
	}

	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}
	
	protected String getRegistrationUrl() {
		// With host "H" and language "en" this gives "H/en/register_for_notification", so
		// setLanguage also changes the endpoints called.
		return String.format("%s/%s/register_for_notification", host, language);
	}

	protected String getBadgeUrl() {
		return String.format("%s/%s/register_badge", host, language);
	}

	protected String getPullUrl() {
		return String.format("%s/%s/get_notification_sent", host, language);
	}

	/**
	 * Registra le informazioni del device per le notifiche, associa il token
	 * sul server e inizializza il badge delle notifiche a 0 (zero)
	 * 
	 * @param token Token API fornito da Google
	 */
	
	public void register(String token) {
		register(token, null);
	}
	
	/**
	 * Only the first non-null token is kept. Later calls with another token reuse the stored one,
	 * and the delegate is not told again.
	 */
	public void register(String deviceToken, ArrayList<String> tags) {
		if (deviceToken != null && this.deviceToken == null) {
			this.deviceToken = deviceToken;
			if (this.delegate != null) {
				this.delegate.onDeviceTokenChanged(deviceToken);
			}
		}
		
		if (tags != null) {
			lastTags = tags;
		}
		
		if (this.deviceToken == null) {
			Log.e(TAG, "ERROR: no deviceToken on registerWithToken");
			return;
		}

        if (host == null) {
            Log.e(TAG, "ERROR: no hosts");
            return;
        }

        String s = commonToken(PushAPI.COMMON_TOKEN_INPUT);

        JSONObject data = new JSONObject();
        try {
            data.put("urban_app_key", this.apiKey);
            data.put("deviceToken", this.deviceToken);
            data.put("s", s);
            if (lastTags != null) {
            	data.put("tags", new JSONArray(lastTags));
			}
            
        } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e(TAG, "ERROR: json error setting params");
            return;
        }

        // The callback gets null unless the server answered "res":"ok", so the badge is reset only
        // after a confirmed registration.
        sendPostRequest(this.getRegistrationUrl(), data, new OnJSONObject() {

            @Override
            public void got(JSONObject resp) {
                if (resp != null) {
                    PushAPI.this.resetBadge();
                }
            }
        });
	}

	public void readPullNotifications(final PullDelegate handler) {
        if (host == null) {
            Log.e(TAG, "ERROR: no hosts");
            return;
        }

        if (waitingForPull) {
            return;
        } else {
            waitingForPull = true;
        }

        // Saved as lastStateDate on success, so the next pull starts from when this request was
        // sent, not when its reply arrived.
        final long nowDate = System.currentTimeMillis();
        final JSONObject stored = loadPullStorage();
        final HashSet<String> readSet = new HashSet<String>();
        JSONArray rl = stored.optJSONArray("readList");
        if (rl != null) {
            for (int i = 0; i < rl.length(); i++) {
                readSet.add(rl.optString(i));
            }
        }

        // Without a saved successful pull, the query starts at the current time.
        long startDate = nowDate;
        if (stored.has("lastStateAvailable") && stored.optBoolean("lastStateAvailable", false)) {
            if (stored.has("lastStateDate")) {
                startDate = stored.optLong("lastStateDate");
            }
        }

        RequestParams data = new RequestParams();
        // Milliseconds are sent as whole seconds, e.g. 1700000000123 becomes "1700000000".
        data.put("utc", String.format("%d", startDate / 1000));
        data.put("app_key", this.apiKey);
        data.put("fga_market", this.country);
        data.put("s", PushAPI.commonToken(PushAPI.COMMON_TOKEN_INPUT));
        Log.d(TAG, "PULL url: " + this.getPullUrl() + "?" + data.toString());

        if (client == null) {
            client = new AsyncHttpClient();
        }

        client.get(this.getPullUrl(), data, new JsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray feed) {
                // Skips ids already in readSet and adds new ones, which also drops duplicates
                // inside the same feed.
                ArrayList<JSONObject> filtered = new ArrayList<JSONObject>();
                for (int i = 0; i < feed.length(); i++) {
                    JSONObject notification = feed.optJSONObject(i);
                    String notId = notification.optString("id");
                    if (!readSet.contains(notId)) {
                        filtered.add(notification);
                        readSet.add(notId);
                    }
                }

                // The state is saved even when nothing new arrived, so lastStateDate advances on
                // every successful pull while readList only grows.
                try {
                    stored.put("lastStateDate", nowDate);
                    stored.put("lastStateAvailable", true);
                    stored.put("readList", new JSONArray(readSet));
                    savePulStorage(stored);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (filtered.size() > 0) {
                    PushAPI.this.showPullNotifications(filtered, handler);
                }
                waitingForPull = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                waitingForPull = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                waitingForPull = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                waitingForPull = false;
            }
        });
	}

    /**
     * Each notification uses its "desc" text, or its "push" text when no "desc_" value is found.
     * Entries with neither are dropped, and the handler is called only if a message remains.
     */
    private void showPullNotifications(ArrayList<JSONObject> notifications, PushAPI.PullDelegate handler) {
        ArrayList<String> messages = new ArrayList<String>();
        for (JSONObject entry : notifications) {
            String message = resolveMessage(entry, "desc");
            if (message == null) {
                message = resolveMessage(entry, "push");
            }

            if (message != null) {
                messages.add(message);
            }
        }

        if (messages.size() > 0 && handler != null) {
            handler.showPullNotifications(this.alertTitle, messages);
        }
    }

    /**
     * Looks for a non-empty "<field>_<lang>" value using the configured language, its part before
     * "-", then the device language and its part before "-". For example, language "pt-BR" on an
     * "it" device tries desc_pt-BR, desc_pt, desc_it, desc_it. Failing those, it takes any
     * non-empty key starting with "<field>_" in the object's key order, or returns null.
     */
    private String resolveMessage(JSONObject notification, String field) {
        String syslang = Locale.getDefault().getLanguage();
        String[] searchOrder = new String[] {
                this.language,
                this.language.split("\\-")[0],
                syslang,
                syslang.split("\\-")[0]
        };

        for (String lang :  searchOrder) {
            String key = String.format("%s_%s", field, lang);
            String s = notification.optString(key, null);
            if (s != null && s.length() > 0) {
                return s;
            }
        }

        for (Iterator<String> kit = notification.keys(); kit.hasNext(); ) {
            String key = kit.next();
            if (key.startsWith(String.format("%s_", field))) {
                String s = notification.optString(key, null);
                if (s != null && s.length() > 0) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Returns the saved state {lastStateDate, lastStateAvailable, readList}. It returns an empty
     * object when nothing is stored or when the stored text is not valid JSON.
     */
    private JSONObject loadPullStorage() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        JSONObject loaded;
        try {
             loaded = new JSONObject(settings.getString(PULL_NOTIF_STORAGE_KEY, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
            loaded = new JSONObject();
        }
        return loaded;
    }

    /**
     * A null storage is ignored; commit writes synchronously.
     */
    private void savePulStorage(JSONObject storage) {
        if (storage != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            settings.edit().putString(PULL_NOTIF_STORAGE_KEY, storage.toString()).commit();
        }
    }

	/**
	 * Same checks and fields as register plus "badge": 0; the reply is only logged.
	 */
	private void resetBadge() {
		if (deviceToken == null) {
			Log.e(TAG, "ERROR: no deviceToken on registerWithToken");
			return;
		}
		if (host == null) {
			Log.e(TAG,"ERROR: no hosts");
			return;
		}

		String s = commonToken(PushAPI.COMMON_TOKEN_INPUT);
		
		JSONObject data = new JSONObject();
		try {
			data.put("urban_app_key", apiKey);
			data.put("deviceToken", deviceToken);
			data.put("s", s);
			data.put("badge", 0);

		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e(TAG, "ERROR: json error setting params");
			return;
		}
		sendPostRequest(getBadgeUrl(), data, new OnJSONObject() {
			
			@Override
			public void got(JSONObject res) {
				Log.d(TAG, "everything is allright!");
			}
		});
	}
	
	private interface OnJSONObject {
		public void got(JSONObject res);
	}
	
	/**
	 * Posts data as a JSON body, or with no body when data is null or the entity cannot be built.
	 * The handler receives the response only when it contains "res":"ok". It receives null for any
	 * other success reply and for failures reported with a text body.
	 */
	private void sendPostRequest(final String url, JSONObject data,	final OnJSONObject handler) {
		StringEntity entity = null;
		if (data != null) {
			try {
				entity = new StringEntity(data.toString());
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		
		if (client == null) {
			client = new AsyncHttpClient();
		}
		
		client.post(context, url, entity, "application/json", new JsonHttpResponseHandler() {
		    
			@Override
		    public void onFinish() {
		        super.onFinish();
		    }
		    
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null && response.has("res") && response.optString("res").equals("ok")) {
					if (handler != null) {
						handler.got(response);
					}
				} else {
					if (handler != null) {
						handler.got(null);
					}
				}
	        }
			
			@Override
		    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (handler != null) {
					handler.got(null);
				}
		    }
		});
	}
	
	/**
	 * The date is formatted "ddMMyyyy" in UTC, so all devices compute the same value on the same
	 * UTC day whatever their own time zone.
	 */
	private static String commonToken(String input) {
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = df.format(d);
		return PushAPI.sha1Hash(date + input);
	}

	/**
	 * Returns 40 lowercase hex characters; "%02x" prints a negative byte as its unsigned value,
	 * e.g. -1 as "ff". Returns null if SHA-1 or UTF-8 is unavailable.
	 */
	private static String sha1Hash(String toHash) {
		String hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = toHash.getBytes("UTF-8");
			digest.update(bytes, 0, bytes.length);
			bytes = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return hash;
	}

}
