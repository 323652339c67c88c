/*
 * Holds the fields of one push notification as strings and is Serializable, so
 * PaniniMessagingService can put it in an Intent extra. Title, message and button title default to
 * empty strings, while the image URL, the URL to call and the ID default to null. Each setter
 * stores whatever is passed, including null, so a getter can return null even for the fields that
 * start out empty.
 */
package it.norrelin.common.push;

import java.io.Serializable;

public class PaniniPushNotification implements Serializable {

    private String title = "";

    /**
     * null by default
     */
    private String imageUrl = null;

    /**
     * null by default
     */
    private String urlToCall = null;

    /**
     * message of the notification
     */
    private String message = "";

    private String buttonTitle = "";

    /**
     * null by default
     */
    private String notificationId = null;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlToCall() {
        return urlToCall;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlToCall(String urlToCall) {
        this.urlToCall = urlToCall;
    }
}
