/*
 * Shows the students of a process in a selectable list and removes the chosen ones from the
 * process on the server. onCreate loads the layout and reads the student list and process from the
 * intent, then initViews builds the adapter and wires the buttons. The delete button gathers the
 * selected rows and asks for confirmation, then requestDeleteStudents posts their IDs. On success
 * the student list is handed back as the result and the screen closes.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.fensaza.network.Call;
import kr.co.fensaza.network.JsonResponse;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.StudentListAdapter;
import kr.co.fensaza.tourmaker.common.SamApi;
import kr.co.fensaza.tourmaker.data.TourProcessData;
import kr.co.fensaza.tourmaker.data.TourStudentData;
import kr.co.fensaza.tourmaker.listener.CancelActivityListener;
import kr.co.fensaza.tourmaker.listener.SelectAllItemListener;
import kr.co.fensaza.tourmaker.listener.StudentSelectItemListener;
import kr.co.fensaza.tourmaker.listener.common.ApiResponseCallback;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.TourCall;
import kr.co.fensaza.tourmaker.util.TourLog;

public class EditStudentActivity extends FragmentActivity {

    public TourProcessData process;

    /**
     * Student list from the intent; row indexes in studentAdapter match positions in this list,
     * and the delete listener relies on that.
     */
    public ArrayList<TourStudentData> students;
    public StudentListAdapter studentAdapter;

    public View.OnClickListener deleteClickListener = new CommonOnClickListener() {
        @Override
        public void click(View view) {
            final ArrayList<TourStudentData> selectedStudents = new ArrayList<>();

            // Selection is read from the adapter by position and mapped back to a student by the
            // same index.
            for (int i = 0, count = students.size(); i < count; i++) {
                if (studentAdapter.isSelected(i)) {
                    selectedStudents.add(students.get(i));
                }
            }

            // With nothing selected, the button closes the screen with RESULT_CANCELED instead of
            // showing the confirmation dialog.
            if (selectedStudents.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog));
                builder.setMessage(R.string.tour_popup_delete_student_info)
                        .setPositiveButton(R.string.tour_popup_confirm, new DialogInterface.OnClickListener() {
                            // 학생 삭제
                            public void onClick(DialogInterface dialog, int which) {
                                requestDeleteStudents(selectedStudents);
                            }
                        })
                        .setNegativeButton(R.string.tour_popup_cancel, new DialogInterface.OnClickListener() {
                            // Cancel
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                EditStudentActivity.this.setResult(Activity.RESULT_CANCELED);
                EditStudentActivity.this.finish();
            }
        }
    };

    public final void requestDeleteStudents(List<TourStudentData> students) {
        // The base parameters come first, and each deletable student adds its own userId pair, so
        // two deletable students give processCd=P&processSettingSeq=S&userId=a&userId=b.
        String param = String.format("processCd=%s&processSettingSeq=%s", process.getProcessCode(), process.getProcessSettingSeq());

        for (TourStudentData student : students) {
            // Selected students whose isDeletable is false are left out of the request without any
            // message.
            if (student.isDeletable()) {
                param += "&userId=" + student.getId();
            }
        }

        TourLog.d("post param : " + param);

        new TourCall(SamApi.DELETE_STUDENT_TO_RPCESS)
                .setMethod("POST")
                .setRequestType("application/x-www-form-urlencoded")
                .setParamString(param)
                .call(new ApiResponseCallback(this, false) {
                    @Override
                    public void onSuccess(Call call, JsonResponse response) {
                        Intent data = new Intent();
                        // The result carries the students field under the same key it was read
                        // from in onCreate.
                        data.putExtra("_intent_key_student_list", EditStudentActivity.this.students);
                        EditStudentActivity.this.setResult(Activity.RESULT_OK, data);
                        EditStudentActivity.this.finish();
                    }
                });

    }

    /**
     * Must run after setContentView and after students is set, because it looks up views in the
     * layout and builds the adapter from that list.
     */
    public final void initViews() {
        View selectAllButton = findViewById(R.id.button_selectall);

        studentAdapter = new StudentListAdapter(this, students, StudentListAdapter.TYPE_DELETE);
        ListView listView = (ListView) findViewById(R.id.listview_student_list);
        listView.setAdapter(studentAdapter);
        // The item click listener gets the select-all button, and the select-all listener gets the
        // adapter that holds the selection state.
        listView.setOnItemClickListener(new StudentSelectItemListener(selectAllButton));

        findViewById(R.id.button_cancel).setOnClickListener(new CancelActivityListener());
        selectAllButton.setOnClickListener(new SelectAllItemListener(studentAdapter));
        findViewById(R.id.button_delete).setOnClickListener(deleteClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_student);

        students = (ArrayList<TourStudentData>) getIntent().getSerializableExtra("_intent_key_student_list");
        process = (TourProcessData) getIntent().getSerializableExtra("_intent_key_process_data");

        // initViews comes last because the layout and both intent values must already be in place.
        initViews();
    }
}
