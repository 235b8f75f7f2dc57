/*
 * getView fills message rows from the screen's MessageBean list, reusing rows through a ViewHolder
 * kept in each row's tag. getMessage and getItem read the same list by position. The list is not
 * copied, so its owner must call notifyDataSetChanged after changing it.
 */
package com.quavizo.btgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.db.MessageBean;
import com.quavizo.btgame.utils.DensityUtil;

import java.util.List;

/**
 * Rows of the stored push messages: title, text, time (add_time is in seconds) and a dot while
 * the message is unread. Shows the screen's own list, so changes to that list appear on
 * notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MessageBean> mMessages;

    public MessageAdapter(Context context, List<MessageBean> messages) {
        this.mContext = context;
        this.mMessages = messages;
    }

    /** The message shown at position. */
    public MessageBean getMessage(int position) {
        return mMessages.get(position);
    }

    @Override
    public int getCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the position rather than the message when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and tagged with its holder. A recycled row already carries the
        // holder from its first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean message = mMessages.get(position);
        holder.titleText.setText(message.getTitle());
        holder.contentText.setText(message.getMsg());
        // The seconds are multiplied by 1000L, making the product a long: 1500000000 s becomes
        // 1500000000000 ms, which would overflow an int.
        holder.timeText.setText(DensityUtil.formatTime(message.getAdd_time() * 1000L, "yyyy-MM-dd HH:mm"));
        // INVISIBLE keeps the dot's space, so rows line up whether read or not. Any read value
        // other than 0 hides the dot.
        holder.unreadDot.setVisibility(message.getRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /** Views of one message row. */
    private static class ViewHolder {
        final TextView titleText;
        final TextView contentText;
        final TextView timeText;
        final View unreadDot;

        ViewHolder(View itemView) {
            titleText = (TextView) itemView.findViewById(R.id.tv_message_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_message_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_message_time);
            unreadDot = itemView.findViewById(R.id.view_unread_dot);
        }
    }
}
