/*
 * Turns each location broadcast into a nearby-folders reminder. For every reminded folder it
 * measures the distance from the last known position and keeps those within the folder's score in
 * metres. It then compares that set with the one saved under the key "notificated" by the previous
 * broadcast to decide whether to post or cancel the reminder. The near set is saved again at the
 * end of every call, so the next broadcast compares against it.
 */
package net.seltara.smartsuite.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import net.seltara.smartsuite.AppLog;
import net.seltara.smartsuite.R;
import net.seltara.smartsuite.activities.FoldersListActivity;
import net.seltara.smartsuite.ObjectStore;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.input.Measurement;

public class LocationBroadcastReceiver extends BroadcastReceiver {

    private List<Measurement> notifiedFolders;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("LocationBroadcastReceiver", "onReceive: received location update");
        // The LocationInfo is read from the extra keyed by its full class name.
        final LocationInfo locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
        List<Measurement> folders = ChemDatabase.getInstance(context).getRemindedFolders();
        List<Measurement> foldersNear = new ArrayList<Measurement>();
        for(Measurement folder : folders) {
            // A fresh one-element array per folder receives the distance in metres from
            // Location.distanceBetween.
            float[] distance = new float[] {0};
            try {
                AppLog.debug("LocationBroadcastReceiver", "lastLat: " + locationInfo.lastLat);
                AppLog.debug("LocationBroadcastReceiver", "lastLon: " + locationInfo.lastLong);
                AppLog.debug("LocationBroadcastReceiver", "folderLat: " + folder.maxValue);
                AppLog.debug("LocationBroadcastReceiver", "folderLon: " + folder.minValue);
                AppLog.debug("LocationBroadcastReceiver", "folder.distance: " + folder.score);
                AppLog.debug("LocationBroadcastReceiver", "lastAccuracy: " + locationInfo.lastAccuracy);
                Location.distanceBetween(locationInfo.lastLat, locationInfo.lastLong, folder.maxValue, folder.minValue, distance);
                AppLog.debug("LocationBroadcastReceiver", String.valueOf(distance[0]));
            } catch (IllegalArgumentException e) {
                // If the call throws, the distance stays 0, so the folder counts as near for any
                // score of 0 or more.
                e.printStackTrace();
            }
            // Example: a folder 120 m away with score 150 is near; with score 100 it is not.
            if(distance[0] <= folder.score) {
                foldersNear.add(folder);
            }
        }
        Object obj = null;
        try {
            obj = ObjectStore.read(context, "notificated");
        } catch(StreamCorruptedException e) {
            AppLog.warn("!", "File not found");
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        // If the read failed or gave something other than a List, notifiedFolders keeps whatever
        // value the field already had.
        if(obj != null && obj instanceof List)
            notifiedFolders = (List<Measurement>) obj;
        // With a saved list, at least one folder near, and no more near folders than saved ones, a
        // reminder is posted only when a saved folder is no longer near. For example, saved A and
        // B with only A near posts a reminder for A, while saved A with A near posts nothing.
        if(notifiedFolders != null && foldersNear.size() != 0 && notifiedFolders.size() >= foldersNear.size()) {
            for(Measurement notifiedFolder : notifiedFolders) {
                boolean match = false;
                for(Measurement folderNear : foldersNear) {
                    if(notifiedFolder.startTime == folderNear.startTime) {
                        match = true;
                        break;
                    }
                }
                if(!match) {
                    showNotification(context, foldersNear);
                    break;
                }
            }
        } else {
            // Reached with no saved list, nothing near, or more near folders than saved ones; with
            // nothing near, showNotification cancels the reminder.
            showNotification(context, foldersNear);
            ObjectStore.write(context, foldersNear, "notificated");
        }
        ObjectStore.write(context, foldersNear, "notificated");
    }

    /**
     * The reminder (id 1, which FoldersListActivity clears): the near folders, opening the folder
     * list. With none near, no reminder stays up.
     */
    public void showNotification(Context context, List<Measurement> folders) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (folders.isEmpty()) {
            manager.cancel(1);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Measurement folder : folders) {
            // The text is the labels joined by ", ", for example "North, South" for two folders.
            names.append(names.length() == 0 ? "" : ", ").append(folder.label);
        }
        Intent open = new Intent(context, FoldersListActivity.class);
        // Only the first near folder's startTime is passed as folder_id.
        open.putExtra("folder_id", folders.get(0).startTime);
        open.putExtra("isMapMode", true);
        // FLAG_UPDATE_CURRENT with request code 0 makes each new reminder replace the extras of
        // the earlier pending intent, and auto-cancel removes the reminder once it is tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notification_icon)
                .setContentTitle(context.getString(R.string.folders_nearby))
                .setContentText(names)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        manager.notify(1, notification);
    }

}
