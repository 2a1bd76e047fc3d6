/*
 * Runs a two-way data sync as an Android service. A status field moves from Prepare to Syncing
 * when onStartCommand or startSynchronization launches SyncTask, and later to Complete, NotRequred
 * or Canceled; a start command in one of those end states stops the service. Bound clients reach
 * the service through LocalBinder to read status and progress or to cancel. SyncTask uploads at
 * most one pending local history table, asks SyncClient whether the server has a newer version,
 * downloads and imports each section in ScreenNames, then saves the new version and the sync date.
 * Progress goes both to an ongoing foreground notification and to an ordered broadcast carrying a
 * percentage and a status text.
 */
package net.seltara.smartsuite.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.util.Date;

import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.LoginActivity;
import net.seltara.smartsuite.activities.SynchronizeActivity;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.database.ScreenNames;
import net.seltara.smartsuite.exceptions.LocalizedException;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.rating.SyncStatus;
import net.seltara.smartsuite.remote.SyncClient;
import net.seltara.smartsuite.response.AppPreferences;

public class SynchronizationManager extends Service {

    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private SyncStatus status;
    /**
     * Last percentage published by SyncTask, from 0 to 100; bound clients read it through
     * getProgress.
     */
    private int progress = 0;
    private SyncTask syncTask;

    /**
     * Alias of this service, passed as the Context in SyncTask's calls to SyncClient and
     * AppPreferences.
     */
    Context context = this;
    private final IBinder binder = new LocalBinder();

    /**
     * Each new instance starts in Prepare, and status never returns to it, so one instance
     * performs at most one sync.
     */
    public SynchronizationManager() {
        AppLog.debug("SynchronizationService", "SynchronizationService()");
        status = SyncStatus.Prepare;
    }

    public IBinder onBind(Intent intent) {
        AppLog.debug("SynchronizationService", "onBind()");
        return binder;
    }

    /**
     * Only Prepare starts work. A Syncing service ignores repeated starts, and a finished or
     * canceled one stops itself. START_STICKY asks the system to recreate a killed service, and
     * the new instance starts again in Prepare.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("SynchronizationService", "onStartCommand(): " + String.valueOf(flags) + "; " + String.valueOf(startId) + "; " + String.valueOf(progress) + "; " + status.toString());
        switch (status) {
            case Prepare:
                startSynchronization();
                break;
            case NotRequred:
            case Complete:
            case Canceled:
                stopSelf();
                break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLog.debug("SynchronizationService", "onDestroy()");
        super.onDestroy();
    }

    /**
     * The status guard keeps a bound client and onStartCommand from launching two tasks.
     */
    public void startSynchronization() {
        AppLog.debug("SynchronizationService", "startSynchronization()");
        if (status == SyncStatus.Prepare) {
            this.status = SyncStatus.Syncing;
            syncTask = new SyncTask();
            syncTask.execute();
        }
    }

    /**
     * Cancels only while Syncing. performSync checks isCancelled after each download and import,
     * and onCancelled then marks the status Canceled.
     */
    public void stopSynchronization() {
        AppLog.debug("SynchronizationService", "stopSynchronization()");
        if (status == SyncStatus.Syncing) {
            if (syncTask != null && !syncTask.isCancelled()) {
                AppLog.debug("!", "task.cancel(true);");
                syncTask.cancel(true);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.debug("SynchronizationService", "onUnbind()");
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public SynchronizationManager getService() {
            AppLog.debug("SynchronizationService", "getService()");
            return SynchronizationManager.this;
        }
    }

    /**
     * Posted under id 1998, apart from the progress notification's 2012, so it stays after
     * stopForeground removes the progress one.
     */
    private void showCompleteNotification() {
        AppLog.debug("SynchronizationService", "showCompleteNotification()");
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_smart)
                .setContentTitle("SmartSuite")
                .setContentText(getString(R.string.synchronization_complete));
        Intent intent = new Intent(this, SynchronizeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1998, builder.build());
    }

    /**
     * Called from onPreExecute on the UI thread. startForeground with id 2012 makes the service
     * foreground, and onProgressUpdate and onCancelled reuse that id.
     */
    private void prepareProgressNotification() {
        AppLog.debug("SynchronizationService", "prepareProgressNotification()");
        Intent notifyIntent = new Intent(this, SynchronizeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        notificationBuilder = new Notification.Builder(this)
                .setContentIntent(pendingIntent)
                .setLargeIcon(icon)
                .setContentTitle(this.getString(R.string.starting_sync))
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.stat_notify_sync, 2);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForeground(2012, notificationBuilder.build());
    }

    public SyncStatus getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Deletes the app-private file named after each section in ScreenNames; it runs only after
     * every section has been imported.
     */
    private void deleteCachedFiles() {
        for (String sectionName : ScreenNames.sectionNames) {
            deleteFile(sectionName);
        }
    }

    private class SyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Text sent with each progress broadcast; it changes as the task moves from downloading to
         * processing.
         */
        String statusMessage = "Syncing prepare...";

        @Override
        protected void onPreExecute() {
            prepareProgressNotification();
        }

        /**
         * A normal return, true or false, ends the loop at once, while each LocalizedException
         * costs one of three attempts in all. After three failures it returns false, which
         * onPostExecute turns into Canceled.
         */
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            int attempts = 0;
            // retries the sync up to three times when it fails with a LocalizedException
            while (attempts < 3) {
                try {
                    return performSync();
                } catch (LocalizedException e) {
                    attempts++;
                }
            }
            return result;
        }

