package app.scan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** 결과 항목 레이아웃의 뷰 바인딩입니다. */
public final class ResultItemBinding implements ViewBinding {
    /**
     * This is a plain holder. It does no view lookup and checks no nulls, so all views come from
     * the caller.
     */
    public final LinearLayout rootLayout;
    public final ImageView imageView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;

    /**
     * @param rootView 파라미터
     * @param imageView 파라미터
     * @param titleText 파라미터
     * @param subtitleText 파라미터
     * @param detailText 파라미터
     */
    public ResultItemBinding(LinearLayout rootView, ImageView imageView, TextView titleText, TextView subtitleText,
                             TextView detailText){
        super();
        this.rootLayout = rootView;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    @Override
    public final View getRoot() {
        // The root is the LinearLayout passed in, not a separate view.
        return this.rootLayout;
    }
}
