package com.quavizo.btgame.model.bean.innerbean;

import java.util.List;

/**
 * Data for the bank card binding form: the mobile number on record and the banks that can be
 * chosen.
 */
public class BankBean {

    /** Mobile number on record; empty when the user has none. */
    private String mobile;
    /** Banks offered in the chooser. */
    private List<BankInfoBean> bank_list;

    public String getMobile() {
        return mobile;
    }

    public List<BankInfoBean> getBank_list() {
        return bank_list;
    }

    /**
     * One bank of the chooser.
     */
    public static class BankInfoBean {

        /** Bank name, also sent as the bank code when binding. */
        private String bank_name;
        /** Service hotline of the bank. */
        private String tel;

        public String getBank_name() {
            return bank_name;
        }

        public String getTel() {
            return tel;
        }
    }
}
