/*
 * One row of the pay-way list; the icon is a drawable name to be resolved at run time, not a
 * resource id.
 */
package com.pritatix.sdk.pay.constant;

/**
 * 充值页支付方式列表的一行：支付方式、图标（drawable 名）、是否选中、是否显示推荐标记。
 */
public class TypeResBean {

    private PayChannelEnum payChannel;
    private String iconId;
    private boolean checked;
    private boolean recommend;

    public TypeResBean(PayChannelEnum payChannel, String iconId, boolean checked, boolean recommend) {
        this.payChannel = payChannel;
        this.iconId = iconId;
        this.checked = checked;
        this.recommend = recommend;
    }

    public PayChannelEnum getPayChannel() {
        return payChannel;
    }

    public String getIconId() {
        return iconId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Checked is the only mutable field, so the list can move the selection between rows without
     * rebuilding them.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRecommend() {
        return recommend;
    }
}
