package com.quavizo.btgame.model.bean.user;

import java.util.List;

/**
 * Labels the user has and labels to choose from.
 */
public class CommunityLabelBean {

    /** Limit on the total characters of the chosen names. */
    private int label_max_length;
    private List<LabelInfoBean> user_labels;
    private List<LabelInfoBean> labels_list;

    public int getLabel_max_length() {
        return label_max_length;
    }

    public List<LabelInfoBean> getUser_labels() {
        return user_labels;
    }

    public List<LabelInfoBean> getLabels_list() {
        return labels_list;
    }
}
