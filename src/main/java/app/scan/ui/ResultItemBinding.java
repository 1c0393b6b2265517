/*
 * Holds the five views of one result item; they are found elsewhere and passed in, and nothing is
 * inflated or looked up here. getRoot returns the LinearLayout given as rootView, the outermost
 * view of the item, and the other fields are only stored.
 */
package app.scan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** 결과 항목 레이아웃의 뷰 바인딩입니다. */
public final class ResultItemBinding implements ViewBinding {
    public final LinearLayout rootLayout;
    public final ImageView imageView;
    public final TextView descriptionText;
    public final TextView mainDescriptionText;
    public final TextView titleText;

    public ResultItemBinding(LinearLayout rootView, ImageView imageView, TextView descriptionText, TextView mainDescriptionText,
                             TextView titleText){
        super();
        this.rootLayout = rootView;
        this.imageView = imageView;
        this.descriptionText = descriptionText;
        this.mainDescriptionText = mainDescriptionText;
        this.titleText = titleText;
    }

    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
