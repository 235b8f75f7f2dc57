/*
 * Shows the screen's own list of cash options as outlined rows, drawing each row from
 * mSelectedPosition. A tap goes through setSelectedPosition, which redraws every row before the
 * listener hears of it. Until the screen or a tap sets a position, no option is selected.
 */
package com.quavizo.btgame.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.model.bean.innerbean.integral.IntegralWithdrawalBean;

import java.util.List;

/**
 * Cash options of the points withdrawal page: the money and the points it costs. One option is
 * selected (outlined in the primary colour); a tap selects the tapped one and tells the listener.
 */
public class IntegralCashAdapter extends RecyclerView.Adapter<IntegralCashAdapter.CashViewHolder> {

    private final Context mContext;
    private final List<IntegralWithdrawalBean.IntegralCashInfoBean> mCashList;
    /**
     * -1 matches no row, so no option is outlined until setSelectedPosition or a tap sets one.
     */
    private int mSelectedPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public IntegralCashAdapter(Context context, List<IntegralWithdrawalBean.IntegralCashInfoBean> cashList) {
        this.mContext = context;
        this.mCashList = cashList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /** Selects the option at position and redraws the list. */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // The whole list is redrawn because both the old and the new selected row change colour.
        notifyDataSetChanged();
    }

    @Override
    public CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_integral_cash, parent, false);
        return new CashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CashViewHolder holder, int position) {
        IntegralWithdrawalBean.IntegralCashInfoBean cash = mCashList.get(position);
        boolean selected = position == mSelectedPosition;
        // One colour serves both the money text and the outline, so a selected row is primary in
        // both places.
        int color = ContextCompat.getColor(mContext, selected ? R.color.colorPrimary : R.color.color_999999);

        // A money of 10 shows as "10元" and an intergral of 1000 as "1000积分".
        holder.moneyText.setText(cash.getMoney() + "元");
        holder.moneyText.setTextColor(color);
        holder.integralText.setText(cash.getIntergral() + "积分");

        float density = mContext.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * density);
        background.setColor(ContextCompat.getColor(mContext, selected ? R.color.color_fff4e8 : R.color.white));
        // The outline is at least 1px: a density of 0.75 gives 1px and a density of 3 gives 3px.
        // The 4dp corner radius is 12px at density 3.
        background.setStroke((int) Math.max(1, density), color);
        // Each bind builds a new drawable, so rows never share background state.
        holder.itemView.setBackgroundDrawable(background);

        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the bound position can be stale after list
            // changes; it is NO_POSITION while the row is being removed.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is redrawn first, so the listener runs with the new option already
            // marked.
            setSelectedPosition(clicked);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mCashList == null ? 0 : mCashList.size();
    }

    /** Row of one cash option. */
    static class CashViewHolder extends RecyclerView.ViewHolder {
        final TextView moneyText;
        final TextView integralText;

        CashViewHolder(View itemView) {
            super(itemView);
            moneyText = (TextView) itemView.findViewById(R.id.tv_cash_money);
            integralText = (TextView) itemView.findViewById(R.id.tv_cash_integral);
        }
    }
}
