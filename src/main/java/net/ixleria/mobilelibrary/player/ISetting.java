/*
 * Settings controller that a menu calls back into. It covers dismissal, auto-next, volume, player
 * type, brightness, playback ratio and speed steps, plus the three ratio constants.
 */
package net.ixleria.mobilelibrary.player;

public interface ISetting
{
    /**
     * Playback ratios: 1.0 is normal speed, 0.5 is half speed, 2.0 is double speed.
     */
    public static final float PLAYER_RATIO_NORMAL = 1.0f;
    public static final float PLAYER_RATIO_SLOW = 0.5f;
    public static final float PLAYER_RATIO_QUICK = 2.0f;
    public void dismiss();
    public void changeAutoNext(boolean auto);
    public void changeVoice(int value);
    public void changePlayerType();
    public void changeBrightness(float brightness);
    public void changePlayRatio(float ratio);
    public void upSpeed();
    public void downSpeed();
}
