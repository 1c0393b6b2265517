package app.arcamera;

public final class ScanDirectionHolder {

    /**
     * Unit vector along negative Z. Arrays are mutable, so a write here changes it for every user.
     */
    public static final float[] DOWN_DIRECTION = { 0.0f, 0.0f, -1.0f };
    public final a1.h_2 historyBuffer = new a1.h_2(40);
}
