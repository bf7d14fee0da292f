// Stand-in for the neutv player SDK (proprietary, not served): a media source is its URL and the name shown on the player.
package com.neutv.neutvplayer.ui;

public class NeutvMediaSource {
    private final String url;
    private String displayName;

    public NeutvMediaSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
