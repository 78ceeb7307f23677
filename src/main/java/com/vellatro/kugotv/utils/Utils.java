/*
 * Stateless helpers for activities and views: intent availability checks, close-only alert
 * dialogs, time formatting, status bar color darkening, sized compound drawables and
 * rounded-corner bitmaps. The dialog helpers post their work to the activity's UI thread, so they
 * can be called from any thread. The other helpers run on the caller's thread and share only the
 * single date formatter.
 */
package com.vellatro.kugotv.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

import com.vellatro.kugotv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Utils {

    /**
     * Shows 24-hour hours and minutes in the English locale, so the digits are never localized. It
     * is shared by every dateAsHmString call.
     */
    private static final DateFormat HM_DATE_FORMAT = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    private Utils() {
    }

    /**
     * Checks if given intent is available.
     * Otherwise its resolve info list size will be 0 and this means there is no Activity to handle
     * given intent
     *
     * @param context Context to use to get package manager
     * @param action Action to check
     * @return true if can handle action; otherwise false
     */
    public static boolean isIntentAvailable(final Context context, final String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are
        // the ones an implicit startActivity can reach.
        final List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    public static void showErrorNotification(final Activity activity, final String message) {
        // With a null listener, the Close button just dismisses the dialog.
        showErrorNotification(activity, message, null);
    }

    public static void showErrorNotification(final Activity activity, final String message, final DialogInterface.OnClickListener negativeListener) {
        // Posted to the UI thread because dialogs must be built and shown there; if the caller is
        // already on it, runOnUiThread runs the work immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                // Not cancelable, so back presses and outside taps are ignored. Only the Close
                // button ends the dialog, and it runs negativeListener when one is given.
                builder.setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.label_close), negativeListener);
                AlertDialog alert = builder.show();

                Resources resources = activity.getResources();
                // The platform title divider is looked up by name at runtime. When the name is
                // absent, getIdentifier returns 0 and the view lookup finds nothing, which is why
                // the null check follows.
                int dividerId = resources.getIdentifier("titleDivider", "id", "android");
                View divider = alert.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(resources.getColor(R.color.gss_magenta));
                }
            }
        });
    }

    public static void showInfoNotification(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                // Same dialog as the error form, but with an "Info" title and a Close button that
                // only dismisses.
                builder.setMessage(message)
                        .setTitle("Info")
                        .setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.label_close), null);
                AlertDialog alert = builder.show();

                Resources resources = activity.getResources();
                int dividerId = resources.getIdentifier("titleDivider", "id", "android");
                View divider = alert.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(resources.getColor(R.color.gss_magenta));
                }
            }
        });
    }

    public static String dateAsHmString(final Date date) {
        // A null date shows as "00:00" rather than failing.
        return date != null ?
                HM_DATE_FORMAT.format(date) :
                "00:00";
    }

    public static String timeFromSeconds(final long runtimeSeconds) {
        // For 3725 s, 62 minutes give 1 h and 2 min with 5 s left over, so the result is
        // "01:02:05". Hours do not wrap at 24, so 90000 s gives "25:00:00".
        final long runtimeMinutes = runtimeSeconds / 60;
        final long durationHours = runtimeMinutes / 60;
        final long durationMinutes = runtimeMinutes % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", durationHours, durationMinutes, runtimeSeconds % 60);
    }

    @ColorInt
    public static int makeStatusBarColor(@ColorInt final int actionBarColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(actionBarColor, hsv);
        // Lowers the HSV value, or brightness, to 92%: a value of 1.0 becomes 0.92 while hue and
        // saturation stay the same.
        hsv[2] *= 0.92f;
        // HSVToColor without an alpha argument returns an opaque color, so any alpha in the input
        // is dropped.
        return Color.HSVToColor(hsv);
    }

    public static void setTextViewDrawable(final Context context, final TextView label, final int drawableResId, final int widthDp, final int heightDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        final Drawable drawable = context.getResources().getDrawable(drawableResId);
        // Bounds are set first because setCompoundDrawables uses them as given. Sizes convert from
        // dp to px, so 24 dp at density 2.0 gives 48 px.
        drawable.setBounds(0, 0, Math.round(widthDp * density), Math.round(heightDp * density));
        label.setCompoundDrawables(drawable, null, null, null);
    }

    public static Bitmap roundCorners(final Bitmap source, final int cornerRadius) {
        // Same size and config as the source. A new bitmap starts transparent, so the corners
        // outside the rounded rectangle stay clear.
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints each source pixel at its own position inside the drawn shape.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // cornerRadius is in pixels and applies to both axes. The source bitmap itself is only
        // read, never drawn on.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), cornerRadius, cornerRadius, paint);

        return output;
    }
}
