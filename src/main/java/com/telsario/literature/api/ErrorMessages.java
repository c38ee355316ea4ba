/*
 * Maps server result codes, held as strings, to the Chinese texts that ApiException shows in place
 * of the server's own message. The static block fills the table once, when the class is first
 * loaded, and ApiException only reads it. A code with no entry, or with an empty text, keeps the
 * server message.
 */
package com.telsario.literature.api;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

    /**
     * Keys must match retCode exactly as a string, so "010260" or " 10260" would miss the entry
     * and fall back to the server text.
     */
    public static Map<String, String> MESSAGES = new HashMap<>();

    static {
        // "1" is the success code checked by the result functions, so this entry is only reached
        // if an ApiException is built with that code.
        MESSAGES.put("0", "失败？再来一次");
        MESSAGES.put("1", "成功");

        MESSAGES.put("10110", "请输入用户名");
        MESSAGES.put("10140", "用户名必须以字母开头，并包含字符数字和下划线");
        MESSAGES.put("10150", "用户名或密码错误，请重试~");
        MESSAGES.put("10160", "请输入密码");
        MESSAGES.put("10161", "请输入新密码");
        MESSAGES.put("10170", "请输入昵称");
        MESSAGES.put("10180", "账号已被锁定，请30分钟后再试");
        MESSAGES.put("10190", "账号密码连续输错5次将被锁定，30分钟内无法登录");

        MESSAGES.put("10200", "请输入手机号码");
        MESSAGES.put("10210", "请输入正确的手机号码");
        MESSAGES.put("10220", "该手机号码尚未注册，请先注册");
        MESSAGES.put("10230", "该手机号码已注册，请直接登录");
        MESSAGES.put("10232", "已绑过手机号");
        MESSAGES.put("10240", "请选择所在城市");
        MESSAGES.put("10241", "请选择性别");
        MESSAGES.put("10242", "苹果不足，先去采购");
        MESSAGES.put("10243", "缘分！有人和你重名，换一个");

        MESSAGES.put("10250", "请输入验证码");
        MESSAGES.put("10260", "验证码错误");
        MESSAGES.put("10270", "验证码发送太频繁，请稍候再试");
        MESSAGES.put("10280", "验证码验证次数已到上限，请重新发送");

        // Many codes from here on share one generic retry text, so the user cannot tell these
        // failures apart; the code itself stays available through getCode.
        MESSAGES.put("10290", "获取信息失败，请重试");

        MESSAGES.put("10300", "获取信息失败，请重试");

        MESSAGES.put("10310", "获取信息失败，请重试");

        MESSAGES.put("10320", "获取信息失败，请重试");

        MESSAGES.put("10330", "获取信息失败，请重试");
        MESSAGES.put("10340", "获取信息失败，请重试");
        MESSAGES.put("10341", "评论不存在");
        MESSAGES.put("10350", "获取不到书籍信息，换本看看");
        // A repeated put with the same key would replace the earlier text, since HashMap keeps one
        // value per key.
        MESSAGES.put("10360", "获取不到书籍信息，换本看看");


        MESSAGES.put("10370", "获取信息失败，请重试");
        MESSAGES.put("10380", "赞一次就够了");
        MESSAGES.put("10390", "请输入评论内容");

        MESSAGES.put("10400", "请先选择奖品");
        MESSAGES.put("10410", "请先选择奖品数量");
        MESSAGES.put("10500", "获取信息失败，请重试");
        MESSAGES.put("10501", "出错了，请重试");

        MESSAGES.put("10510", "请先选择支付类型");
        MESSAGES.put("10520", "获取信息失败，请重试");
        MESSAGES.put("10530", "请先选择金额");
        MESSAGES.put("10540", "出错了，请重试");
        MESSAGES.put("10550", "获取信息失败，请重试");

        MESSAGES.put("10600", "已关注该用户");
        MESSAGES.put("10610", "已取消关注");
        MESSAGES.put("10620", "获取信息失败，请重试");

        MESSAGES.put("10700", "获取信息失败，请重试");
        MESSAGES.put("10710", "请选择上传的文件");
        MESSAGES.put("10720", "获取信息失败，请重试");
        MESSAGES.put("10730", "出错了，请重试");

        MESSAGES.put("10800", "获取信息失败，请重试");

        MESSAGES.put("10900", "获取信息失败，请重试");
        MESSAGES.put("10910", "“包”已过期，不能“食”用");
        MESSAGES.put("10920", "留点给其他人吧");
        MESSAGES.put("10930", "似乎错过了整个世界");


        MESSAGES.put("11010", "该小说只能按章购买");
        MESSAGES.put("11020", "该小说只能按本购买");
        MESSAGES.put("11030", "网络出问题了");
        MESSAGES.put("11040", "网络出问题了");
        MESSAGES.put("11060", "您买过这章了哦");
        MESSAGES.put("11070", "您买过这本书哦");

        MESSAGES.put("12000", "获取信息失败，请重试");
        MESSAGES.put("12010", "您的券用光了");
        MESSAGES.put("12020", "该券已过期");
        MESSAGES.put("12030", "出错了，请重试");

        // Every code listed here from 13000 to 13091 maps to the same retry text.
        MESSAGES.put("13000", "获取信息失败，请重试");
        MESSAGES.put("13010", "获取信息失败，请重试");
        MESSAGES.put("13020", "获取信息失败，请重试");
        MESSAGES.put("13030", "获取信息失败，请重试");
        MESSAGES.put("13050", "获取信息失败，请重试");
        MESSAGES.put("13051", "获取信息失败，请重试");
        MESSAGES.put("13052", "获取信息失败，请重试");
        MESSAGES.put("13053", "获取信息失败，请重试");
        MESSAGES.put("13054", "获取信息失败，请重试");
        MESSAGES.put("13055", "获取信息失败，请重试");
        MESSAGES.put("13056", "获取信息失败，请重试");
        MESSAGES.put("13090", "获取信息失败，请重试");
        MESSAGES.put("13091", "获取信息失败，请重试");

        MESSAGES.put("14000", "代金券面值出错啦");


        // Codes missing from this table, such as the 9999 used by the result functions, keep
        // whatever message the caller passed.
        MESSAGES.put("21001", "邀请码不正确");
    }
}
