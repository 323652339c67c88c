/*
 * Message handler that turns message codes into passport actions: -2 shows the error string
 * carried in msg.obj, -1 forwards a dismiss-dialog event to the listener and 21 a login-retry
 * event. Any other code is ignored, and nothing is done while passport is null.
 */
package app.passport;

import android.os.Handler;
import android.os.Message;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

public class PassportHandler extends Handler {

    /**
     * Declared as PassportTag but cast to PaniniPassport on every message, so anything stored here
     * must be a PaniniPassport.
     */
    public PassportTag passport;

    /**
     * The no-argument Handler constructor binds to the calling thread's looper, so this must be
     * created on a thread that has one.
     */
    public PassportHandler(PaniniPassport passport) {
        this.passport = passport;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if(passport != null)
            switch (msg.what) {
                case -2:
                    String error = (String)msg.obj;
                    ((PaniniPassport)passport).showError(error);
                    break;

                case -1:
                    if(((PaniniPassport)passport).listener != null)
                        ((PaniniPassport)passport).listener.onDismissDialog();
                    break;

                case 21:
                    if (((PaniniPassport) passport).listener != null)
                        ((PaniniPassport) passport).listener.onLoginRetry();
                    break;
            }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed send is logged and reported as queued, so callers cannot tell the message
            // was dropped.
            return true;
        }
    }
}