        /**
         * Each attempt starts again from the upload step.
         */
        private Boolean performSync() throws LocalizedException {
            Boolean result;
            try {
                long newVersion = 0L;
                AppLog.debug("SynchronizationService", "doInBackground()");
                long localVersion;
                // try to insert updated/added rows up to server
                publishProgress(3);
                // The upload result matters only when the server has no update: a successful
                // upload then still marks the sync Complete.
                boolean insertResult = syncPendingTables();
                // get updates from server
                publishProgress(5);
                localVersion = AppPreferences.getLocalVersion(SynchronizationManager.this);
                publishProgress(7);
                if (isCancelled()) {
                    result = false;
                } else {
                    // Sections are downloaded only when the server reports a version newer than
                    // localVersion; the count downloadData returns for each section sets how many
                    // import passes it gets.
                    if (SyncClient.checkForUpdates(context, localVersion)) {
                        // updates are present
                        int[] addedUpdates = new int[ScreenNames.sectionNames.length];
                        statusMessage = "Downloading changes...";
                        publishProgress(10);
                        for (int i = 0; i < ScreenNames.sectionNames.length; i++) {
                            addedUpdates[i] = SyncClient.downloadData(context, ScreenNames.sectionNames[i], localVersion);
                            if (isCancelled()) return false;
                            // Downloading spans 10 to 40 in integer steps: with 4 sections, 30 / 4
                            // = 7, giving 17, 24, 31 and 38, so the bar jumps to 40 on the next
                            // call.
                            publishProgress(10 + 30 / ScreenNames.sectionNames.length * (i + 1));
                        }
                        statusMessage = "Processing data...";
                        publishProgress(40);
                        for (int i = 0; i < ScreenNames.sectionNames.length; i++) {
                            for (int j = 0; j < addedUpdates[i]; j++) {
                                // newVersion ends as the value from the last import that ran; if
                                // no section had parts it stays 0.
                                newVersion = importTable(ScreenNames.sectionNames[i], j);
                                if (isCancelled()) return false;
                                // Importing spans 40 to 100, and each section gets 60 / n percent
                                // split among its parts. With 4 sections, section index 1 and 3
                                // parts, j = 1 gives 40 + 15 + 15 * 2 / 3 = 65. Sections with no
                                // parts skip this loop, so the division is never by zero.
                                publishProgress(40 + 60 / ScreenNames.sectionNames.length * i + 60 / ScreenNames.sectionNames.length * (j + 1) / addedUpdates[i]);
                            }
                            publishProgress(40 + 60 / ScreenNames.sectionNames.length * (i + 1));
                        }
                        // delete local files
                        deleteCachedFiles();

                        // Free users get localVersion + 1 instead of the imported version, so 41
                        // becomes 42 whatever importTable returned.
                        if (AppPreferences.isFreeUser(SynchronizationManager.this)) {
                            newVersion = localVersion + 1;
                        }
                        // The local version and the server-side sync status are written only after
                        // every section is imported, so a cancelled or failed run leaves the old
                        // version for the next sync.
                        AppPreferences.setLocalVersion(SynchronizationManager.this, newVersion);
                        SyncClient.setSyncStatus(context, newVersion);
                        status = SyncStatus.Complete;
                    } else {
                        // With no server update, the sync counts as Complete only if
                        // syncPendingTables uploaded something.
                        if (!insertResult) {
                            status = SyncStatus.NotRequred;
                        } else {
                            status = SyncStatus.Complete;
                        }
                    }
                    // The sync date is stored on every run that was not cancelled, including a
                    // NotRequred one.
                    AppPreferences.setLastSyncDate(context, new Date().getTime());
                    result = true;
                }
            } catch (PreferenceException e) {
                // A preference failure ends the sync with false and opens LoginActivity; NEW_TASK
                // is needed because a service has no activity task of its own.
                startActivity(new Intent(SynchronizationManager.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result = false;
            }
            return result;
        }

        /**
         * Runs only when the task was not cancelled; success is false after three failed attempts
         * or a PreferenceException. stopForeground(true) removes the progress notification in both
         * cases, and the final broadcast sends 100 with an empty status.
         */
        protected void onPostExecute(Boolean success) {
            stopForeground(true);
            // A sync that failed ends as not complete, with no completion notification.
            if (success)
                showCompleteNotification();
            else
                status = SyncStatus.Canceled;
            sendProgress(100, "");
        }

        /**
         * Runs instead of onPostExecute once cancel has been called, so the status is set here;
         * the broadcast of 0 tells receivers the sync did not finish.
         */
        @Override
        protected void onCancelled() {
            AppLog.warn("SynchronizationService", "onCancelled()");
            super.onCancelled();
            status = SyncStatus.Canceled;
            stopForeground(true);
            notificationManager.cancel(2012);
            sendProgress(0, "");
        }

        private long importTable(String table, int requestId) throws LocalizedException {
            return ChemDatabase.getInstance(SynchronizationManager.this).importTable(table, requestId);
        }

        /**
         * Free users never upload. Otherwise at most one table per sync is exported and uploaded
         * as a ZIP: folders when F_HISTORY has rows, else task chemicals when TC_HISTORY has rows.
         * That table's history is cleared only after a successful upload, and the ZIP file is
         * deleted either way; the return value says whether an upload succeeded.
         */
        private boolean syncPendingTables() {
            if (!AppPreferences.isFreeUser(SynchronizationManager.this)) {
                ChemDatabase db = ChemDatabase.getInstance(SynchronizationManager.this);
                boolean result;
                if (!db.isTableEmpty("F_HISTORY")) {
                    db.exportTable("FOLDERS");
                    result = SyncClient.uploadZip(context, "FOLDERS");
                    if (result) {
                        db.clearFolderHistory();
                    }
                    deleteFile("FOLDERS.ZIP");
                    return result;
                } else if (!db.isTableEmpty("TC_HISTORY")) {
                    db.exportTable("TASK_CHEMICALS");
                    result = SyncClient.uploadZip(context, "TASK_CHEMICALS");
                    if (result) {
                        db.clearTaskHistory();
                    }
                    deleteFile("TASK_CHEMICALS.ZIP");
                    return result;
                } else return false;
            } else return false;
        }

        /**
         * Sent as an ordered broadcast with no required permission; receivers get an int progress
         * and the status text.
         */
        public void sendProgress(Integer progress, String status) {
            AppLog.debug("SynchronizationService", "sendProgress()");
            Intent intent = new Intent("com.example.immersioninservice.SynchronizationService.SyncStatusChange");
            intent.putExtra("progress", progress);
            intent.putExtra("status", status);
            sendOrderedBroadcast(intent, null);
        }

        /**
         * Runs on the UI thread for each publishProgress; the first update also replaces the
         * starting title with the sync title and shows the percentage as the content text.
         */
        protected void onProgressUpdate(Integer... values) {
            progress = values[0];
            sendProgress(progress, this.statusMessage);
            if (notificationBuilder != null) {
                notificationBuilder.setProgress(100, progress, false);
                notificationBuilder.setContentTitle(getString(R.string.ss_synchronization));
                notificationBuilder.setContentText(String.valueOf(progress) + " %");
                notificationManager.notify(2012, notificationBuilder.build());
            }
        }
    }
}
