/*
 * Logs a user in against a remote authenticator on a background task, then routes the app.
 * startLogin runs LoginTask: onPreExecute cancels at once when there is no network, and otherwise
 * shows a non-cancelable progress dialog. doInBackground calls performLogin, which maps the
 * server's status code to a LoginException message or, on status 0, stores credentials, privilege
 * flags and token in AppPreferences. onPostExecute then opens MainActivity when the stored
 * privilege flags allow the saved mode; otherwise it clears the mode and opens
 * ModeSelectorActivity. isLoggedIn and hasActiveAccount read the same stored preferences, and each
 * PreferenceException caught here sends the user to LoginActivity.
 */
package net.seltara.smartsuite.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.MainActivity;
import net.seltara.smartsuite.activities.ModeSelectorActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.DocumentInfo;
import net.seltara.smartsuite.input.HazardFlags;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.remote.Authenticator;
import net.seltara.smartsuite.response.AppPreferences;
import net.seltara.smartsuite.response.NetworkHelper;

public class LoginManager {

    /**
     * True only when both a username and a token are stored; on a PreferenceException it opens
     * LoginActivity and returns false.
     */
    public static boolean isLoggedIn(Context context) {
        boolean isLoggedIn = false;
        try {
            isLoggedIn = AppPreferences.getUsername(context) != null && AppPreferences.getToken(context) != null;
        } catch (PreferenceException e) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return isLoggedIn;
    }

    /**
     * Returns at once; the outcome shows up later as navigation or an error dialog, not as a
     * return value. isFreeUser is kept as the task's offlineMode.
     */
    public static void startLogin(Context context, String domain, String username, String password, boolean rememberMe, boolean isFreeUser) {
        LoginTask loginTask = new LoginTask(context, domain, username, password, rememberMe, isFreeUser);
        loginTask.execute();
    }

    /**
     * Reports whether the stored privilege flags hold any flag at all; on a PreferenceException it
     * returns false and opens LoginActivity.
     */
    public static boolean hasActiveAccount(Context context) {
        boolean result = false;
        try {
            result = AppPreferences.getAdditionalToken(context).hasAnyFlag();
        } catch (PreferenceException e) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return result;
    }

    /**
     * Unchecked, so performLogin can abort from any depth; its message is the localized text shown
     * to the user in the alert.
     */
    public static class LoginException extends RuntimeException {
        public LoginException(String msg) {
            super(msg);
        }
    }

    public static class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String domain;
        private final String username;
        private final Context context;
        private final String password;
        private final boolean rememberMe;
        /**
         * Holds the isFreeUser argument; it sets the stored free-user flag and, after an account
         * change, decides whether database triggers are created or reset.
         */
        private final boolean offlineMode;
        /**
         * Created only when the network check passes. Whichever of the failure path, onPostExecute
         * or onCancelled dismisses it first also sets it to null, so the others skip it.
         */
        private ProgressDialog progressDialog;

        public LoginTask(Context context, String domain, String username, String password, boolean rememberMe, boolean isFreeUser) {
            this.domain = domain;
            this.context = context;
            this.username = username;
            this.password = password;
            this.rememberMe = rememberMe;
            this.offlineMode = isFreeUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here means onPostExecute's isCancelled check blocks any navigation, and
            // no dialog exists yet for onCancelled to dismiss.
            if (!NetworkHelper.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();
                this.cancel(true);
            } else {
                progressDialog = ProgressDialog.show(context, null, context.getString(R.string.authentication), true, false);
            }
        }

