/*
 * Finds a bank name by testing the card number against a fixed table of six-digit prefixes in
 * order. The first matching prefix wins.
 */
package net.fenrezo.shisheng.utils;

/**
 * 根据卡号前缀（BIN）查银行名称
 */
public class BankInfo {

    private static final String[][] BINS = {
            {"622202", "中国工商银行"},
            {"622848", "中国农业银行"},
            {"621661", "中国银行"},
            {"621700", "中国建设银行"},
            {"622262", "交通银行"},
            {"622588", "招商银行"},
            {"621799", "中国邮政储蓄银行"},
    };

    // 未知卡号返回 "未知银行"（结果直接显示给用户）
    public static String getNameOfBank(String cardNo) {
        for (String[] bin : BINS) {
            if (cardNo.startsWith(bin[0]))
                return bin[1];
        }
        return "未知银行";
    }
}
