package com.quavizo.btgame.model.bean.innerbean.integral;

import java.util.List;

/**
 * Points withdrawal page data: the bound bank card, if any, and the cash options.
 */
public class IntegralWithdrawalBean {

    /** Null when no card is bound. */
    private BankInfoBean bank_info;
    private List<IntegralCashInfoBean> cash_list;

    public BankInfoBean getBank_info() {
        return bank_info;
    }

    public List<IntegralCashInfoBean> getCash_list() {
        return cash_list;
    }

    /**
     * A bank card bound by the user. Its toString is the text the screens show.
     */
    public static class BankInfoBean {

        /** Bank chosen from the list. */
        private String bank_code;
        /** Branch name. */
        private String bank_name;
        /** Card number. */
        private String bank_no;
        /** Card holder. */
        private String usr_name;

        public String getBank_code() {
            return bank_code;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBank_no() {
            return bank_no;
        }

        public String getUsr_name() {
            return usr_name;
        }

        /**
         * The text shown for a bound card: bank, branch, holder and card number.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(bank_code).append(" ").append(bank_name).append("\n");
            sb.append(usr_name).append(" ").append(bank_no);
            return sb.toString();
        }
    }

    /**
     * One cash option: the points it costs and the money it gives.
     */
    public static class IntegralCashInfoBean {

        /** Points needed. */
        private int intergral;
        /** Money paid out. */
        private String money;

        public int getIntergral() {
            return intergral;
        }

        public String getMoney() {
            return money;
        }
    }
}
