package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** 이미지 또는 비디오 썸네일을 조회합니다. */
public final class ThumbnailQuery implements ThumbnailSource {
    /**
     * These are single-column projections, so every returned cursor has exactly one column, the
     * thumbnail DATA path.
     */
    public static final String[] IMAGE_PROJECTION = {MediaStore.Images.Thumbnails.DATA};
    public static final String[] VIDEO_PROJECTION = {MediaStore.Video.Thumbnails.DATA};

    /**
     * Only 0 selects images; every other value, negatives included, selects video.
     */
    public final int kind; // 0: 이미지, 그 외: 비디오
    public final ContentResolver resolver;

    /**
     * @param resolver 컨텐트 리졸버
     * @param kind 0 이면 이미지, 그 외에는 비디오
     */
    public ThumbnailQuery(ContentResolver resolver, int kind) {
        this.kind = kind;
        this.resolver = resolver;
    }

    /**
     * uri 의 마지막 경로 세그먼트를 아이디로 하여 썸네일을 조회합니다.
     * @param uri 대상 uri
     * @return 썸네일 커서
     */
    @Override
    public final Cursor queryThumbnail(Uri uri) {
        switch (this.kind) {
            case 0:
                // The id comes from the uri's last path segment, so the uri must end in the
                // numeric media id.
                String[] selectionArgs = {uri.getLastPathSegment()};
                // ContentResolver.query may return null. The caller closes the cursor.
                return this.resolver.query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        "kind = 1 AND image_id = ?",
                        selectionArgs,
                        null);
            default:
                String[] thumbSelection = {uri.getLastPathSegment()};
                return this.resolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        VIDEO_PROJECTION,
                        "kind = 1 AND video_id = ?",
                        thumbSelection,
                        null);
        }
    }
}
