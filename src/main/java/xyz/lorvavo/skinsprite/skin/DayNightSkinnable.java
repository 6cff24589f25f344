package xyz.lorvavo.skinsprite.skin;

/**
 * A view that redraws its own colours when the activity switches between day and night
 * (SkinnableActivity.setDayNightMode walks the view tree and calls applyDayNight).
 */
public interface DayNightSkinnable {
    void applyDayNight();

    void setSkinnable(boolean skinnable);

    boolean isSkinnable();
}
