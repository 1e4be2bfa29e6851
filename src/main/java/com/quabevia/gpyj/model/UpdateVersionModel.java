/*
 * Holds app version data for both platforms.
 */
package com.quabevia.gpyj.model;

import java.util.List;

public class UpdateVersionModel {

    public String createTime;
    public String androidLink;
    public String androidSwitch;
    public String androidVersion;
    public String iosSwitch;
    public String iosVersion;
    public List<String> updateMsg;


    /**
     * Returns true only when androidSwitch is exactly "1"; null, "0" or any other text gives
     * false.
     */
    public boolean isForceUpdate() {
        return "1".equals(androidSwitch);
    }
}
