/*
 * Static image helpers: resolving a content Uri to a file path through MediaStore, downscaling and
 * JPEG-recompressing bitmaps toward about 100 KB, and rendering the host app's icon as a Bitmap.
 * decodeSampledBitmap passes its result to compressBitmap; the other methods stand alone.
 */
package com.drabevia.sdk.mduisdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MediaUtils {

    /**
     * First treats the Uri as a documents-style entry: it reads column 0, keeps the text after the
     * last ':' as an image id (for example "image:42" becomes "42") and looks up DATA among the
     * MediaStore images. Any exception, such as a null id or a missing column, switches to the
     * fallback. A null first cursor returns null without trying the fallback.
     */
    public static String getFilePathFromUri(Activity activity, Uri uri) {
        String filePath = null;
        try {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor != null) {
                String document_id;
                try {
                    cursor.moveToFirst();
                    document_id = cursor.getString(0);
                } finally {
                    cursor.close();
                }
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor = activity
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                null, MediaStore.Images.Media._ID + " = ? ",
                                new String[]{document_id}, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        filePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                    } finally {
                        cursor.close();
                    }
                }
            }
            return filePath;
        } catch (Exception ex) {
            // In the fallback, a Uri with an authority is queried directly for DATA; without one,
            // its path is used as the file path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = activity.getContentResolver().query(uri,
                        null, null, null,
                        null);
                if (cursor != null) {
                    try {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.moveToFirst()) {
                            filePath = cursor.getString(column_index);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                filePath = uri.getPath();
            }
            return filePath;
        }
    }

    /**
     * Recompresses while the output exceeds 100 KB, halving quality above 200 KB and otherwise
     * lowering it by 10, and stops once quality drops below 10. Example: 400 KB at quality 100
     * leads to quality 50 giving 150 KB, then quality 40 giving 90 KB, which ends the loop. The
     * first pass repeats quality 100. The result is decoded from the last bytes written.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (baos.toByteArray().length / 1024 > 200) {
                options /= 2;
            } else {
                options -= 10;
            }
            if (options < 10) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * A bounds-only decode reads the dimensions without loading pixels, then picks a sample size.
     * Landscape images wider than 480 use width/480, portrait images taller than 800 use
     * height/800, and square images are never sampled. Example: 1920x1080 gives 4. Returns null
     * when the full decode fails.
     */
    public static Bitmap decodeSampledBitmap(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > height && width > 480f) {
            inSampleSize = (int) (width / 480f);
        } else if (width < height && height > 800f) {
            inSampleSize = (int) (height / 800f);
        }
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        if (bitmap == null) {
            return null;
        }
        return compressBitmap(bitmap);
    }


    /**
     * Adaptive icons on API 26 and later are drawn into an ARGB_8888 bitmap at their intrinsic
     * size; any other icon is cast to BitmapDrawable. Every exception, including a
     * ClassCastException from another drawable type, yields null.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            PackageManager pm = null;
            ApplicationInfo applicationInfo = null;
            try {
                pm = appContext.getPackageManager();
                applicationInfo = pm.getApplicationInfo(
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            Drawable icon = pm.getApplicationIcon(applicationInfo);
            if (icon == null) return null;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && icon instanceof AdaptiveIconDrawable) {
                Bitmap bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                return bmp;
            } else {
                return ((BitmapDrawable) icon).getBitmap();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
