/*
 * A base row holder that asks its subclass for the drag handle view once, during construction.
 */
package kr.co.fensaza.tourmaker.custom.dragreorder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ReorderViewHolder extends RecyclerView.ViewHolder {
  public View dragHandlerView;

  public ReorderViewHolder(View itemView) {
    super(itemView);

    // This runs before the subclass constructor body, so an implementation can rely only on
    // itemView, not on its own fields.
    dragHandlerView = getDragHandlerView();
  }

  public abstract View getDragHandlerView();
}
