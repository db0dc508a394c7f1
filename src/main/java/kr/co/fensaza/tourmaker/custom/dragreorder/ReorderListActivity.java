/*
 * An abstract screen for reordering a list that arrives in the intent extra
 * "_intent_key_resorting_list". onCreate sets the layout, reads that list and hands it to
 * initRecyclerView, then wires the cancel and confirm buttons. Each row's drag handle calls back
 * into onStartDrag, which passes the row to the ItemTouchHelper. Confirm passes the adapter's
 * list, in its current order, to the subclass's updateList.
 */
package kr.co.fensaza.tourmaker.custom.dragreorder;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.listener.CancelActivityListener;
import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.util.TourLog;

import unnamed.ItemTouchHelperCallback;

public abstract class ReorderListActivity<T> extends FragmentActivity implements ReorderListAdapter.OnStartDragListener {
    /**
     * Set only in initRecyclerView, so it is null until then; saveClickListener and onStartDrag
     * both depend on it.
     */
    public ReorderListAdapter adapter;
    public ItemTouchHelper itemTouchHelper;

    public View.OnClickListener saveClickListener = new CommonOnClickListener() {
        @Override
        public void click(View v) {
            // This is the adapter's own backing list, which onItemMove reorders in place, so it
            // already holds the dragged order.
            updateList(adapter.getDataList());
        }
    };

    public final void initButtons() {
        findViewById(R.id.button_cancel).setOnClickListener(new CancelActivityListener());
        findViewById(R.id.button_confirm).setOnClickListener(saveClickListener);
    }

    public final void initRecyclerView(ArrayList<T> data) {
        // getAdapter must return a ReorderListAdapter subclass, or this cast throws
        // ClassCastException.
        adapter = (ReorderListAdapter) getAdapter(data);
        adapter.setStartDragListener(this);
        RecyclerView recyclerView = findViewById(R.id.drag_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter);
        // itemTouchHelper must exist before any handle touch reaches onStartDrag.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_resort);
        // This is an unchecked cast, so a list of another element type fails only when an element
        // is used as T. If the extra is absent, null goes to getAdapter as is.
        ArrayList<T> data = (ArrayList<T>) getIntent().getSerializableExtra("_intent_key_resorting_list");

        initRecyclerView(data);
        initButtons();
    }

    @Override
    public void onStartDrag(ReorderViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
        TourLog.d("start drag");
    }

    public abstract RecyclerView.Adapter getAdapter(ArrayList<T> data);

    public abstract void updateList(ArrayList<T> data);
}
