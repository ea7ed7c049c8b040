/*
 * Side popup with volume and brightness seek bars. The constructor inflates the layout, finds the
 * two bars, seeds them from the device's current volume and brightness, and builds the
 * PopupWindow, in that order. User drags are turned into values and sent to the ISetting
 * controller. Any dismissal is reported back to that controller.
 */
package net.ixleria.mobilelibrary.player;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import net.ixleria.mobilelibrary.R;

public class VideoSetPopWindow implements OnSeekBarChangeListener, IMenu
{
private View rootView;
private SeekBar mSbVoice;
private SeekBar mSbBrightness;
private PopupWindow popupWindow;
private Activity mContext;
private ISetting iSettingController;
private View anchor;
public  VideoSetPopWindow(Activity context,View anchor,ISetting controller){
    this.mContext=context;
    this.anchor=anchor;
    this.iSettingController = controller;
    LayoutInflater inflater = LayoutInflater.from(this.mContext);
    rootView = inflater.inflate(R.layout.video_menu, null);
    // initValue needs the bars found here, so this call must come first.
    initView();
    initValue();
    initPopwindow();
}


private void initView() {
    mSbVoice = (SeekBar) rootView
            .findViewById(R.id.mediacontroller_seekbar_voice);
    mSbBrightness= (SeekBar) rootView
            .findViewById(R.id.mediacontroller_seekbar_bright);
    
    mSbBrightness.setOnSeekBarChangeListener(this);
    mSbVoice.setOnSeekBarChangeListener(this);
}

private void initPopwindow() {
    popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT);
    popupWindow.setTouchable(true);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    // A background drawable is set so that, with outside touch enabled, tapping outside the popup
    // closes it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());

    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Fires for every dismissal path, whether an outside tap or dismiss().
            iSettingController.dismiss();
        }
    });
}

private void initValue() {
    // 声音
    float percentSystemVoice = (float) DeviceUtils.getVolume(mContext)
            / DeviceUtils.getMaxVolume(mContext);
    int maxVoiceProgress = mSbVoice.getMax();
    mSbVoice.setProgress((int) (maxVoiceProgress * percentSystemVoice));
    // 亮度
    int systemBrightnessProgress = (int) (DeviceUtils.getBrightness(this.mContext)  * 100  / 255.0f);
    // The setProgress calls here report fromUser false, so onProgressChanged does not push these
    // seeded values back to the controller.
    mSbBrightness.setProgress(systemBrightnessProgress);

}

    @Override
    public void setController(ISetting ctrl) {

    }



    @Override
public void show() {
    popupWindow.setAnimationStyle(R.style.Animations_GrowFromToLeft);
    // Shown against the right edge of the anchor's window, with the grow animation applied before
    // each show.
    popupWindow.showAtLocation(anchor, Gravity.RIGHT,0, 0);
}

@Override
public void dismiss() {
    popupWindow.dismiss();
}

@Override
public void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
    // Treats the bar as 0–100; progress 50 gives 0.5.
    float p = progress / (100.0f);
    if (seekBar.getId() == R.id.mediacontroller_seekbar_bright)
    {
        if (fromUser){
             // Brightness goes to the controller as a 0.0–1.0 fraction.
             iSettingController.changeBrightness(p);
        }
    } else  if (seekBar.getId() == R.id.mediacontroller_seekbar_voice){
        if (fromUser)
        {
            // Converted to a stream volume index and truncated; for example a maximum of 15 and p
            // = 0.33 gives 4.
            int voice = (int) (DeviceUtils.getMaxVolume(mContext) * p);
            iSettingController.changeVoice(voice);
        }

    }
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
    
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
    
}


}
