/*
 * Builds one styled text made of a prefix, the current price, two spaces, the word 原价 and the
 * struck-through original price. Each piece's range is measured from the builder length before and
 * after it is appended. Color and size spans are then attached to that range.
 */
package com.dalvivo.user.comm;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

/**
 * 价格文本处理工具类
 * 功能：生成带特色规格的字符串 [当前价格 + 原价(删除线)]
 */
public class PriceSpanUtil {
    /**
     * 生成订单项价格排版 (当前价格 + 原价)
     *
     * @param prefix          前缀文字(如 ￡)
     * @param currentPrice    当前成交价
     * @param originalPrice   原价
     *
     * @param currentColor    当前价格字体颜色
     * @param originalColor   原价字体颜色（通常为灰色）
     * @param currentSizeSp   当前价格字号（单位: sp）
     * @param originalSizeSp  原价字号（单位: sp，通常比当前价格小）
     *
     */
    public static SpannableStringBuilder createPriceWithOriginal(
            String prefix,
            String currentPrice,
            String originalPrice,
            int currentColor,
            int originalColor,
            int currentSizeSp,
            int originalSizeSp) {

        // ==================== 1. 初始化 SpannableStringBuilder ====================
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The prefix and the two spaces get no span, so they use the TextView's own color and
        // size.
        builder.append(prefix);  // 先添加前缀（如 ￡ / $ 等）

        // ==================== 2. 拼接当前价格 + 设置样式 ====================
        int currentStart = builder.length();
        // With prefix "￡", current "9.9" and original "19.9", the text is "￡9.9  原价19.9". The
        // current price spans 1 to 4, 原价 spans 6 to 8, and the original price spans 8 to 12.
        builder.append(currentPrice);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting a style, so each span
        // covers exactly its own piece.
        int currentEnd = builder.length();

        // 设置【当前价格 - 字体颜色】
        builder.setSpan(
                new ForegroundColorSpan(currentColor),
                currentStart,
                currentEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // ✅【当前价格 - 自定义字号】
        builder.setSpan(
                new AbsoluteSizeSpan(currentSizeSp, true),
                currentStart,
                currentEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // ==================== 3. 拼接固定文字：原价 ====================
        builder.append("  ");

        // The word 原价 takes the original price's color and size but no strikethrough.
        int originalWordStart = builder.length();
        builder.append("原价");
        int originalWordEnd = builder.length();

        // ✅ 原价的两个字也同样颜色、同样字号
        builder.setSpan(
                new ForegroundColorSpan(originalColor),
                originalWordStart,
                originalWordEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // With the dip flag true, the size number is in density-independent pixels, so it scales
        // with screen density but not with the user's font size setting.
        builder.setSpan(
                new AbsoluteSizeSpan(originalSizeSp, true),
                originalWordStart,
                originalWordEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // ==================== 4. 拼接原始价格 + 美化样式 ====================
        int originalStart = builder.length();
        // Only this range gets the strikethrough.
        builder.append(originalPrice);
        int originalEnd = builder.length();

        // ✅ 【原始价格 - 字体颜色】
        builder.setSpan(
                new ForegroundColorSpan(originalColor),
                originalStart,
                originalEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // ✅【原始价格 - 字号】
        builder.setSpan(
                new AbsoluteSizeSpan(originalSizeSp, true),
                originalStart,
                originalEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // ✅ 原始价格 - 划线
         builder.setSpan(
            new StrikethroughSpan(),
             originalStart,
             originalEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // ==================== 5. 返回最终排版好的文字 ====================
        return builder;
    }
}
