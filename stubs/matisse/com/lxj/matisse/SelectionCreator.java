// Stand-in for Matisse (li-xiaojun fork, not served): the pick options; forResult hands the pick to the system's content chooser or camera.
package com.lxj.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.lxj.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private final CaptureMode captureMode;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes, CaptureMode captureMode) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
        this.captureMode = captureMode;
    }

    /**
     * Here this only lets the system picker allow several picks; Matisse also caps the count.
     */
    public SelectionCreator maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    /**
     * Ignored here, like isCrop, imageEngine and theme, which in Matisse set the camera entry,
     * cropping, thumbnail loader and theme.
     */
    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator isCrop(boolean crop) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (captureMode != null) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            boolean images = true, videos = true;
            String[] types = new String[mimeTypes.size()];
            int i = 0;
            for (MimeType type : mimeTypes) {
                types[i++] = type.mimeType;
                images &= type.mimeType.startsWith("image/");
                videos &= type.mimeType.startsWith("video/");
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(images ? "image/*" : videos ? "video/*" : "*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, types)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            intent = Intent.createChooser(pick, null);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("Matisse", "no activity handles " + intent.getAction());
        }
    }
}
