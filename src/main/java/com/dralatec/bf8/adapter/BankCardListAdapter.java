/*
 * Binds bank cards to rows showing the bank name, a masked account number, the owner name and a
 * logo picked by bank name. The base adapter's getViewHolder and updateView pair looks up a row's
 * views once and then fills them on each bind. The delete icon appears only when isEdit is false.
 * deletePosition and pendingDeleteCard are shared by the icon listener, the dialog buttons and the
 * presenter callbacks, which all change them and redraw through notifyDataSetChanged. Each dialog
 * registers this adapter as its presenter's callback, so the results of delete requests come back
 * here.
 */
package com.dralatec.bf8.adapter;

import android.app.Activity;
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
import com.dralatec.bf8.activity.BankCardListActivity;
import com.dralatec.bf8.model.bean.CardEntity;
import com.dralatec.bf8.presenter.BankCardDeleteCallback;
import com.dralatec.bf8.presenter.BankCardPresenter;

import java.util.List;

/**
 * Lists bank cards. Tapping a delete icon marks that row, the dialog's confirm button sends the
 * delete request, and the success callback removes the confirmed card from the list.
 */
public class BankCardListAdapter extends OptimizedAdapter implements BankCardDeleteCallback {
    private static final String stationEdit = "EDIT";
    private static final String stationSure = "SURE";
    private Context mContext;
    private List<CardEntity> mList;
    private String TAG = BankCardListAdapter.class.getSimpleName();
    /**
     * Index of the row marked for deletion, or -1 when none is. The marked row gets the selected
     * delete icon.
     */
    private int deletePosition = -1;
    /**
     * Card whose delete request was confirmed; the success callback removes this card.
     */
    private CardEntity pendingDeleteCard;
    private boolean isSelected;
    private int mSelectedId;
    private Activity mActivity;
    private BankCardListActivity activity;
    private boolean isEdit;
    /**
     * The owner name is the same on every row. Rows show the value set most recently at the time
     * they are bound.
     */
    private String mName;
    /**
     * This is replaced each time a delete dialog opens, and that dialog's confirm button uses it.
     */
    private BankCardPresenter cardPresenter;
    private BankCardPresenter mCardPresenter;
    private boolean selectState;

    public BankCardListAdapter(BankCardListActivity context, List<CardEntity> list) {
        super(context);
        mContext = context;
        activity = context;
        mList = list;
    }

    public void setEditCondition(boolean isSelected) {
        this.selectState = isSelected;
        notifyDataSetChanged();
    }

