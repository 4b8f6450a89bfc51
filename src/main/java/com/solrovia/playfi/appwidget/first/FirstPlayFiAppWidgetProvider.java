/*
 * Drives a home-screen widget that shows one saved preset for each widget instance and starts its
 * playback when tapped. Update, options-changed and refresh broadcasts all go through loadPreset,
 * which reads the widget's preset ID from WidgetStateManager, fetches the record from the Room
 * database on a PresetLoadTask, and hands it to updateWidget to build the RemoteViews. A tap sends
 * the custom play broadcast back to this provider, which marks the widget as preparing, redraws it
 * and starts a foreground service with the preset. When the stored status is PLAY_STATUS or
 * FAIL_STATUS, updateWidget schedules an alarm that resets the status to NO_STATUS and redraws two
 * seconds later.
 */
package com.solrovia.playfi.appwidget.first;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.appwidget.PlayFiAppWidgetStartPresetPlaybackService;
import com.solrovia.playfi.appwidget.UnsupportedDeviceList;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

/**
 * Implementation of App Widget functionality.
 */
public class FirstPlayFiAppWidgetProvider extends AppWidgetProvider {
    /**
     * Resolves the preset bound to one widget and redraws that widget with it. The store must be
     * initialised before the preset ID is read. The database query runs on a PresetLoadTask, but
     * get() blocks the calling thread until it returns. If the lookup is interrupted or fails, or
     * no record matches, null is returned and the widget is not redrawn. Callers rely on the null
     * result to detect a deleted preset.
     */
    private static PresetRecord loadPreset(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        PresetRecord presetRecord = null;
        WidgetStateManager.getInstance().initStore(context);
        try {
            Logger.debug("FirstPlayFiAppWidgetProvider", "mAppWidgetId = " + appWidgetId);
            long presetId = WidgetStateManager.getInstance().getPresetId(appWidgetId);
            Logger.debug("FirstPlayFiAppWidgetProvider", "presetId = " + presetId);
            presetRecord = new PresetLoadTask(context).execute(presetId).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (presetRecord == null) {
            return null;
        } else {
            updateWidget(context, appWidgetManager, appWidgetId, presetRecord);

            return presetRecord;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive already routes the standard widget actions to onUpdate and the related
        // callbacks before the switch below runs.
        super.onReceive(context, intent);
        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }

        Logger.debug("FirstPlayFiAppWidgetProvider", "Action = " + intent.getAction());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                // Stops the shared session whenever any widget of this provider is removed,
                // whichever widget it was.
                WidgetStateManager.getInstance().stopSession();
                break;
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                // Every instance of this provider is redrawn, not only the IDs carried by the
                // intent.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FirstPlayFiAppWidgetProvider.class));
                for (int appWidgetId : appWidgetIds) {
                    loadPreset(context, appWidgetManager, appWidgetId);
                }
                break;
            }
            case "com.solrovia.playfi.appwidget.play": {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // If they gave us an intent without the widget ID, don't do anything.
                    return;
                }

                // The player and the store are initialised here because a tap can arrive in a
                // fresh process before any update has run.
                WidgetStateManager.getInstance().initPlayer(context);

                WidgetStateManager.getInstance().initStore(context);

                // The status is set before loadPreset so that the redraw it triggers shows the
                // progress spinner while playback starts.
                WidgetStateManager.getInstance().setStatus(appWidgetId, "PREPARE_STATUS");

                PresetRecord preset = loadPreset(context, appWidgetManager, appWidgetId);

                // The preset no longer exists
                if (preset == null) {
                    Toast.makeText(context, context.getString(R.string.App_Preset_Widget_Deleted), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent serviceIntent = new Intent(context, PlayFiAppWidgetStartPresetPlaybackService.class);
                // The preset is taken from the tap intent built by createPlaybackIntent, not from
                // the record just loaded.
                serviceIntent.putExtra("com.solrovia.playfi.appwidget.start_preset_playback_service_intent_extra_preset", intent.getSerializableExtra("com.solrovia.playfi.appwidget.start_preset_playback_service_intent_extra_preset"));
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                // ContextCompat calls startForegroundService on API 26 and newer and startService
                // on older versions.
                ContextCompat.startForegroundService(context, serviceIntent);
                break;
            }
            case "com.solrovia.playfi.appwidget.delay_refresh": {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // If they gave us an intent without the widget ID, don't do anything.
                    return;
                }

                // Clearing the status before the redraw hides the success or failure overlay that
                // scheduleRefresh left showing.
                WidgetStateManager.getInstance().setStatus(appWidgetId, "NO_STATUS");

                loadPreset(context, appWidgetManager, appWidgetId);

                break;
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            loadPreset(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds the whole RemoteViews tree for one widget and pushes it to the manager. The album art
     * loads asynchronously through Glide, which writes the bitmap into the same widget later
     * through AppWidgetTarget. Status overlays come from WidgetStateManager. A PLAY_STATUS or
     * FAIL_STATUS redraw arms the two-second refresh alarm, so each such redraw restarts that
     * timer. The preset passed in is returned unchanged.
     */
    private static PresetRecord updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, PresetRecord presetRecord) {
        Logger.debug("FirstPlayFiAppWidgetProvider", "Device Name =  " + getDeviceName());
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                UnsupportedDeviceList.unsupportedModels.contains(getDeviceName())
                        ? R.layout.first_play_fi_app_widget_no_extra_margin
                        : R.layout.first_play_fi_app_widget);

        // getDimensionPixelSize already returns pixels for the current density, so no further
        // scaling is applied. For example, 48dp at 320 dpi is 96px and at 240 dpi is 72px.
        int albumArtWidth = context.getResources().getDimensionPixelSize(R.dimen.first_app_widget_image_width);
        // The art URL is decoded as a bitmap, cropped to a circle and scaled to a square of
        // albumArtWidth pixels on each side.
        BitmapTypeRequest<Uri> requestBuilder = Glide.with(context)
                .load(Uri.parse(presetRecord.getPresetArtUrl()))
                .asBitmap();
        requestBuilder.transform(new CircularTransformation(context));
        requestBuilder.override(albumArtWidth, albumArtWidth);
        requestBuilder.into(new com.bumptech.glide.request.target.AppWidgetTarget(context, views, R.id.album_art, appWidgetId));

        MediaSourceType appMediaSourceType = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
        AppSession.MusicService musicService = AppSession.getServiceForContent(appMediaSourceType);

        // The generic list icon is used when the preset's source label maps to no known music
        // service.
        int iconResource = R.drawable.music_player_list_icon;
        if (musicService != null) {
            iconResource = AppSession.getInstance().getServiceInfo(musicService).getListIconRes();
        }
        views.setImageViewResource(butterknife.R.id.icon, iconResource);

        views.setTextViewText(R.id.preset_name, WidgetStateManager.getInstance().getWidgetPresetName(appWidgetId));

        views.setInt(R.id.album_art_background, "setBackgroundResource", R.drawable.app_widget_circle_shape);

        Logger.debug("FirstPlayFiAppWidgetProvider", "status = " + WidgetStateManager.getInstance().getStatus(appWidgetId));

        // Only these four status strings change visibility. Any other value leaves the overlay
        // views as the layout defines them.
        switch (WidgetStateManager.getInstance().getStatus(appWidgetId)) {
            case "PREPARE_STATUS":
                views.setViewVisibility(R.id.album_art_background, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.VISIBLE);
                views.setViewVisibility(R.id.success_fail, View.GONE);

                break;
            case "FAIL_STATUS":
                views.setViewVisibility(R.id.album_art_background, View.VISIBLE);
                views.setViewVisibility(R.id.success_fail, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setImageViewResource(R.id.success_fail, R.drawable.widget_icon_playback_failed);
                scheduleRefresh(context, appWidgetId);

                break;
            case "PLAY_STATUS":
                views.setViewVisibility(R.id.album_art_background, View.VISIBLE);
                views.setViewVisibility(R.id.success_fail, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setImageViewResource(R.id.success_fail, R.drawable.widget_icon_playback_started);
                scheduleRefresh(context, appWidgetId);

                break;
            case "NO_STATUS":
                views.setViewVisibility(R.id.album_art_background, View.GONE);
                views.setViewVisibility(R.id.progress, View.GONE);
                views.setViewVisibility(R.id.success_fail, View.GONE);

                break;
        }

        views.setOnClickPendingIntent(R.id.widget_item, createPlaybackIntent(context, appWidgetId, presetRecord));

        // Instruct the widget manager to update the widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        return presetRecord;
    }

    // Creates an intent to start playback when the widget is pressed.
    private static PendingIntent createPlaybackIntent(Context context, int appWidgetId, PresetRecord presetRecord) {
        Intent intent = new Intent(context, FirstPlayFiAppWidgetProvider.class);
        intent.setAction("com.solrovia.playfi.appwidget.play");
        intent.setData(Uri.parse(String.valueOf(appWidgetId)));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.solrovia.playfi.appwidget.start_preset_playback_service_intent_extra_preset", presetRecord);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * Arms a one-shot alarm that sends delay_refresh for this widget. The data URI keeps each
     * widget's PendingIntent distinct, and the action keeps it apart from the play intent.
     * Scheduling again for the same widget replaces the pending alarm instead of adding another.
     * For example, a PLAY_STATUS redraw at 10:00:00 resets the widget to NO_STATUS at about
     * 10:00:02.
     */
    private static void scheduleRefresh(Context context, int appWidgetId) {
        // This is used for broadcasting an intent to fire after a period of time so we can refresh the widget.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, FirstPlayFiAppWidgetProvider.class).setData(Uri.parse(String.valueOf(appWidgetId))).setAction("com.solrovia.playfi.appwidget.delay_refresh").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT);

        // fire in 2 seconds
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.add(Calendar.SECOND, 2);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // If the alarm service cannot be obtained, no refresh is scheduled and the overlay stays
        // visible until the next redraw.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);
        }
    }

    /**
     * Runs the single-preset database query off the calling thread. loadPreset waits on its
     * result.
     */
    private static class PresetLoadTask extends AsyncTask<Long, Void, PresetRecord> {

        private PresetRoomDatabase presetRoomDatabase;

        private PresetLoadTask(Context context) {
            this.presetRoomDatabase = PresetRoomDatabase.getInstance(context);
        }

        @Override
        protected PresetRecord doInBackground(Long... params) {
            long presetId = params[0];
            // Expects exactly one argument, the preset ID, and queries it together with type 0.
            // The result is null when nothing matches.
            return presetRoomDatabase.presetDao().getPresetByTimeAndType(presetId, 0);
        }
    }

    // Builds a readable device name from the manufacturer and model.
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer, case-insensitively, the
        // manufacturer is not repeated. For example, "acme" with "Acme X1" gives "Acme X1", and
        // "acme" with "X1" gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string whose first
     * character is already upper case is returned as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    // Used by App Widget to render round Bitmaps.
    private static class CircularTransformation extends BitmapTransformation {
        CircularTransformation(Context context) {
            super(context);
        }
        /**
         * The requested output size is ignored because the crop is always taken from the source's
         * own dimensions.
         */
        @Override protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }

        /**
         * Takes the centred square of the source and paints it through a clamped shader as an
         * anti-aliased circle. For example, a 200x100 source gives size 100 with x 50 and y 0, so
         * the middle 100x100 region is used and drawn as a circle of radius 50.
         */
        private static Bitmap cropCircle(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // A pooled bitmap of matching size is reused when available. Otherwise a new one is
            // created.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        /**
         * Glide uses this ID in its cache keys, so it must stay stable and distinct from other
         * transformations.
         */
        @Override public String getId() {
            return "CircularTransformation";
        }
    }

}
