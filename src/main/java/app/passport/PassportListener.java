/*
 * Callbacks through which the passport flow reports login, logout, profile, nickname and user
 * changes, dialog and navigation events, messages, API errors, session expiry and a required
 * policy.
 */
package app.passport;

import com.weltaren.icalciatori.fragments.login.panini_passport.beans.Error;
import com.weltaren.icalciatori.fragments.login.panini_passport.beans.UserBean;

public interface PassportListener {
    void onLoginSuccess(UserBean user);
    void onLogout();
    void onProfileLoaded(UserBean user);
    void onLoginRetry();
    /**
     * Sent by PassportUsernameHandler after the username was not set and the user's nickname was
     * cleared.
     */
    void onNicknameCleared(UserBean user);
    void onUserSaved(UserBean user);
    void onDismissDialog();
    void onUserUpdated(UserBean user);
    void onNavigateBack();
    void onErrorMessage(String error);
    void onShowMessage(String msg);
    void onApiError(Error error);
    void onSessionExpired();
    void onPolicyRequired();
}
