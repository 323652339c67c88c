/*
 * Custom dialog that shows one push notification with a title, message, image and two buttons. The
 * notification field must be set before the dialog is first shown. onCreate inflates the layout,
 * finds the views, registers this class as click listener for both buttons and then passes that
 * field to bindNotification. The Go button reports analytics events when an id exists, then opens
 * the notification's URL with an ACTION_VIEW intent; Cancel only dismisses.
 */
package app.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weltaren.collectors.R;
import com.weltaren.common.netcache.PaniniCDNImageView;

import app.analytics.AnalyticsTracker;
import it.norrelin.common.push.PaniniPushNotification;

public class PushNotificationDialog extends Dialog implements android.view.View.OnClickListener {

	public TextView titleView;
	public TextView messageView;
	public com.weltaren.common.netcache.PaniniCDNImageView imageView;
	public Button goButton;
    public Button cancelButton;
    /**
     * Read by onCreate for binding, and by onClick for the URL and the tracking id.
     */
    public PaniniPushNotification notification;
    /**
     * The context passed to the constructor, used to start the view intent from the Go button.
     */
    public Context context;
	public PushNotificationDialog(Context context) {
		super(context);
        this.context = context;
	}

	/**
	 * A null notification leaves the layout as inflated. An empty title or message hides its view.
	 * The Go button is shown only when there is a URL to open.
	 */
	public void bindNotification(PaniniPushNotification notification){
		if (notification != null) {
			if (!TextUtils.isEmpty(notification.getTitle())) {
				titleView.setText(notification.getTitle());
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(notification.getMessage())) {
				messageView.setText(notification.getMessage());
			} else {
				messageView.setVisibility(View.GONE);
			}
			
			goButton.setVisibility(TextUtils.isEmpty(notification.getUrlToCall()) ? View.GONE : View.VISIBLE);
			
			// Without a button title, Go keeps the text from the layout.
			if (!TextUtils.isEmpty(notification.getButtonTitle())) {
				goButton.setText(notification.getButtonTitle());
			}
			
			// A non-empty image URL is handed to the image view to load; otherwise the image view
			// is hidden.
			if (!TextUtils.isEmpty(notification.getImageUrl())) {
				imageView.setImageUrl(notification.getImageUrl());
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.push_dialog_btnCancel) {
			dismiss();
		} else if (v.getId() == R.id.push_dialog_btnGo) {
            // Both analytics events are sent only when a notification id exists; the URL is opened
            // either way.
            if(notification != null && notification.getNotificationId() != null){
                AnalyticsTracker.trackCustomEvent("notification", "call_to_action",
                        notification.getNotificationId(), 0L, "PushNotificationDialog");
                AnalyticsTracker.trackEvent("notification", "call_to_action", notification.getNotificationId());

            }
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getUrlToCall()));
            context.startActivity(intent);
            dismiss();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, because window features have to be requested before
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.push_notification_dialog);
	    
	    titleView = (TextView)findViewById(R.id.push_dialog_title);
	    messageView = (TextView)findViewById(R.id.push_dialog_message);
	    imageView = (com.weltaren.common.netcache.PaniniCDNImageView)findViewById(R.id.push_dialog_image);
	    goButton = (Button)findViewById(R.id.push_dialog_btnGo);
	    cancelButton = (Button)findViewById(R.id.push_dialog_btnCancel);
	    
	    goButton.setOnClickListener(this);
	    cancelButton.setOnClickListener(this);

		// Binding happens only here, once per creation. Changing notification later does not
		// refresh the views unless bindNotification is called again.
		bindNotification(notification);
	};
}
