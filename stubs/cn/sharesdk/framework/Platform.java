/*
 * Stand-in for ShareSDK (a sign-in and share service no registry serves). No network: a share is handed to no
 * social service; it completes when it carries something to share (text, title or link) and fails otherwise,
 * and the outcome goes to the PlatformActionListener when one is set.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        if (params.values.containsKey("text") || params.values.containsKey("title") || params.values.containsKey("url")) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
        } else {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
        }
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        private void put(String key, Object value) {
            if (value != null && !"".equals(value)) {
                values.put(key, value);
            }
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("url", titleUrl);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
