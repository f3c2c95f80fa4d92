/*
 * Holds one scanned Wi-Fi network's name, connection state, capabilities and signal level as text,
 * and orders networks by that level with the strongest first.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 扫描到的 Wi-Fi
 */
public final class WifiModel implements Comparable<WifiModel> {

    private String wifiName;
    /** 未连接 / 已连接 / 正在连接 */
    private String state;
    private String capabilities;
    /** 信号等级（数字文本） */
    private String level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Stronger signal first; a level that is not a number sorts last.
     */
    @Override
    public int compareTo(WifiModel other) {
        // The arguments are swapped to sort in descending order: levels "-40" against "-70" give
        // compare(-70, -40), which is negative, so the -40 network sorts first.
        return Integer.compare(levelValue(other.level), levelValue(level));
    }

    private static int levelValue(String level) {
        try {
            // A null level throws inside the try and, like text such as "strong", maps to
            // Integer.MIN_VALUE; two such levels compare equal.
            return Integer.parseInt(level.trim());
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }
}
