package app.media;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

/** MediaStore 파일 디스크립터 유틸리티입니다. */
public abstract class MediaFileDescriptors {

    /**
     * 주어진 uri 를 읽기 전용으로 엽니다.
     * @param resolver 컨텐트 리졸버
     * @param uri 대상 uri
     * @return 파일 디스크립터
     * @throws FileNotFoundException 파일을 열 수 없는 경우
     */
    public static AssetFileDescriptor openAssetFileDescriptor(ContentResolver resolver, Uri uri)
            throws FileNotFoundException {
        // Mode "r" opens the file read-only. The caller owns the returned descriptor and must
        // close it.
        return MediaStore.openAssetFileDescriptor(resolver, uri, "r", null);
    }
}
