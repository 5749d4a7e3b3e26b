// Stand-in for the app's backend server (not the real one): the HTML pages its web views open.
package com.tortemex.duobao.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class Pages {
    private Pages() {
    }

    /** The page /client/<name>, or null when there is no such page. Called while holding the store's monitor. */
    static String render(Store s, String name, BackendServer.Params p) {
        switch (name) {
            case "problem":
                return page("常见问题",
                        "<h3>一元夺宝是什么？</h3><p>每件商品平分成若干“等份”，每份1元，您买下一份或多份就能获得相应数量的夺宝号码。</p>"
                                + "<h3>怎样计算幸运号码？</h3><p>商品的全部份数售完后，取本期最后50个参与时间（毫秒）求和，除以总需人次取余数，再加上10000001，即为幸运号码。</p>"
                                + "<h3>夺宝币是什么？</h3><p>1夺宝币等于1元，可通过微信支付充值，用于参与夺宝。</p>"
                                + "<h3>中奖后怎样领奖？</h3><p>请在“个人中心 - 收货地址”中填写收货地址，我们将尽快为您发货。</p>");
            case "agreement":
                return page("服务协议",
                        "<p>欢迎使用一元夺宝。您注册或使用本服务，即表示您已阅读并同意本协议。</p>"
                                + "<p>一、用户应保证注册信息真实有效，并妥善保管账号。</p>"
                                + "<p>二、夺宝币仅用于参与夺宝，不可提现、不可转让。</p>"
                                + "<p>三、幸运号码按公开规则计算，结果以本平台公布为准。</p>");
            case "details": {
                Store.Product pr = s.products.get(p.get("pId"));
                return pr == null ? null : page(pr.title, img(s.productImg(pr)) + "<p>" + esc(pr.desc) + "</p>");
            }
            case "share": {
                Store.Product pr = s.products.get(p.get("pId"));
                return pr == null ? null : page("一元夺宝 - " + pr.title, img(s.productImg(pr))
                        + "<p>赞！一元就能抢到宝贝：" + esc(pr.title) + "</p><p>" + esc(pr.desc) + "</p>"
                        + "<p>最新一期已经开始，总需" + pr.totalNum + "人次，剩余" + Store.current(pr).left() + "人次。</p>");
            }
            case "calculation":
                return calculation(s.issues.get(p.get("issueId")));
            case "duobaoNums": {
                Store.User u = s.users.get(p.get("uId"));
                Store.Issue i = s.issues.get(p.get("issueId"));
                if (u == null || i == null) return null;
                StringBuilder b = new StringBuilder("<p>" + esc(i.product.title) + " 期号：" + i.issueId + "</p>");
                for (Store.Purchase x : Store.buysOf(i, u)) {
                    b.append("<h4>").append(Store.time(x.time)).append(" 参与").append(x.count).append("人次</h4><p>");
                    for (int n = x.firstNum; n < x.firstNum + x.count; n++) b.append(n).append(' ');
                    b.append("</p>");
                }
                return page("夺宝号码", Store.countOf(i, u) == 0 ? b + "<p>您没有参与本期夺宝</p>" : b.toString());
            }
            case "activity":
                for (JsonElement e : s.banners) {
                    JsonObject banner = e.getAsJsonObject();
                    if ("2".equals(Store.str(banner, "redirectType")) && Store.str(banner, "id").equals(p.get("id")))
                        return page(Store.str(banner, "title"), "<p>" + esc(Store.str(banner, "text")) + "</p>");
                }
                return null;
            default:
                return null;
        }
    }

    private static String calculation(Store.Issue i) {
        if (i == null) return null;
        String head = "<p>" + esc(i.product.title) + " 期号：" + i.issueId + "</p>";
        if (i.winBuy == null) {
            return page("计算详情", head + "<p>本期尚未揭晓。" + ("2".equals(i.status)
                    ? "已满员，预计" + Store.time(i.endTime) + "揭晓。" : "还差" + i.left() + "人次满员。") + "</p>");
        }
        StringBuilder b = new StringBuilder(head).append("<p>取本期最后50个（不足50个时取全部）参与时间：</p>")
                .append("<table border=\"1\"><tr><th>参与时间</th><th>毫秒数</th><th>用户</th><th>人次</th></tr>");
        long sum = 0;
        List<Store.Purchase> used = Store.drawBuys(i);
        for (Store.Purchase x : used) {
            sum += x.time;
            b.append("<tr><td>").append(Store.timeMs(x.time)).append("</td><td>").append(x.time).append("</td><td>")
                    .append(esc(x.user.nick)).append("</td><td>").append(x.count).append("</td></tr>");
        }
        int total = i.product.totalNum;
        return page("计算详情", b.append("</table><p>数值A = 以上").append(used.size()).append("个时间之和 = ").append(sum)
                .append("</p><p>数值A ÷ 总需人次").append(total).append(" 的余数 = ").append(sum % total)
                .append("</p><p>幸运号码 = 余数 + 10000001 = <b>").append(i.winCode).append("</b></p><p>获得者：")
                .append(esc(i.winBuy.user.nick)).append("</p>").toString());
    }

    private static String img(String url) {
        return "<p><img src=\"" + url + "\" width=\"240\" height=\"240\"></p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
