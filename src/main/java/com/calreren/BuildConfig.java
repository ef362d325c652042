package com.calreren;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
    public static final Map<String, String> VALUES = new HashMap<String, String>() {
        {
            put("apiKey", "YOUR_API_KEY");
            put("fbAppId", "YOUR_FB_APP_ID");
            put("propName", "Example Club");
            put("splashLoaderBar", "#114779");
            put("supportUSB", "false");
            put("websiteUrl", "http://www.casino.example/");
        }
    };
}
