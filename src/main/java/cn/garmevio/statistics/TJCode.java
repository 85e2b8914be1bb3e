/*
 * Holds a static lookup table from nested screen and action labels to seven-digit statistics
 * codes, filled by a single static method. Callers must run initPageCodes before reading
 * pageCodes, because the map starts empty and a get on a missing label returns null. Labels are
 * nested with '/', '----' or '---' as separators and are matched only as exact strings, so each
 * group's separator style must be copied exactly. Several labels share one code, so the table
 * cannot be reversed to recover a single label from a code.
 */
package cn.garmevio.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计分析用数据
 * <br/>
 * 为统计分析解析动作code与界面名称之间的映射
 * key:界面名称  value:code
 */

public class TJCode {
    /**
     * Created empty when the class loads, and holds entries only after initPageCodes has run.
     * Because it is public, any caller can also add or replace entries, and a put on an existing
     * label overwrites the earlier code.
     */
    public static Map<String, String> pageCodes = new HashMap<String, String>();

    /**
     * Fills pageCodes with fixed label-to-code pairs using plain put calls and never clears the
     * map first. Running it again re-puts the same pairs, so repeated calls leave the same
     * contents rather than duplicates, and entries added under other labels survive a rerun.
     */
    public static void initPageCodes() {
        // A top-level label names a screen and each '/' adds a deeper step; for example, the home
        // screen label maps to 1200001 while its nested recommended-template action maps to
        // 1200002.
        pageCodes.put("首页", "1200001");
        pageCodes.put("首页/点击首页推荐模板", "1200002");
        pageCodes.put("首页/点击更多模板按钮", "1200003");

        pageCodes.put("选图界面", "1200061");

        pageCodes.put("拼图制作", "1200062");
        pageCodes.put("拼图制作/左上角返回按钮", "1200103");
        pageCodes.put("拼图制作/右上角保存按钮", "1200102");
        pageCodes.put("拼图制作/底部换模板按钮", "1200063");
        pageCodes.put("拼图制作/底部换底色按钮", "1200064");
        pageCodes.put("拼图制作/进入编辑文字", "1200100");
        pageCodes.put("拼图制作/进入编辑文字/点击修改样式按钮", "1200101");

        pageCodes.put("保存界面", "1200104");
        pageCodes.put("保存界面/底部添加文字按钮", "1200105");
        pageCodes.put("保存界面/底部分享按钮", "1200106");
        // Each share target has a pair of labels: the plain one for the tap and the one ending in
        // '-成功' for the completed share, with consecutive codes such as 1200107 and 1200108.
        pageCodes.put("保存界面/底部分享按钮/分享到微信", "1200107");
        pageCodes.put("保存界面/底部分享按钮/分享到微信-成功", "1200108");
        pageCodes.put("保存界面/底部分享按钮/分享到朋友圈", "1200109");
        pageCodes.put("保存界面/底部分享按钮/分享到朋友圈-成功", "1200110");
        pageCodes.put("保存界面/底部分享按钮/分享到qq空间", "1200111");
        pageCodes.put("保存界面/底部分享按钮/分享到qq空间-成功", "1200112");
        pageCodes.put("保存界面/底部分享按钮/分享到新浪", "1200113");
        pageCodes.put("保存界面/底部分享按钮/分享到新浪-成功", "1200114");
        pageCodes.put("保存界面/底部分享按钮/分享到poco", "1200115");
        pageCodes.put("保存界面/底部分享按钮/分享到poco-成功", "1200116");
        pageCodes.put("保存界面/底部分享按钮/分享到instagram", "1200117");
        pageCodes.put("保存界面/底部分享按钮/分享到instagram-成功", "1200118");

        pageCodes.put("选模板界面", "1200066");
        pageCodes.put("选模板界面/解锁便签分类", "1200067");

        pageCodes.put("关于", "1200004");
        pageCodes.put("关于/分享给好友", "1200005");
        pageCodes.put("关于/分享给好友/成功分享", "1200065");
        pageCodes.put("关于/问题反馈", "1200006");

        pageCodes.put("成功解锁", "1200120");

        // Codes here do not follow label order: the two source screens take 1200146 and 1200147,
        // and their save and share actions follow from 1200148.
        pageCodes.put("APP互推/从poco相机过来", "1200146");
        pageCodes.put("APP互推/从poco相机过来/保存", "1200148");
        pageCodes.put("APP互推/从poco相机过来/分享", "1200149");
        pageCodes.put("APP互推/从美人相机过来", "1200147");
        // Unlike the poco entries above, these two labels append the action directly with no '/'
        // before it. A lookup built by joining the parts with '/' finds nothing and gets null.
        pageCodes.put("APP互推/从美人相机过来保存", "1200150");
        pageCodes.put("APP互推/从美人相机过来分享", "1200151");

        pageCodes.put("精彩推荐界面", "1200152");

        pageCodes.put("首页/广场", "1200492");
        pageCodes.put("首页/登录", "1200493");
        pageCodes.put("首页/登录/创建账号", "1200494");
        pageCodes.put("首页/登录/忘记密码", "1200495");
        pageCodes.put("首页/登录/手机号登录", "1200496");
        pageCodes.put("首页/登录/微信登录", "1200497");
        pageCodes.put("首页/登录/微博登录", "1200498");
        pageCodes.put("首页/个人信息/头像", "1200501");
        pageCodes.put("首页/个人信息/昵称", "1200502");
        pageCodes.put("首页/个人信息/修改密码", "1200503");
        pageCodes.put("首页/个人信息/积分", "1200504");
        pageCodes.put("首页/个人信息/地区", "1200505");
        pageCodes.put("首页/个人信息/性别", "1200506");
        pageCodes.put("首页/个人信息/生日", "1200507");
        pageCodes.put("首页/个人信息/云相册", "1200508");
        pageCodes.put("首页/个人信息/云相册/上传照片", "1200509");
        pageCodes.put("首页/个人信息/云相册/保存到本地", "1200510");
        pageCodes.put("首页/个人信息/云相册/删除照片", "1200511");
        pageCodes.put("首页/个人信息/云相册/设置", "1200512");
        pageCodes.put("首页/个人信息/云相册/选择", "1200513");
        pageCodes.put("首页/模板/文字翻译", "1200584");
        pageCodes.put("首页/模板/文字翻译/返回", "1200588");
        pageCodes.put("首页/模板/文字翻译/英", "1200590");
        pageCodes.put("首页/模板/文字翻译/中", "1200591");
        pageCodes.put("首页/模板/文字翻译/选用", "1200589");
        pageCodes.put("首页/模板/编辑文字/修改文字样式/字体", "1200585");
        pageCodes.put("首页/模板/编辑文字/修改文字样式/颜色", "1200586");
        pageCodes.put("首页/模板/编辑文字/修改文字样式/字号", "1200587");

        pageCodes.put("模板解锁/朋友圈和好评解锁", "1200625");
        pageCodes.put("模板解锁/积分免解锁", "1200626");

        // These two codes sit in a 1270 range, apart from the rest of the table. They are stored
        // as strings, so they pass through unchanged like the others.
        pageCodes.put("首页/个人信息/我的积分入口", "1270458");
        pageCodes.put("首页/个人信息/积分说明", "1270459");

        pageCodes.put("新建相册/首页新建相册", "1200598");
        pageCodes.put("新建相册/返回（相册创建页）", "1200599");
        pageCodes.put("新建相册/创建（相册创建页）", "1200600");
        pageCodes.put("新建相册/快速创建标题", "1200601");

        // 1200509 is also the value for the cloud-album upload label earlier, so both actions are
        // counted under one code. The same sharing happens for 1200607 and 1200608 with the
        // photo-detail entries below.
        pageCodes.put("相册内页/上传照片", "1200509");
        pageCodes.put("相册内页/长按多选", "1200605");
        pageCodes.put("相册内页/多选", "1200604");
        pageCodes.put("相册内页/移动（多选）", "1200606");
        pageCodes.put("相册内页/删除（多选）", "1200607");
        pageCodes.put("相册内页/保存至本地（多选）", "1200608");
        pageCodes.put("相册内页/删除相册", "1200611");
        pageCodes.put("相册内页/相册重命名", "1200609");

        pageCodes.put("照片详情/删除", "1200607");
        pageCodes.put("照片详情/保存到本地", "1200608");
        pageCodes.put("照片详情/移动", "1200616");

        pageCodes.put("相册删除/取消（第一次弹框）", "1200644");
        pageCodes.put("相册删除/确认删除（提示框）", "1200612");
        pageCodes.put("相册删除/删除相册（提示框）", "1200613");
        pageCodes.put("相册删除/取消（第二次弹框）", "1200614");

        // Reuses 1200512 from the cloud-album settings label. The '----' settings group further
        // down likewise reuses 1200503 and 1200006 from earlier labels.
        pageCodes.put("设置/设置", "1200512");
        pageCodes.put("传输列表/等待传输列点击", "1200619");
        pageCodes.put("传输列表/取消（蜂窝网络上传）", "1200620");
        pageCodes.put("传输列表/确认（蜂窝网络上传）", "1200621");
        pageCodes.put("传输列表/正在上传bar", "1200622");
        pageCodes.put("传输列表/等待传输bar", "1200623");
        pageCodes.put("传输列表/传输失败bar", "1200624");
        pageCodes.put("传输列表/传输列表", "1200617");
        pageCodes.put("WIFI传输开关/WIFI传输", "1200618");

        // Several later groups use '----' as the separator, so nested labels under the template
        // chooser must be spelled with four dashes, not '/'.
        pageCodes.put("选模板界面----简约", "1200757");
        pageCodes.put("选模板界面----便签", "1200758");
        pageCodes.put("选模板界面----封面", "1200759");
        pageCodes.put("选模板界面----名片", "1200760");
        pageCodes.put("选模板界面----拼接", "1200761");
        pageCodes.put("选模板界面----明信片", "1200762");
        pageCodes.put("选模板界面----最爱", "1200763");
        pageCodes.put("选模板界面----历史", "1200764");
        pageCodes.put("选模板界面----素材库", "1200765");
        pageCodes.put("选模板界面----素材库----9:16素材", "1200766");
        pageCodes.put("选模板界面----素材库----1:1素材", "1200767");
        pageCodes.put("选模板界面----素材库----明信片竖图素材", "1200802");
        pageCodes.put("选模板界面----素材库----明信片横图素材", "1200803");

        pageCodes.put("个人信息----我的资料", "1200768");
        pageCodes.put("个人信息----历史下载", "1200770");
        pageCodes.put("个人信息----历史下载----下载全部", "1200772");
        pageCodes.put("个人信息----历史下载----返回", "1200800");
        pageCodes.put("个人信息----素材库", "1200592");
        pageCodes.put("个人信息----草稿箱", "1200771");
        pageCodes.put("个人信息----玩转简拼", "1200774");

        pageCodes.put("添加入口", "1200775");
        pageCodes.put("添加----添加文本", "1200776");
        pageCodes.put("添加----点击编辑文本", "1200778");
        pageCodes.put("添加----删除文本", "1200779");
        pageCodes.put("添加----添加签名", "1200777");
        pageCodes.put("添加----点击编辑签名", "1200780");
        pageCodes.put("添加----编辑签名----签名颜色", "1200781");
        pageCodes.put("添加----编辑签名----历史签名", "1200782");
        pageCodes.put("添加----编辑签名----橡皮擦", "1200783");
        pageCodes.put("添加----编辑签名----保存签名", "1200785");
        pageCodes.put("添加----编辑签名----返回", "1200784");
        pageCodes.put("添加----删除签名", "1200786");

        pageCodes.put("设置----修改密码", "1200503");
        pageCodes.put("设置----手机号码", "1200594");
        pageCodes.put("设置----自动美化", "1200789");
        pageCodes.put("设置----清除缓存", "1200790");
        pageCodes.put("设置----重置", "1200791");
        pageCodes.put("设置----给个好评", "1200795");
        pageCodes.put("设置----问题反馈", "1200006");
        pageCodes.put("设置----返回", "1200801");

        pageCodes.put("Popup----了解详情", "1200797");
        pageCodes.put("Popup----立即更新", "1200798");
        pageCodes.put("Popup----跳过", "1200799");

        // This group and several after it use flat labels with no screen prefix, so a short label
        // is matched on its own text. A later put with the same text anywhere in the method would
        // replace its code.
        pageCodes.put("标签入口", "1200959");
        pageCodes.put("输入标签", "1200960");
        pageCodes.put("保存标签", "1200961");
        pageCodes.put("左右变换标签", "1200962");
        pageCodes.put("长按标签", "1200963");
        pageCodes.put("删除标签按钮", "1200964");
        pageCodes.put("编辑标签按钮", "1200965");
        pageCodes.put("品牌", "1200968");
        pageCodes.put("地点", "1200969");
        pageCodes.put("人物", "1200970");
        pageCodes.put("价格", "1200971");
        pageCodes.put("天气", "1200972");
        pageCodes.put("自定义", "1200973");
        pageCodes.put("样式一", "1200974");
        pageCodes.put("样式二", "1200975");
        pageCodes.put("样式三", "1200976");
        pageCodes.put("样式四", "1200977");
        pageCodes.put("长图入口", "1200978");
        pageCodes.put("加页按钮", "1200979");
        pageCodes.put("减页按钮", "1200980");
        pageCodes.put("切换通用模板", "1200983");
        pageCodes.put("向上移", "1200981");
        pageCodes.put("向下移", "1200982");
        pageCodes.put("左上返回按钮", "1200984");

        pageCodes.put("返回首页", "1201003");

        pageCodes.put("头像(个人资料)", "1201001");
        pageCodes.put("展开日历", "1200994");
        pageCodes.put("收起日历", "1200995");
        pageCodes.put("上一月", "1200996");
        pageCodes.put("下一月", "1200997");
        pageCodes.put("创建作品入口", "1200998");
        pageCodes.put("草稿箱", "1200999");
        pageCodes.put("其他菜单", "1201000");
        pageCodes.put("上传至Timeline", "1201002");
        // The work-detail labels use three dashes, unlike the four-dash groups elsewhere, so a
        // caller building these keys must match that exact count.
        pageCodes.put("作品详情---返回至Timeline首页", "1201018");
        pageCodes.put("作品详情---参加活动", "1201026");
        pageCodes.put("作品详情---分享作品", "1201019");
        pageCodes.put("作品详情---下载作品", "1201024");
        pageCodes.put("作品详情---删除作品", "1201025");
        pageCodes.put("作品详情---分享至朋友圈", "1201020");
        pageCodes.put("作品详情---分享至微信好友", "1201021");
        pageCodes.put("作品详情---分享至QQ空间", "1201022");
        pageCodes.put("作品详情---分享至新浪微博", "1201023");
        pageCodes.put("分享至在一起(Timeline详情页)", "1201106");
        pageCodes.put("首页左上角返回按钮", "1200992");
        pageCodes.put("分享按钮", "1200985");
        pageCodes.put("分享至微信朋友圈", "1200986");
        pageCodes.put("分享至微信好友", "1200987");
        pageCodes.put("分享至新浪微博", "1200988");
        pageCodes.put("分享至QQ空间", "1200989");
        pageCodes.put("复制链接", "1200990");
        pageCodes.put("取消分享", "1200991");
        pageCodes.put("保存至草稿箱", "1201031");
        pageCodes.put("保存至本地", "1201032");
        pageCodes.put("分享到在一起(保存页)", "1201104");
        pageCodes.put("分享到在一起成功(保存页)", "1201105");


        // The task hall, wallet, balance and account-binding flows follow, with codes running one
        // apart from 1201156 to 1201186 in the order the labels appear.
        pageCodes.put("任务大厅首页----任务记录", "1201156");
        pageCodes.put("任务大厅首页----返回（离开任务大厅）", "1201157");
        pageCodes.put("任务详情页----领取任务", "1201158");
        pageCodes.put("任务详情页----返回（离开任务详情）", "1201159");
        pageCodes.put("任务详情页----分享微信", "1201160");
        pageCodes.put("任务详情页----分享朋友圈", "1201161");
        pageCodes.put("任务详情页----分享微博", "1201162");
        pageCodes.put("任务详情页----分享QQ", "1201163");
        pageCodes.put("任务详情页----分享短信", "1201164");
        pageCodes.put("任务详情页----分享面对面", "1201165");
        pageCodes.put("任务记录页----点击记录项", "1201166");
        pageCodes.put("钱包首页----余额", "1201167");
        pageCodes.put("钱包首页----提现账号", "1201168");
        pageCodes.put("钱包首页----广告1", "1201169");
        pageCodes.put("钱包首页----广告2", "1201170");
        pageCodes.put("钱包首页----更多", "1201171");
        pageCodes.put("钱包首页----更多----账单记录", "1201172");
        pageCodes.put("钱包首页----更多----帮助说明", "1201173");
        pageCodes.put("钱包首页----更多----取消", "1201174");
        pageCodes.put("余额----提现到支付宝", "1201175");
        pageCodes.put("余额----提现到支付宝----立即绑定", "1201176");
        pageCodes.put("余额----提现到支付宝----取消", "1201177");
        pageCodes.put("余额----提现页----提现", "1201178");
        pageCodes.put("余额----提现页----全部提现", "1201179");
        pageCodes.put("余额----提现页----离开提现页", "1201180");
        pageCodes.put("绑定提现账号流程----添加支付宝账号", "1201181");
        pageCodes.put("绑定提现账号流程----获取验证码", "1201182");
        pageCodes.put("绑定提现账号流程----获取验证码----下一步", "1201183");
        pageCodes.put("绑定提现账号流程----验证手机返回", "1201184");
        pageCodes.put("绑定提现账号流程----资料提交", "1201185");
        pageCodes.put("绑定提现账号流程----返回（离开绑定资料页）", "1201186");

        pageCodes.put("钱包入口", "1201244");
        pageCodes.put("任务大厅入口", "1200595");
        // Shares 1200504 with the personal-info points label near the top of the method, so both
        // entries report under one code.
        pageCodes.put("积分入口", "1200504");
        // Timeline share pairs follow the save-screen pattern of plain and success labels, but the
        // success code is not simply one above the plain code: 1201219 pairs with 1201223, and
        // 1201220 pairs with 1201227.
        pageCodes.put("timeline分享至在一起", "1201219");
        pageCodes.put("timeline分享至在一起成功", "1201223");
        pageCodes.put("timeline分享至朋友圈", "1201221");
        pageCodes.put("timeline分享至朋友圈成功", "1201225");
        pageCodes.put("timeline分享至微信好友", "1201222");
        pageCodes.put("timeline分享至微信好友成功", "1201226");
        pageCodes.put("timeline分享至微博", "1201220");
        pageCodes.put("timeline分享至微博成功", "1201227");
        pageCodes.put("timeline分享至QQ空间", "1201218");
        pageCodes.put("timeline分享至QQ空间成功", "1201224");
    }
}
