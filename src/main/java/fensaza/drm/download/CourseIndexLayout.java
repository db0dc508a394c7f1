/*
 * Row view for one downloaded item, showing an index label, a name and play, sync and remove
 * buttons. Both constructors inflate the row and bind the buttons to this view. Each click goes to
 * the listener with this row as the argument, so the listener can read back whichever model
 * SetDownIndexInfo or SetDownSangSangInfo stored. Each of those setters fills one model field and
 * leaves the other as it was.
 */
package fensaza.drm.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensaza.drm.models.StudyIndexModel;
import fensaza.drm.models.StudySangSangModel;
import fensaza.library.hunetplayer.R;

// 목차용
public class CourseIndexLayout extends LinearLayout implements View.OnClickListener {
	// 다운로드된 학습 인덱스 정보
	public StudyIndexModel downStudyIndexModel;
	/**
	 * Filled by initView from the inflated layout; the setters below write into these views
	 * without null checks.
	 */
	public TextView index;
	public TextView indexNmView;
	public ImageButton playButton;
	public ImageButton syncButton;
	public ImageButton removeButton;
	/**
	 * While null, onClick returns early and button presses do nothing.
	 */
	public ICourseIndexEventListener eventListener;
	// 다운로드된 상상재생 정보
	public StudySangSangModel downStudySangSangModel;

	public CourseIndexLayout(Context context) {
		super(context);
		this.initView(context);
	}

	public CourseIndexLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public StudyIndexModel GetDownStudyIndexModel() {
		return downStudyIndexModel;
	}

	public StudySangSangModel GetDownStudySangSangModel() {
		return downStudySangSangModel;
	}

	public void SetDownIndexInfo(StudyIndexModel downStudyIndexModel) {
		this.downStudyIndexModel = downStudyIndexModel;
		// Builds the label from index_no and a string resource, e.g. index_no 3 gives "3 "
		// followed by the chapter_unit text.
		this.index.setText(downStudyIndexModel.index_no + " " + getResources().getString(R.string.chapter_unit));
		this.indexNmView.setText(downStudyIndexModel.index_nm);
	}
	public void SetDownSangSangInfo(StudySangSangModel downStudySangSangModel) {
		this.downStudySangSangModel = downStudySangSangModel;
		// Only the name text is updated; the index TextView keeps whatever it showed before.
		this.indexNmView.setText(downStudySangSangModel.contents_nm);
	}
	public void SetEventListener(ICourseIndexEventListener eventListener) {
		this.eventListener = eventListener;
	}
	public void SetIndex(String index) {
		this.index.setText(index);
	}

	public void SetIndexNm(String indexNm) {
		this.indexNmView.setText(indexNm);
	}

	public final void initView(Context context) {
		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children go straight into this LinearLayout, and
		// the findViewById calls below can find them.
		infalInflater.inflate(R.layout.library_course_index_layout, this, true);

		index = (TextView) this.findViewById(R.id.tvIndex);
		indexNmView = (TextView) this.findViewById(R.id.tvIndexNm);
		playButton = (ImageButton) this.findViewById(R.id.ibtnPlay);
		syncButton = (ImageButton) this.findViewById(R.id.ibtnSync);
		removeButton = (ImageButton)this.findViewById(R.id.ibtnRemove);

		playButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(eventListener == null) {
			return;
		}

		// Dispatches by view id; a click from any other view is ignored.
		if(v.getId() == R.id.ibtnPlay) {
			eventListener.OnClickPlay(this);
		} else if(v.getId() == R.id.ibtnSync) {
			eventListener.OnClickSync(this);
		}
		else if(v.getId() == R.id.ibtnRemove) {
			eventListener.OnClickRemove(this);
		}
	}

}
