/*
 * Drives a banner pager in which each page shows a product's image and name, and a tap on the
 * image is forwarded to an optional listener with the page position and product. Pages are
 * inflated fresh in instantiateItem and removed in destroyItem. setData swaps the list, and
 * because getItemPosition always reports POSITION_NONE, every existing page is destroyed and
 * rebuilt so the new data shows.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.widget.CustomImageView;


public class AutoBannerAdapter extends PagerAdapter {

    private static final String TAG = AutoBannerAdapter.class.getName();

    private Context mContext;
    private List<ProductEntity> mProductList;
    /**
     * Optional; taps on a banner image are ignored while it is null.
     */
    private ItemClickListener onItemClickListener;
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface ItemClickListener{
        void onItemClick(int position, ProductEntity product);
    }


    /**
     * One placeholder covers loading, empty-URI and failure cases. Images are cached in memory and
     * on disk and decoded as RGB_565 to save memory.
     */
    private final DisplayImageOptions mNormalOptions;

    public AutoBannerAdapter(Context context, List<ProductEntity> ProductEntityList) {
        this.mContext = context;
        this.mProductList = ProductEntityList;
        mNormalOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_recommend_default)
                .showImageForEmptyUri(R.drawable.bg_recommend_default)
                .showImageOnFail(R.drawable.bg_recommend_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(List<ProductEntity> productList){
        this.mProductList = productList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager discard every page on notifyDataSetChanged, so
        // setData always shows the new list instead of stale pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an error.
        return mProductList != null? mProductList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so a plain identity check
        // matches page to key.
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_view, null);
        final CustomImageView imageView = (CustomImageView) view.findViewById(R.id.iv_image);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
        // The page is still added to the container when no product exists for the position, so the
        // pager always receives a view, just an empty one.
        if(mProductList != null && !mProductList.isEmpty() && position < mProductList.size()){
            final ProductEntity product = mProductList.get(position);
            if (product != null){
                ImageLoader.getInstance().displayImage(product.getIconFile(), imageView,
                        mNormalOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {


                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                // Retries the same URI once. The retry has no listener, so a
                                // second failure shows the fail placeholder and is not retried
                                // again.
                                Log.d(TAG, "onLoadingFailed==>imageUri=" + imageUri);
                                ImageLoader.getInstance().displayImage(imageUri, imageView,
                                        mNormalOptions);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                Log.d(TAG, "onLoadingComplete==>imageUri=" + imageUri);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Log.d(TAG, "onLoadingCancelled==>imageUri=" + imageUri);
                            }
                        }
                );
                titleTv.setText(product.getProductName());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null){
                            // The position and product are those captured when the page was built;
                            // after setData the page is rebuilt with new values.
                            onItemClickListener.onItemClick(position, product);
                        }
                    }
                });
            }

        }
        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    private int getPosition(int position) {
        int pos = 0;
        if (mProductList != null && !mProductList.isEmpty()){
            pos = position % mProductList.size();
        }
        return pos;
    }

}
