/*
 * Rejects search input that contains any listed keyword, checked as a case-insensitive substring
 * match against the whole query.
 */
package com.dalvivo.user.comm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 搜索敏感词过滤工具
 * 功能：判断用户输入内容是否包含禁止关键词
 */
public class SearchFilter {

    // 禁止搜索的关键词集合
    private static final Set<String> BLOCKED_KEYWORDS = new HashSet<>(Arrays.asList(
            // 酒店、公寓类
            "酒店", "中南海", "公寓", "小区", "民宿", "旅馆", "旅店", "旅社",
            "家园", "嘉园", "佳园", "庄园", "馨园", "佳苑", "华苑", "嘉苑", "宾馆", "和苑",
            "欣园", "茂府", "雅园", "别墅", "公馆", "美苑",

            // 地区、区域
            "东区", "中区", "南区", "北区", "西区",
            "南里", "北里", "东里", "西里", "中里",
            "一区", "二区", "三区", "四区", "五区", "六区", "七区", "八区", "九区",
            "B区", "A区", "C区", "D区", "E区", "F区", "G区",
            "社区", "一里", "二里", "三里", "四里", "五里", "六里", "七里", "八里", "九里",
            "首府", "一号院", "二号院", "三号院", "四号院", "五号院", "六号院", "七号院", "八号院", "九号院",

            // 按摩、SPA 类
            "按摩", "会所", "私人", "私密", "spa", "SPA", "男士", "理疗",
            "助教", "瑜伽", "轻体", "针灸", "足浴", "足疗", "浴", "温泉", "养生",

            // 连锁酒店
            "汉庭", "如家", "7 天", "城市便捷", "格林豪泰", "全季", "丽枫", "维也纳", "宜尚",
            "桔子", "亚朵", "开元名都", "锦江"
    ));

    /**
     * 校验搜索关键词是否合法
     * @param query 用户输入的搜索内容
     * @return true 可以搜索 / false 包含禁词，禁止搜索
     */
    static boolean canSearch(String query) {
        // Null or whitespace-only input is allowed.
        if (query == null || query.trim().isEmpty()) {
            return true;
        }

        String lowerCaseQuery = query.toLowerCase();

        // Set order does not matter because any hit returns false. "Spa center" fails on "spa",
        // and the single character 浴 rejects any query that contains it.
        for (String bad : BLOCKED_KEYWORDS) {
            if (lowerCaseQuery.contains(bad.toLowerCase())) {
                return false; // 包含禁词，禁止搜索
            }
        }
        return true;
    }
}
