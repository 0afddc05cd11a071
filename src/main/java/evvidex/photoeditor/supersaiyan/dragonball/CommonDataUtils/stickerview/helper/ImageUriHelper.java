package evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.helper;

import android.content.Context;

import evvidex.photoeditor.supersaiyan.dragonball.CommonDataUtils.stickerview.model.FrameItem;

/**
 * Universal Image Loader URIs of saved works and of asset images.
 */
public class ImageUriHelper {

    public static String getImageUri(Context context, FrameItem item) {
        return "file://" + item.filePath;
    }

    public static String getAssetPath(Context context, String folder, String fileName) {
        return "assets://" + folder + fileName;
    }
}
