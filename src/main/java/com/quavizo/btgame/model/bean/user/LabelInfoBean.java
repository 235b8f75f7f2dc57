package com.quavizo.btgame.model.bean.user;

/**
 * A personal label.
 */
public class LabelInfoBean {

    private int label_id;
    private String label_name;
    /** Group of the label, 1 to 6. */
    private int label_type;

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public int getLabel_type() {
        return label_type;
    }
}
