package com.jalvinor.zhang.calligraphy.common;

/**
 * Display names of the server's VIP types (VipGoodsModel.vipType, CouponModel.vipType).
 */
public class VipTypeNames {

    /**
     * "month", "year" or "forever" gives its name, e.g. "year" gives 年度会员; any other value is
     * shown as it is.
     */
    public static String getVipLableByValue(String vipType) {
        switch (vipType) {
            case "month":
                return "月度会员";
            case "year":
                return "年度会员";
            case "forever":
                return "永久会员";
            default:
                return vipType;
        }
    }
}
