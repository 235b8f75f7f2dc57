package com.quavizo.btgame.model.bean.innerbean.welfare;

/**
 * Data of a bulk free recharge claim. The screen reads only the state and message of the reply.
 */
public class WelfareResultBean {
}
