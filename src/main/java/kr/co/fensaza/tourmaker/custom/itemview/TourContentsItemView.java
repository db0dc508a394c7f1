/*
 * An editable card for one content item. It shows the thumbnail, the original name and the
 * category, and a tap on the thumbnail opens the item through MoveSangsangViewListener. The title
 * and description fields are limited to 100 and 400 characters, and there is a switch for whether
 * the item is required. A delete icon reports the tap to the callback. getData copies the edited
 * values back into the same data object, so callers read edits only through it.
 */
package kr.co.fensaza.tourmaker.custom.itemview;

import android.content.Context;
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
import kr.co.fensaza.tourmaker.data.TourContentsData;
import kr.co.fensaza.tourmaker.listener.MoveSangsangViewListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;

public class TourContentsItemView extends RelativeLayout {
  public TourContentsData contentsData;
  /**
   * Declared non-null in the constructor, but bindContents still hides the delete icon when it is
   * null.
   */
  public Callback callback;

  public CommonOnClickListener deleteClickListener = new CommonOnClickListener() {
    @Override
    public void click(View v) {
      // This runs only when callback is non-null, since bindContents attaches this listener only
      // in that case.
      callback.delete(TourContentsItemView.this, contentsData);
    }
  };

  public TourContentsItemView(Context context, @NonNull TourContentsData contentsData, @NonNull Callback callback) {
    super(context);
    this.inflate(getContext(), R.layout.item_add_contents_layout, this);
    this.callback = callback;
    // callback is assigned first because bindContents uses it to decide whether the delete icon is
    // shown.
    bindContents(contentsData);
  }

  /**
   * title and length fill the resource's format arguments in that order, for example the title
   * label and 100.
   */
  public final String formatOverLimitMessage(String title, int length) {
    return String.format(getResources().getString(R.string.tour_input_over_limit_length_addition), title, length);
  }

  /**
   * Each call replaces both fields' input filters rather than adding to them, so rebinding does
   * not stack limits. The same number is used for the limit and for the message.
   */
  public final void bindContents(TourContentsData contentsData) {
    this.contentsData = contentsData;

    ((EditText) findViewById(R.id.edittext_contents_input_title)).setFilters(new InputFilter[]{
        new CustomLengthFilter(getContext(), 100, formatOverLimitMessage(getResources().getString(R.string.tour_title_component_title), 100))});
    ((EditText) findViewById(R.id.edittext_contents_input_description)).setFilters(new InputFilter[]{
        new CustomLengthFilter(getContext(), 400, formatOverLimitMessage(getResources().getString(R.string.tour_title_component_description), 400))});

    // 썸네일 이미지
    if (!TextUtils.isEmpty(contentsData.getListimage_url())) {
      // DownloadImageTask gets the target ImageView and the URL. With an empty URL the image view
      // is left as it is.
      new DownloadImageTask((ImageView) findViewById(R.id.image_contents_image))
          .execute(contentsData.getListimage_url());
    }

    if (callback != null) {
      findViewById(R.id.imageview_item_delete).setOnClickListener(deleteClickListener);
    }

    // Without a callback the delete icon is hidden, so nothing can trigger the delete listener.
    if (callback == null) {
      findViewById(R.id.imageview_item_delete).setVisibility(GONE);
    }

    ((TextView) findViewById(R.id.textview_contents_title)).setText(contentsData.getOrigin_imagine_nm());

    // 카테고리
    ((TextView) findViewById(R.id.textview_contents_category)).setText(contentsData.getCategory_nav());

    // The title field shows the saved name, or falls back to the original name when none is saved.
    // The description is filled only when non-empty, so a rebind with an empty description keeps
    // the earlier text.
    if (!TextUtils.isEmpty(contentsData.getContentsNm())) {
      // 항목명
      ((TextView) findViewById(R.id.edittext_contents_input_title)).setText(contentsData.getContentsNm());
    } else {
      ((TextView) findViewById(R.id.edittext_contents_input_title)).setText(contentsData.getOrigin_imagine_nm());
    }

    // 항목 설명
    if (!TextUtils.isEmpty(contentsData.getExplain())) {
      ((TextView) findViewById(R.id.edittext_contents_input_description)).setText(contentsData.getExplain());
    }

    // 필수여부
    ((Switch) findViewById(R.id.switch_mustbe_require)).setChecked(contentsData.getEssentialYn().equals("Y"));

    // 썸네일 클릭
    MoveSangsangViewListener moveListener = new MoveSangsangViewListener();
    // The thumbnail tap target is identified by the original goods ID and contents sequence.
    moveListener.setContentsInfo(contentsData.getOrigin_goods_id(), contentsData.getOrigin_contents_seq());
    findViewById(R.id.layout_thumb_image).setOnClickListener(moveListener);
  }

  public TourContentsData getData() {
    // The title is trimmed before it is stored; the description below is stored untrimmed.
    contentsData.setContentsNm(((TextView)findViewById(R.id.edittext_contents_input_title)).getText().toString().trim());
    contentsData.setExplain(((TextView)findViewById(R.id.edittext_contents_input_description)).getText().toString());
    // The switch state is stored as "Y" or "N".
    contentsData.setEssentialYn(((Switch) findViewById(R.id.switch_mustbe_require)).isChecked() ? "Y" : "N");

    // A title that is empty after trimming, such as "   ", falls back to the original name.
    if (TextUtils.isEmpty(contentsData.getContentsNm())) {
      contentsData.setContentsNm(contentsData.getOrigin_imagine_nm());
    }

    // This is the same object passed to bindContents, now changed in place.
    return contentsData;
  }

  public interface Callback {
    void delete(View vThis, TourContentsData item);
  }
}
