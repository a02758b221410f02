// Stand-in for the WiFi SDK's table of user-facing strings.
package tmsdkobf;

public class bw {
    public static String[] gP = {
            "免费WiFi",
            "发现可用的免费WiFi",
            "点击一键连接",
            "正在连接免费WiFi",
            "免费WiFi连接成功",
            "免费WiFi连接失败"
    };
}
