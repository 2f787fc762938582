/*
 * Builds a vertical stack of horizontal rows from a list of attachments, opening a new row every
 * third image and stopping after nine. Each call to setImages rebuilds everything, and the square
 * image size is given in dp and turned into pixels with the screen density.
 */
package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.entity.AttachesEntity;

import java.util.List;

/**
 * Up to nine images in rows of three; a single image is shown larger.
 */
public class AutoSudokuLinearLayout extends LinearLayout {

    public AutoSudokuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * @param big true loads each image's big_url (when it has one) instead of its url
     */
    public void setImages(List<AttachesEntity> images, boolean big, Context context) {
        // Clearing first makes repeated calls replace the images instead of adding to them; a null
        // list leaves the layout empty.
        removeAllViews();
        if (images == null) {
            return;
        }
        int count = Math.min(images.size(), 9);
        float density = getResources().getDisplayMetrics().density;
        // A lone image gets 200 dp and several get 100 dp each; at density 2 that is 400 or 200
        // pixels.
        int size = (int) ((count == 1 ? 200 : 100) * density);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // Indexes 0, 3 and 6 open rows, so seven images give rows of 3, 3 and 1.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            AttachesEntity image = images.get(i);
            String url = big && image.getBig_url() != null ? image.getBig_url() : image.getUrl();
            SimpleDraweeView view = new SimpleDraweeView(context);
            // A null url becomes the text "null" here instead of a null argument to Uri.parse.
            view.setImageURI(Uri.parse(url + ""));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(0, 0, (int) (4 * density), (int) (4 * density));
            row.addView(view, params);
        }
    }
}