        /**
         * On a LoginException it clears the stored password, cancels the task so no navigation
         * follows, dismisses the progress dialog and, for an Activity context, shows the exception
         * message in an alert. Both paths return false; onPostExecute never reads that value, and
         * a success shows only as the task not being cancelled.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                performLogin();
            } catch (LoginException ex) {
                AppPreferences.setPassword(context, null);
                ex.printStackTrace();
                cancel(true);
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception ignored) {
                    }
                }
                // Dialogs must be built on the UI thread, so the alert is posted through
                // runOnUiThread; with a non-Activity context the error is only printed.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(context).setMessage(ex.getMessage()).
                                    setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    });
                }
                cancel(true);
            }
            return false;
        }

        /**
         * Proceeds only when doInBackground finished without cancelling, that is, after
         * performLogin stored the session. If a mode is saved and the new privilege flags allow
         * it, MainActivity opens with CLEAR_TOP. Otherwise the mode is set to null so the selector
         * starts fresh. The dialog is dismissed after navigation starts.
         */
        @Override
        protected void onPostExecute(Boolean sucess) {
            try {
                if (!isCancelled() && context != null) {
                    if (AppPreferences.getMode(context) != null && AppPreferences.getAdditionalToken(context).hasFlagFor(AppPreferences.getMode(context))) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        AppPreferences.setMode(context, (AppMode) null);
                        Intent intent = new Intent(context, ModeSelectorActivity.class);
                        context.startActivity(intent);
                    }
                }
            } catch (PreferenceException e) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            super.onPostExecute(sucess);
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Covers both the no-network cancel and the login-failure cancel; the null check skips a
         * dialog the failure path has already dismissed.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Throws a LoginException with a localized message for each failed outcome. Only status 0,
         * at least one privilege flag and a non-null token lead to the session being written.
         */
        private void performLogin() throws LoginException {
            DocumentInfo result = Authenticator.authenticate(context, domain, username, password);
            // A missing result and a missing error code both count as a malformed response.
            if (result == null || result.errorCode == null) {
                throw new LoginException(context.getString(R.string.response_error));
            } else {
                // errorCode must hold a decimal integer. 3 and -20300 to -20304 map to fixed
                // messages, 1 is checked for an expired password, and any other non-zero code
                // shows the server's message when one is present.
                int status = Integer.parseInt(result.errorCode);
                if (status == 3) {
                    throw new LoginException(context.getString(R.string.incorrect_username_or_password));
                } else if (status == -20300) {
                    throw new LoginException(context.getString(R.string.no_such_user));
                } else if (status == -20301) {
                    throw new LoginException(context.getString(R.string.user_is_locked));
                } else if (status == -20302) {
                    throw new LoginException(context.getString(R.string.authentication_error));
                } else if (status == -20303) {
                    throw new LoginException(context.getString(R.string.password_is_expired));
                } else if (status == -20304) {
                    throw new LoginException(context.getString(R.string.no_ss_permission));
                } else if (status == 1) {
                    // For status 1, errorMessageCode must be non-null; any value other than
                    // expiredPassword appends the server's errorMessage to the generic prefix.
                    if (result.errorMessageCode.equals("expiredPassword")) {
                        throw new LoginException(context.getString(R.string.password_is_expired));
                    } else {
                        throw new LoginException(context.getString(R.string.server_error) + result.errorMessage);
                    }
                } else if (status != 0) {
                    if (result.errorMessage != null) {
                        throw new LoginException(context.getString(R.string.server_error) + result.errorMessage);
                    } else {
                        throw new LoginException(context.getString(R.string.server_error));
                    }
                } else {
                    // The previous user and domain are read before anything is written, so a
                    // change of account can be detected below.
                    String oldUsername = AppPreferences.getUsername(context);
                    String oldDomain = AppPreferences.getDomainName(context);
                    AppPreferences.setSavePass(context, rememberMe);
                    // Privileges come from the server's systemPrivileges; an account with none is
                    // refused even though its password was accepted.
                    HazardFlags flags = new HazardFlags(result.systemPrivileges);
                    if (!flags.hasAnyFlag()) {
                        throw new LoginException(context.getString(R.string.no_ss_permission));
                    } else {
                        if (result.token != null) {
                            try {
                                // A different or missing stored username, or a different domain
                                // for the same name, wipes all stored preferences before the new
                                // identity is saved. For example, the same name under another
                                // domain still clears everything.
                                if ((oldUsername == null || !oldUsername.equals(result.name)) || !oldDomain.equals(result.domain)) {
                                    AppPreferences.clearAll(context);
                                    AppPreferences.setUsername(context, result.name, result.domainId);
                                    AppPreferences.setDomainName(context, result.domain);
                                    AppPreferences.setSavePass(context, rememberMe);
                                    // after change username - reset on or off the triggers
                                    if (offlineMode)
                                        ChemDatabase.getInstance(context).createTriggers();
                                    else ChemDatabase.getInstance(context).resetTriggers();
                                }
                                // These writes happen on every successful login, whether or not
                                // the account changed; the token is written last, and isLoggedIn
                                // needs it together with the username.
                                AppPreferences.setPassword(context, password);
                                AppPreferences.setFreeUser(context, offlineMode);
                                AppPreferences.setAdditionalToken(context, flags.getFlags());
                                AppPreferences.setToken(context, result.token, result.tokenExpiry);
                            } catch (PreferenceException e) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        } else {
                            throw new LoginException(context.getString(R.string.cookie_server_error));
                        }
                    }
                }
            }
        }
    }
}
