package co.classplus.app.data.model.leaderboard;

import android.graphics.Bitmap;

/**
 * What is shared of a leaderboard: the picture of its top rows and the message sent with it.
 */
public class WhatsAppSharingContent {

    /**
     * Both fields are set once; the bitmap is held by reference, so recycling it elsewhere spoils
     * this content.
     */
    private final Bitmap bitmap;
    private final String message;

    public WhatsAppSharingContent(Bitmap bitmap, String message) {
        this.bitmap = bitmap;
        this.message = message;
    }

    public Bitmap getBitmap() { return bitmap; }

    public String getMessage() { return message; }
}
