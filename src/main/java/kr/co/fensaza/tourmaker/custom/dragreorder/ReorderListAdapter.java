/*
 * A base RecyclerView adapter for drag-reorderable lists. It keeps rows in its own items list and
 * reorders that list in place when the touch helper reports a move. On each bind it hooks the
 * row's drag handle so that a touch-down asks startDragListener to begin a drag. Subclasses supply
 * the row layout, the view holder and the per-row binding.
 */
package kr.co.fensaza.tourmaker.custom.dragreorder;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ItemTouchHelperCallback;

public abstract class ReorderListAdapter<T, V extends ReorderViewHolder> extends RecyclerView.Adapter<ReorderViewHolder> implements ItemTouchHelperCallback.ItemTouchAdapter {
  /**
   * This same instance is returned by getDataList, so callers read and can modify the live list.
   */
  public ArrayList<T> items = new ArrayList<>();
  public ReorderListAdapter.OnStartDragListener startDragListener;

  public ArrayList<T> getDataList() {
    return items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The ID is the position, so after a move the same item reports a different ID.
    return position;
  }

  public void add(T data) {
    items.add(data);
    notifyDataSetChanged();
  }

  public void addAll(List<T> data) {
    items.addAll(data);
    notifyDataSetChanged();
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Only the two entries are exchanged. Moving [A,B,C] from 0 to 2 in a single call gives
    // [C,B,A], not [B,C,A].
    Collections.swap(items, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return false;
  }

  public void setStartDragListener(ReorderListAdapter.OnStartDragListener listener) {
    startDragListener = listener;
  }

  @Override
  public void onBindViewHolder(final ReorderViewHolder holder, final int position) {
    initData(holder, items.get(position));
    // Start a drag whenever the handle view is touched
    holder.dragHandlerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (startDragListener != null) {
            startDragListener.onStartDrag(holder);
          }
        }
        // Returning false does not consume the touch, so the view's other touch handling still
        // runs.
        return false;
      }
    });
  }

  @Override
  public ReorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    // createViewHolder returns V, which extends ReorderViewHolder, so the return type fits without
    // a cast.
    return createViewHolder(view);
  }

  public abstract V createViewHolder(View view);
  @LayoutRes
  public abstract int getLayoutId();
  public abstract void initData(ReorderViewHolder viewHolder, T data);

  public interface OnStartDragListener {
    void onStartDrag(ReorderViewHolder viewHolder);
  }
}
