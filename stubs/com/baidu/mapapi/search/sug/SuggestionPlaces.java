// Stand-in data for the Baidu map SDK's place suggestion service (not available from a
// registry): the places SuggestionSearch searches, in BD09LL coordinates. Most are in 北京, the
// city the app searches; the tags carry the words of the app's default keywords. A district, as
// the service gives it, has no point.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class SuggestionPlaces {

    /**
     * Wrapped as unmodifiable, so callers cannot add or drop places at run time; the real
     * suggestion service answers each request from its online data instead of a fixed list.
     */
    static final List<SuggestionResult.SuggestionInfo> PLACES = Collections.unmodifiableList(Arrays.asList(
            place("全聚德烤鸭店(前门店)", "前门大街30号", "北京市", "东城区", "95b023372ddb5294e0ebaab1", "美食;中餐厅;餐饮", 39.901526, 116.404706),
            place("护国寺小吃(护国寺总店)", "护国寺大街93号", "北京市", "西城区", "4ac507c89147392beef97f01", "美食;小吃快餐", 39.943280, 116.379836),
            place("簋街美食街", "东直门内大街", "北京市", "东城区", "9605a6223e5861d2e84ba648", "美食;美食街;小吃", 39.947210, 116.431980),
            place("西单大悦城", "西单北大街131号", "北京市", "西城区", "f5b02307befcf5b0c86767aa", "购物;商场;购物中心", 39.917690, 116.379180),
            place("北京SKP", "建国路87号", "北京市", "朝阳区", "fedced8d47501c98f1f61196", "购物;商场;购物中心", 39.915430, 116.490530),
            place("国家会议中心", "天辰东路7号", "北京市", "朝阳区", "41b30d58ae39d7415c0c91cd", "展会;会展中心;活动", 40.006050, 116.401270),
            place("中国国际展览中心(朝阳馆)", "北三环东路6号", "北京市", "朝阳区", "c3ee6424d19d5db5b00599e4", "展会;会展中心", 39.969360, 116.449980),
            place("麦乐迪KTV(朝阳门店)", "朝阳门外大街19号", "北京市", "朝阳区", "31409d5f6183f6f243a10aa4", "休闲娱乐;KTV;唱歌", 39.930230, 116.447590),
            place("颐和园", "新建宫门路19号", "北京市", "海淀区", "e3a908a82a6a9db6fd486f04", "旅游景点;景区;公园", 40.006380, 116.281960),
            place("朝阳公园", "朝阳公园南路1号", "北京市", "朝阳区", "ac873c607255e5e6866d05ba", "旅游景点;公园", 39.946480, 116.486430),
            place("五棵松体育馆", "复兴路69号", "北京市", "海淀区", "8aa2064c61c00b02da15afe8", "运动健身;体育场馆;球馆", 39.913810, 116.287640),
            place("工人体育场", "工人体育场北路", "北京市", "朝阳区", "42718433aeb174d369d1c108", "运动健身;体育场馆;球场", 39.936560, 116.454380),
            place("国家图书馆", "中关村南大街33号", "北京市", "海淀区", "1ce0eee90360a16e5fd6e39d", "教育培训;图书馆;读书馆;自习", 39.950030, 116.335970),
            place("迷城剧本杀密室(鼓楼店)", "鼓楼东大街103号", "北京市", "东城区", "e79d8fa74478601ec322bae7", "休闲娱乐;剧本杀;密室", 39.947810, 116.409970),
            place("星巴克(王府井店)", "王府井大街138号", "北京市", "东城区", "e459e922bb1e2b75c12f4acf", "美食;咖啡厅;咖啡", 39.917060, 116.418210),
            place("老舍茶馆", "前门西大街正阳市场3号楼", "北京市", "西城区", "753e3800de5f19b79813d9b0", "美食;茶座;茶馆", 39.906230, 116.401120),
            place("百老汇影城(东方新天地店)", "东长安街1号东方广场", "北京市", "东城区", "1bcbd458fbd11d6968653221", "休闲娱乐;电影院;影院", 39.915950, 116.419650),
            place("网鱼网咖(中关村店)", "中关村大街19号", "北京市", "海淀区", "86c0c9cb6cb97e86615d22dc", "休闲娱乐;网吧;游戏", 39.984010, 116.323780),
            place("悦享棋牌(望京店)", "望京街10号", "北京市", "朝阳区", "bb101ed55aff3e9d30a3a724", "休闲娱乐;棋牌室;棋牌", 39.997830, 116.487260),
            place("798艺术区", "酒仙桥路4号", "北京市", "朝阳区", "e140141793a509a46b8bb2d1", "旅游景点;文化艺术;展会;活动", 39.990290, 116.502510),
            place("首都剧场", "王府井大街22号", "北京市", "东城区", "fddceb6f6baf9e542a8871bc", "休闲娱乐;剧院", 39.923580, 116.417560),
            new SuggestionResult.SuggestionInfo("朝阳区", "", "北京市", "", "", "", null),
            place("南翔馒头店(豫园店)", "豫园路85号", "上海市", "黄浦区", "dd218d1885b66745fa81ec65", "美食;小吃快餐", 31.233580, 121.498530),
            place("上海新天地", "马当路245号", "上海市", "黄浦区", "f4b7d72055f833b58fff2911", "购物;商场", 31.225130, 121.480430),
            place("陶陶居(第十甫路店)", "第十甫路20号", "广州市", "荔湾区", "2734465cc96d61386e96bc34", "美食;茶楼;餐饮", 23.124620, 113.258360),
            place("广州塔", "阅江西路222号", "广州市", "海珠区", "ffac86185e4e56376c268f33", "旅游景点;景区", 23.112460, 113.331080),
            place("深圳湾公园", "滨海大道", "深圳市", "南山区", "25d4eb48c4253ce660ceb00b", "旅游景点;公园", 22.520390, 113.955430),
            place("宽窄巷子", "长顺上街127号", "成都市", "青羊区", "943c12d284057cd409e39157", "旅游景点;景区;美食", 30.670870, 104.062450),
            place("鹤鸣茶社", "人民公园内", "成都市", "青羊区", "5b95c30bb52830ab490fde13", "美食;茶馆", 30.663920, 104.062870)
    ));

    private static SuggestionResult.SuggestionInfo place(String name, String address, String city, String district,
                                                         String uid, String tag, double lat, double lng) {
        return new SuggestionResult.SuggestionInfo(name, address, city, district, uid, tag, new LatLng(lat, lng));
    }
}
