/*
 * An edit row for a YouTube component. It shows the thumbnail, video title and URL, and offers a
 * title field (up to 100 characters), a description field (up to 400) and a required switch.
 * bindData fills the widgets from a TourYoutubeData and wires the listeners; getData later writes
 * the edited values back into that same object. A delete icon reports this view and its data
 * through Callback, and tapping the thumbnail or the URL hands the URL to MoveYoutubeViewListener.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.custom.CustomLengthFilter;
import kr.co.fensaza.tourmaker.data.TourYoutubeData;
import kr.co.fensaza.tourmaker.listener.MoveYoutubeViewListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;

/**
 * youtube edit item
 */
public class TourYoutubeItemView extends RelativeLayout {
    /**
     * Receives the row view together with its data, so the owner can identify which row was asked
     * to be deleted.
     */
    public interface Callback {
        void delete(View view, TourYoutubeData data);
    }

    /**
     * The same instance given to bindData; getData mutates and returns it rather than building a
     * new one.
     */
    public TourYoutubeData data;

    public Callback callback;

    public TourYoutubeItemView(Context context, @NonNull TourYoutubeData youtubeData, @NonNull Callback callback) {
        super(context);
        inflate(getContext(), R.layout.item_add_youtube_layout, this);
        // Set before bindData, because bindData decides from it whether the delete icon is shown.
        this.callback = callback;
        bindData(youtubeData);
    }

    /**
     * Fills the over-limit resource with a field label and a limit, e.g. the title label and 100
     * for the title field.
     */
    public final String getLimitMessage(String text, int limit) {
        return String.format(getResources().getString(R.string.tour_input_over_limit_length_addition), text, limit);
    }

    public final void bindData(TourYoutubeData youtubeData) {
        this.data = youtubeData;
        ((EditText) findViewById(R.id.edittext_contents_input_title)).setFilters(new InputFilter[]{new CustomLengthFilter(getContext(), 100, getLimitMessage(getResources().getString(R.string.tour_title_component_title), 100))});
        ((EditText) findViewById(R.id.edittext_contents_input_description)).setFilters(new InputFilter[]{new CustomLengthFilter(getContext(), 400, getLimitMessage(getResources().getString(R.string.tour_title_component_description), 400))});

        // if get image url, load thumbnail image.
        if (!TextUtils.isEmpty(youtubeData.getImageUri())) {
            // The image URI takes priority. The thumbnail URL is used only when the URI is empty,
            // and when both are empty the image view keeps its layout default.
            DownloadImageTask imageTask = new DownloadImageTask((ImageView) findViewById(R.id.image_contents_image));
            imageTask.execute(youtubeData.getImageUri());
        } else {
            if (!TextUtils.isEmpty(youtubeData.getThumbnail_url())) {
                DownloadImageTask imageTask = new DownloadImageTask((ImageView) findViewById(R.id.image_contents_image));
                imageTask.execute(youtubeData.getThumbnail_url());
            }
        }

        // A non-null callback gets a working delete icon; a null one has the icon removed from the
        // layout below.
        if (callback != null) {
            findViewById(R.id.imageview_item_delete).setOnClickListener(deleteClickListener);
        }

        if (callback == null) {
            findViewById(R.id.imageview_item_delete).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.textview_contents_title)).setText(youtubeData.getYoutubeTitle());
        ((TextView) findViewById(R.id.textview_youtube_uri)).setText(youtubeData.getUrl());

        // Empty values leave the edit text as it is instead of overwriting it with an empty
        // string.
        if (!TextUtils.isEmpty(youtubeData.getContentsNm())) {
            ((TextView) findViewById(R.id.edittext_contents_input_title)).setText(youtubeData.getContentsNm());
        }

        if (!TextUtils.isEmpty(youtubeData.getExplain())) {
            ((TextView) findViewById(R.id.edittext_contents_input_description)).setText(youtubeData.getExplain());
        }

        // set required state
        ((Switch) findViewById(R.id.switch_mustbe_require)).setChecked(youtubeData.getEssentialYn().equals("Y"));

        // watch click listener
        MoveYoutubeViewListener moveYoutubeViewListener = new MoveYoutubeViewListener();
        // The same listener instance serves both the thumbnail area and the URL text, so both open
        // the same video.
        moveYoutubeViewListener.setMovieInfo(youtubeData.getUrl());
        findViewById(R.id.layout_thumb_image).setOnClickListener(moveYoutubeViewListener);
        findViewById(R.id.textview_youtube_uri).setOnClickListener(moveYoutubeViewListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls bindData.
     */
    public CommonOnClickListener deleteClickListener = new CommonOnClickListener() {
        @Override
        public void click(View v) {
            // Qualified with the outer class so the row view, not the listener, is passed.
            callback.delete(TourYoutubeItemView.this, data);
        }
    };

    /**
     * @return : get edited TourYoutubeData
     */
    public TourYoutubeData getData() {
        // The title is trimmed but the description is stored exactly as typed.
        data.setContentsNm(((TextView) findViewById(R.id.edittext_contents_input_title)).getText().toString().trim());
        data.setExplain(((TextView) findViewById(R.id.edittext_contents_input_description)).getText().toString());
        // Converts the switch back into the "Y"/"N" form that bindData read through
        // getEssentialYn.
        data.setEssentialYn(((Switch) findViewById(R.id.switch_mustbe_require)).isChecked() ? "Y" : "N");
        // With no existing thumbnail file seq (0 or below), the bitmap currently shown is stored;
        // this requires the image view to hold a BitmapDrawable at that point.
        if (data.getThumbnailFileSeq() <= 0) {
            data.setThumbnail(((BitmapDrawable) ((ImageView) findViewById(R.id.image_contents_image)).getDrawable()).getBitmap());
        }
        return data;
    }
}
