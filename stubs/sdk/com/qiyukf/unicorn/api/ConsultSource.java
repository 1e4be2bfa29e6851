// Stand-in for the Qiyu customer-service SDK's com.qiyukf.unicorn.api.ConsultSource (not the real SDK).
// Where a chat was opened from: page url, page title and a free text for the agent.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String sourceUrl;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUrl, String sourceTitle, String custom) {
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
