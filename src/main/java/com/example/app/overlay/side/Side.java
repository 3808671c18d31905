package com.example.app.overlay.side;

public enum Side {
    LEFT("left"), RIGHT("right"), TOP("top"), BOTTOM("bottom");

    /**
     * Lowercase text that OverlayConfig puts before orientation and suffix in every key.
     */
    public final String value;

    Side(String value) {
        this.value = value;
    }
}
