/*
 * Describes one membership product and builds it from a loosely typed map. toIns copies only keys
 * that are present and non-null, coercing numbers and strings so that server values of mixed types
 * still load. The other methods derive display and purchase details from those fields: formatted
 * prices, the product id to buy, a fallback name, bonus days parsed from tips text, and a duration
 * in months. gapPrice is set only through setGapPrice, and when it is positive it replaces the
 * price for special purchases.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VipProductInfo {
    public boolean isPremium;
    public int months;
    public int price;
    private int originalPrice;
    public String pricePerMonth = "";
    public String tips = "";
    public boolean isAutoRenew;
    private String productId;
    public boolean availableForAliCyclePay;
    public String title;
    /** 会员等级 */
    public String tier = "";
    /** 后台 presentTips，如「赠送 N 天」 */
    public String presentTips = "";
    public String mode;
    private int gapPrice;
    public boolean canCharge = true;

    /**
     * Returns null for a null map instead of letting toIns fail on its first containsKey call.
     */
    public static VipProductInfo fromMembershipMap(Map map) {
        if (map == null) {
            return null;
        }
        return toIns(map);
    }

    private static String stringValue(Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue, while other values are parsed and then rounded. So a
     * Double of 29.6 gives 29, the string "29.6" gives 30, and anything unparseable gives 0.
     */
    private static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Math.round(Double.parseDouble(String.valueOf(value)));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 需要差价且差价大于 0 时返回差价，否则返回原价
     * */
    public int getFinalPrice(boolean isSpecial){
        // Example: with gapPrice 30 and price 50, a special call gives 30 and a non-special call
        // gives 50; with gapPrice 0, both give 50.
        if (isSpecial){
            if (gapPrice > 0){
                return gapPrice;
            }
        }
        return price;
    }

    /**
     * Non-premium products, and premium products bought without the special flag, keep the stored
     * productId. A special premium purchase builds its id from the gap prefix plus
     * getFinalPrice(true), so gapPrice 30 gives the suffix 30, and the full price is used when no
     * gap is set.
     */
    public String getProductIdByPm(boolean isSpecial){
        if (!isPremium) {
            return this.productId;
        }
        if (isSpecial){
            return "com.hustlzp.xcz.gap." + getFinalPrice(true);
        }
        return this.productId;
    }

    private String convertPriceTxt(int price){
        // The #.00 pattern always prints two decimals and drops a zero integer part, so 30 becomes
        // "30.00" and 0 becomes ".00". The decimal separator follows the default locale.
        java.text.DecimalFormat format = new java.text.DecimalFormat("#.00");
        return format.format(price) ;
    }
    public static  VipProductInfo toIns(Map map){
        VipProductInfo modelInfo = new VipProductInfo();
		// Each key is copied only when it is present and non-null, so absent keys keep the field
		// initializers, such as "" for tips. gapPrice and canCharge are never read from the map.
		if (map.containsKey("price")&&map.get("price")!=null){
			modelInfo.price = intValue(map.get("price"));
		}
		if (map.containsKey("isPremium")&&map.get("isPremium")!=null){
			// Boolean keys are cast directly, so these values must arrive as Boolean objects; a
			// string such as "true" would throw ClassCastException.
			modelInfo.isPremium = (boolean)map.get("isPremium");
		}
        if (map.containsKey("months")&&map.get("months")!=null){
            modelInfo.months = intValue(map.get("months"));
        }
        if (map.containsKey("originalPrice")&&map.get("originalPrice") !=null){
            modelInfo.originalPrice = intValue(map.get("originalPrice"));
        }
        if (map.containsKey("isAutoRenew")&&map.get("isAutoRenew")!=null){
            modelInfo.isAutoRenew = (boolean)map.get("isAutoRenew");
        }
        if (map.containsKey("productId")&&map.get("productId")!=null){
            modelInfo.productId = stringValue(map.get("productId"));
        }
        if (map.containsKey("availableForAliCyclePay")&&map.get("availableForAliCyclePay")!=null){
            modelInfo.availableForAliCyclePay = (boolean)map.get("availableForAliCyclePay");
        }
        if (map.containsKey("title")&&map.get("title")!=null){
            modelInfo.title = stringValue(map.get("title"));
        }
        if (map.containsKey("tier")&&map.get("tier")!=null){
            modelInfo.tier = stringValue(map.get("tier"));
        }
        if (map.containsKey("presentTips")&&map.get("presentTips")!=null){
            modelInfo.presentTips = stringValue(map.get("presentTips"));
        }
        if (map.containsKey("pricePerMonth")&&map.get("pricePerMonth")!=null){
            modelInfo.pricePerMonth = stringValue(map.get("pricePerMonth"));
        }
        if (map.containsKey("tips")&&map.get("tips")!=null){
            modelInfo.tips = stringValue(map.get("tips"));
        }
        if (map.containsKey("mode")&&map.get("mode")!=null){
            modelInfo.mode = stringValue(map.get("mode"));
        }
        return modelInfo;
    }

    /** 有差价时返回差价文案，否则返回原价文案 */
    public String getGapPrice() {
        if (gapPrice <= 0) {
            return getPrice();
        }
        return convertPriceTxt(gapPrice);
    }

    public void setGapPrice(int specialPrice) {
        this.gapPrice = specialPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductIdForAli() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** 接口原价，无则 "" */
    public String getOriginalPrice() {
        // Zero or negative original prices give an empty string, whereas getPrice formats 0 as
        // ".00".
        if (originalPrice <= 0) {
            return "";
        }
        return convertPriceTxt(originalPrice);
    }

    public String getPrice() {
        return convertPriceTxt(price);
    }

    public String getPricePerMonth() {
        return pricePerMonth;
    }

    public String getTips() {
        return tips;
    }

    public String getProductName() {
        // Auto-renew products map 1, 3, 6 and 12 months to fixed names and any other count to a
        // generic pattern, so 2 months gives 连续包2个月. Non-renewing products give the month count
        // followed by 个月 in every branch.
        if (isAutoRenew) {
            if (months == 1) {
                return "连续包月";
            } else if (months == 12) {
                return "连续包年";
            } else if (months == 3) {
                return "连续包季";
            } else if (months == 6) {
                return "连续包半年";
            } else {
                return "连续包" + months + "个月";
            }
        } else {
            if (months == 1) {
                return months + "个月";
            } else if (months == 12) {
                return months + "个月";
            } else if (months == 3) {
                return months + "个月";
            } else if (months == 6) {
                return months + "个月";
            } else {
                return months + "个月";
            }
        }
    }

    public String getTitle() {
        // The stored title is used unless it is null or empty, in which case the name derived from
        // months and isAutoRenew is used instead.
        return !TextUtils.isEmpty(title) ? title : getProductName();
    }

    public String getTier() {
        return tier;
    }

    public String getPresentTips() {
        return presentTips;
    }

    /**
     * 从后台赠送文案解析天数，例如「赠送 3 天」
     */
    public int resolvePresentBonusDays() {
        // presentTips is checked first, and tips only when presentTips yields no positive day
        // count.
        int fromPresentTips = parsePresentBonusDays(presentTips);
        if (fromPresentTips > 0) {
            return fromPresentTips;
        }
        return parsePresentBonusDays(tips);
    }

    private static int parsePresentBonusDays(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Only the first match is used, and whitespace is allowed around the digits, so "赠送 7 天"
        // gives 7. A digit run too long for an int throws NumberFormatException and gives 0.
        Matcher matcher = Pattern.compile("赠送\\s*(\\d+)\\s*天").matcher(text);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 解析套餐月数；months 缺失时从 productId 和 title 推断，永久套餐返回 0
     */
    public int resolveDurationMonths() {
        if (months > 0) {
            return months;
        }
        // Without a positive months value, productId and title are joined, lowercased and searched
        // in a fixed order. Lifetime words return 0 first, thirty and ten years are checked before
        // three years, and half-year and quarter before a plain year. The order matters because
        // text such as 三十年 or 半年 also contains the shorter keys. If nothing matches, the result is
        // 1.
        String source = ((productId != null ? productId : "") + " " + (title != null ? title : "")).toLowerCase();
        if (source.contains("lifetime") || source.contains("永久") || source.contains("终身")) {
            return 0;
        }
        if (source.contains("三十") || source.contains("30year") || source.contains("30-year")) {
            return 12 * 30;
        }
        if (source.contains("十年") || source.contains("10year")) {
            return 12 * 10;
        }
        if (source.contains("三年") || source.contains("3year") || source.contains("3-year")) {
            return 12 * 3;
        }
        if (source.contains("半年") || source.contains("halfyear") || source.contains("half-year")) {
            return 6;
        }
        if (source.contains("季") || source.contains("quarter")) {
            return 3;
        }
        if (source.contains("年") || source.contains("year")) {
            return 12;
        }
        return 1;
    }

    @Override
    public String toString() {
        // Title, tier, tips, presentTips, pricePerMonth and mode are left out of this text.
        return "VipProductInfo{" +
                "productId='" + productId + '\'' +
                ", months=" + months +
                ", price=" + price +
                ", originalPrice=" + originalPrice +
                ", isPremium=" + isPremium +
                ", isAutoRenew=" + isAutoRenew +
                ", availableForAliCyclePay=" + availableForAliCyclePay +
                ", gapPrice=" + gapPrice +
                ", canCharge=" + canCharge +
                '}';
    }
}