    /**
     * This does not redraw the list. Rows pick up the new value at their next bind, so call
     * notifyDataSetChanged for an immediate change.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean getIsEdit() {
        return isEdit;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bank_card;
    }

    // 只显示卡号后四位，其余用*代替
    private void setBankCardNum(CardItemHolder holder, String bankNum) {
        // bankNum must not be null, because length() is called on it.
        int numSize = bankNum.length();
        StringBuffer backStringBuffer = new StringBuffer();
        // For example, "1234567890" has 10 characters, giving 6 asterisks followed by "7890",
        // which is "******7890". A value of 4 characters or fewer appends nothing, so the row
        // shows an empty string.
        if (numSize > 4) {
            String behindString = bankNum.substring(numSize - 4);
            for (int i = 0; i < (numSize - 4); i++) {
                backStringBuffer = backStringBuffer.append("*");
            }
            backStringBuffer.append(behindString);
        }
        holder.cardNumText.setText(backStringBuffer.toString());
    }

    @Override
    protected View updateView(final int position, View convertView, ItemHolder holder) {
        CardItemHolder cardItemHolder = (CardItemHolder) holder;
        CardEntity cardEntity = mList.get(position);

        cardItemHolder.bankNameText.setText(cardEntity.getBankName());
        setBankCardNum(cardItemHolder, cardEntity.getBankAccount());
        // Every row shows the same owner name rather than a value taken from its card.
        cardItemHolder.masterNameText.setText(mName);
        String bankName = mList.get(position).getBankName();
        // A switch on a String needs bankName to be non-null. Labels must match exactly. Any name
        // not listed falls through to the qtyh logo.
        switch (bankName) {
            case "中国银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.boc);
                break;
            case "建设银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.ccb);
                break;
            case "农业银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.abc);
                break;
            case "招商银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.cmb);
                break;
            case "民生银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.cmbc);
                break;
            case "工商银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.icbc);
                break;
            case "中信银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.boc);
                break;
            case "交通银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.jtyh);
                break;
            case "北京银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.bjyh);
                break;
            case "中国邮政储蓄银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.zgyz);
                break;
            case "兴业银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.xyyh);
                break;
            case "浦发银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.pfyh);
                break;
            case "华夏银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.hxyh);
                break;
            case "邯郸银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.hdyh);
                break;
            case "广东发展银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.gfyh);
                break;
            case "中国光大银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.gdyh);
                break;
            case "平安银行":
                cardItemHolder.bankLogo.setImageResource(R.mipmap.payh);
                break;
            default:
                cardItemHolder.bankLogo.setImageResource(R.mipmap.qtyh);
                break;
        }
        // In edit mode the icon is GONE, so it cannot be tapped, and no listener is set during
        // this bind.
        if (isEdit) {
            cardItemHolder.deleteIcon.setVisibility(View.GONE);
        } else {
            cardItemHolder.deleteIcon.setVisibility(View.VISIBLE);
            // Only the marked row draws the selected image, so a redraw moves the highlight
            // whenever deletePosition changes.
            if (deletePosition == position) {
                cardItemHolder.deleteIcon.setImageResource(R.mipmap.delete_column_selected);
            } else {
                cardItemHolder.deleteIcon.setImageResource(R.mipmap.delete_column_idle);
            }
            cardItemHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound. Calling notifyDataSetChanged
                    // redraws the list so that the tapped row shows the selected icon while the
                    // dialog is open.
                    deletePosition = position;
                    showDeleteDialog(deletePosition);
                    notifyDataSetChanged();
                }
            });
        }
        return null;
    }

    private void showDeleteDialog(final int position) {
        // A new presenter is made for each dialog. Its callback is set before initNet and before
        // any request is sent, so the result of the request reaches this adapter.
        cardPresenter = new BankCardPresenter();
        cardPresenter.setCardDeleteCallback(this);
        cardPresenter.initNet();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确认删除吗？").setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The card is read from the list when confirm is pressed, and is the one that
                // the success callback removes.
                pendingDeleteCard = mList.get(position);
                // The list stays unchanged here, and the card is removed only when
                // deleteBankCardSuccess runs.
                cardPresenter.deleteBankCard(pendingDeleteCard.getId());
                // Keeps the highlight on this row while the request is in flight.
                deletePosition = position;
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears the marker so that no row stays highlighted.
                        deletePosition = -1;
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }


    /**
     * getViewHolder fills these fields once for each row view, and updateView reads them on every
     * bind.
     */
    class CardItemHolder implements ItemHolder {
        TextView bankNameText;
        TextView cardNumText;
        TextView masterNameText;
        ImageView deleteIcon;
        ImageView bankLogo;
    }

    @Override
    protected CardItemHolder getViewHolder(View convertView) {
        CardItemHolder holder = null;
        // When there is no row view, nothing is looked up and null is returned.
        if (convertView == null) {
            holder = null;
        } else {
            holder = new CardItemHolder();
            ViewGroup viewGroup = (ViewGroup) convertView;

            holder.cardNumText = getViewFromParent(viewGroup, R.id.tv_card_num);
            holder.bankNameText = getViewFromParent(viewGroup, R.id.tv_bank_name);
            holder.masterNameText = getViewFromParent(viewGroup, R.id.tv_master_name);
            holder.deleteIcon = getViewFromParent(viewGroup, R.id.iv_delete_idle);
            holder.bankLogo = getViewFromParent(viewGroup, R.id.iv_bank_logo);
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
        return i;
    }

    /**
     * The cast is unchecked, so the type of the caller's field decides E. An id that points at a
     * view of another type fails with a ClassCastException at the assignment.
     */
    private <E> E getViewFromParent(ViewGroup viewGroup, int viewId) {
        return (E) viewGroup.findViewById(viewId);
    }


    /**
     * Removes the card whose delete request was confirmed.
     */
    @Override
    public void deleteBankCardSuccess() {
        Log.i(TAG, "deleteBankCardSuccess: ========="+deletePosition);
        // List.remove(Object) matches by equals rather than by index, so the confirmed card is
        // found even if rows moved after the dialog opened.
        mList.remove(pendingDeleteCard);
        pendingDeleteCard = null;
        deletePosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void deleteBankCardFail() {
        Toast.makeText(mContext,"删除银行卡失败，请重试",Toast.LENGTH_SHORT).show();
        deletePosition = -1;
        notifyDataSetChanged();
    }
}
