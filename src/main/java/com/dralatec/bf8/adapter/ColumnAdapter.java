/*
 * Shows column titles, each with a delete icon that is hidden when isEdit is true. Tapping the
 * icon first checks the entry's fcStatus. Status 1 or 5 blocks deletion with a toast, and any
 * other status opens a confirm dialog. The dialog's presenter reports back through
 * deleteColumnSuccess or deleteColumnFail. deletePosition picks the row whose icon is drawn as
 * selected. pendingDeleteEntity holds the confirmed entry until the success callback removes it.
 */
package com.dralatec.bf8.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.ColumnManageActivity;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.presenter.ColumnPresenter;

import java.util.List;

public class ColumnAdapter extends OptimizedAdapter implements View.OnClickListener, ColumnPresenter.ColumnDeleteCallback {
    private Context mContext;
    private List<ColumnEntity> mList;
    private String TAG = ColumnAdapter.class.getSimpleName();
    private int deletePosition = -1;
    private ColumnEntity pendingDeleteEntity;
    private boolean isEdit;
    /**
     * Holds only the holder of the row bound most recently, because each bind overwrites it.
     */
    private ColumnItemHolder holder;
    private boolean canDelete;
    private ColumnPresenter mColumnPresenter;

    public ColumnAdapter(ColumnManageActivity context, List<ColumnEntity> list, boolean isEdit) {
        super(context);
        mContext = context;
        mList = list;
        // isEdit is set only here, so the mode stays fixed for the life of the adapter.
        this.isEdit = isEdit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_column;
    }

    @Override
    protected View updateView(final int position, View convertView, ItemHolder itemHolder) {
        holder = (ColumnItemHolder) itemHolder;
        ColumnEntity columnEntity = mList.get(position);
        holder.titleText.setText(columnEntity.getTitle());
        if (isEdit) {
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            if (position == deletePosition) {
                holder.deleteIcon.setImageResource(R.mipmap.delete_column_selected);
            } else {
                holder.deleteIcon.setImageResource(R.mipmap.delete_column_idle);
            }
        }
        // The listener is attached even in edit mode, but a GONE icon cannot be tapped.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePosition = position;
                // For example, an entry with status 1 shows a toast and clears the marker. An
                // entry with status 2 opens the dialog and is redrawn as selected.
                if (isCanDelete(deletePosition)) {
                    showDeleteDialog(deletePosition);
                    notifyDataSetChanged();
                } else {
                    // isCanDelete returns false only for 1 or 5, so these cases cover every
                    // blocked entry. The marker is cleared without a redraw, and the list was
                    // never redrawn with it set.
                    switch (mList.get(deletePosition).getFcStatus()) {
                        case 1:
                            Toast.makeText(mContext, "分成中，不能删除", Toast.LENGTH_SHORT).show();
                            deletePosition = -1;
                            break;
                        case 5:
                            Toast.makeText(mContext, "分成申请中，不能删除", Toast.LENGTH_SHORT).show();
                            deletePosition = -1;
                            break;
                    }
                }
            }
        });
        return null;
    }

    private boolean isCanDelete(int deletePosition) {
        // Status 5 gives false and status 2 gives true. The result is also kept in the canDelete
        // field.
        if (mList.get(deletePosition).getFcStatus() == 1 || mList.get(deletePosition).getFcStatus() == 5) {
            canDelete = false;
        }else {
            canDelete = true;
        }
        return canDelete;
    }

    /**
     * 显示是否需要删除的确认框
     *
     * @param position 要删除的栏目位置
     */
    private void showDeleteDialog(final int position) {
        // A new presenter is made for each dialog. Its callback is registered before initNet and
        // before deleteColumn can send a request.
        mColumnPresenter = new ColumnPresenter();
        mColumnPresenter.setDeleteCallback(this);
        mColumnPresenter.initNet();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确认删除吗？").setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read from the list when confirm is pressed. pendingDeleteEntity then
                // names the row that deleteColumnSuccess removes.
                pendingDeleteEntity = mList.get(position);
                // The list stays unchanged until the success callback runs.
                mColumnPresenter.deleteColumn(pendingDeleteEntity.getId());
                deletePosition = position;
                dialog.dismiss();
                notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears the marker so that the highlight goes away.
                        deletePosition = -1;
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

        builder.create().show();
    }


    class ColumnItemHolder implements ItemHolder {
        TextView titleText;
        ImageView deleteIcon;
    }

    @Override
    protected ColumnItemHolder getViewHolder(View convertView) {
        // When there is no row view, nothing is looked up and null is returned.
        ColumnItemHolder holder = null;
        if (convertView == null) {
            holder = null;
        } else {
            holder = new ColumnItemHolder();
            ViewGroup viewGroup = (ViewGroup) convertView;
            holder.titleText = getViewFromParent(viewGroup, R.id.tv_column_title);
            holder.deleteIcon = getViewFromParent(viewGroup, R.id.iv_delete_column);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The cast is unchecked, so the type of the caller's field decides E. A mismatched id fails
     * with a ClassCastException at the assignment.
     */
    private <E> E getViewFromParent(ViewGroup viewGroup, int viewId) {
        return (E) viewGroup.findViewById(viewId);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void deleteColumnSuccess() {
        Log.i(TAG, "deleteColumnSuccess: 删除成功");
        Toast.makeText(mContext,"栏目删除成功",Toast.LENGTH_SHORT).show();
        // pendingDeleteEntity names the confirmed row, whatever deletePosition holds now.
        mList.remove(pendingDeleteEntity);
        pendingDeleteEntity = null;
        deletePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void deleteColumnFail() {
        Toast.makeText(mContext,"栏目删除失败，请重试",Toast.LENGTH_SHORT).show();
        Log.i(TAG, "deleteColumnSuccess: 删除失败");
        // Failure clears only the highlight and leaves the list unchanged.
        deletePosition = -1;
        notifyDataSetChanged();
    }
}
