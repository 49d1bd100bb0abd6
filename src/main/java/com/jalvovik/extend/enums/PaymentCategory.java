/*
 * Lists the payment methods, each with a display name, an icon drawable and a show flag, and looks
 * them up from text.
 */
package com.jalvovik.extend.enums;

import com.cosmoplat.rv.R;

public enum PaymentCategory {

    WeChat("微信", R.drawable.img_pay1, true),
    Alipay("支付宝", R.drawable.img_pay2, true),
    UnionPay("银联", R.drawable.img_pay3, true);

    private String name = "";
    private int icon = 0;
    private boolean isShow = false;

    PaymentCategory(String name, int icon, boolean isShow) {
        this.name = name;
        this.icon = icon;
        this.isShow = isShow;
    }

    /**
     * Matches either the constant name or the display name exactly, e.g. "Alipay" or "支付宝" both
     * give Alipay; null or any unmatched text returns null.
     */
    public static PaymentCategory getEnum(String val) {
        for (PaymentCategory item : PaymentCategory.values()) {
            if (item.toString().equals(val) || item.getName().equals(val)) {
                return item;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isShow() {
        return isShow;
    }
}
