package com.quavizo.btgame.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 客服中心 category read from the bundled kefu JSON: title, a mipmap name (res) and its questions.
 */
public class KefuItemBean {

    private String title;
    private String res;
    private List<ItemsBean> items;

    public String getTitle() {
        return title;
    }

    public String getRes() {
        return res;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One question of a category: title1 is the question, content its answer. Parcelable, as the
     * detail screen gets the list in its arguments.
     */
    public static class ItemsBean implements Parcelable {

        private int id;
        private String title1;
        private String content;

        public ItemsBean() {
        }

        protected ItemsBean(Parcel in) {
            id = in.readInt();
            title1 = in.readString();
            content = in.readString();
        }

        public int getId() {
            return id;
        }

        public String getTitle1() {
            return title1;
        }

        public String getContent() {
            return content;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title1);
            dest.writeString(content);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };
    }
}
