/*
 * Base for list adapters that gives subclasses a context, a log tag, two Universal Image Loader
 * option sets and the PreferencesCommons instance, all set up in the constructor. Its own adapter
 * methods describe an empty list, and subclasses override them with their data.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.db.PreferencesCommons;

public class MyBaseAdapter extends BaseAdapter {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;


    protected DisplayImageOptions mNormalOptions;

    protected DisplayImageOptions mVedioOptions;

    protected PreferencesCommons mPreferencesCommons;

    public MyBaseAdapter(Context context) {
        this.mContext = context;

        mNormalOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.bg_thumbnail_default_normal) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_vedio) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.bg_thumbnail_default_normal) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
                .cacheInMemory(true)//
                .cacheOnDisc(true)//
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        // Same settings as mNormalOptions, but the video thumbnail is shown in all three
        // placeholder states.
        mVedioOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.bg_thumbnail_default_vedio) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_vedio) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.bg_thumbnail_default_vedio) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
                .cacheInMemory(true)//
                .cacheOnDisc(true)//
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
    }

    @Override
    public int getCount() {
        // With a count of zero, the list never calls getView on the base class itself.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
