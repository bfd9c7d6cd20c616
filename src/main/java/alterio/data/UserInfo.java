package alterio.data;

import android.graphics.Bitmap;

/**
 * The signed-in user as the login answer gives it, with the avatar picture once loaded.
 */
public class UserInfo {
    private String Avatar;
    /**
     * transient marks the bitmap as not part of the serialized user; only Avatar is.
     */
    private transient Bitmap bitmap;

    public String getAvatar() {
        return Avatar;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void clearData() {
        Avatar = null;
        bitmap = null;
    }
}
