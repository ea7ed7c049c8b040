/*
 * Shows a carousel of drawable-resource images that advances one page every five seconds and
 * highlights the matching indicator dot. startRoll attaches the adapter on first use and posts a
 * delayed task. The task moves currentPosition forward and messages the handler. The handler
 * selects that page and calls startRoll again, so the cycle repeats until the handler's queue is
 * cleared. Touching a page clears the queue, pausing the cycle, and lifting or cancelling the
 * touch restarts it. Detaching from the window clears the queue for good.
 */
package net.ixleria.mobilelibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;

public class ExperViewPager extends ViewPager {
	private List<Integer> drawableIdList;
	private List<String> titleList;
	private int currentPosition = 0;
	private List<View> dotList;
	private OnPagerClick onPagerClick;
	private RunnableTask runnableTask;
	private MyAdapter adapter;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the view. Each
	 * message selects currentPosition and re-arms the timer through startRoll.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setCurrentItem(currentPosition);
			startRoll();
		};
	};

	public ExperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 
	 * @param context
	 * @param dotList
	 * @param urlList
	 */
	public ExperViewPager(Context context, List<View> dotList,
			List<Integer> urlList) {
		super(context);
		this.drawableIdList = urlList;
		this.dotList = dotList;
		this.onPagerClick = onPagerClick;
		this.runnableTask = new RunnableTask();
		
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			      // The loop runs over the image count, so dotList must hold at least that many
			      // views. Example: with 3 images and position 1, dot 1 gets dot_focus and dots 0
			      // and 2 get dot_normal.
			      for (int i = 0; i < drawableIdList.size(); i++) {
						if (i == position) {
							dotList.get(position).setBackgroundResource(R.drawable.dot_focus);
						} else {
							dotList.get(i).setBackgroundResource(R.drawable.dot_normal);
						}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	class RunnableTask implements Runnable {

		@Override
		public void run() {
			// Wraps to the first page: with 3 images, position 2 becomes 0. An empty list throws
			// ArithmeticException from the modulo.
			currentPosition = (currentPosition + 1) % drawableIdList.size();
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * 释放线程资源
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending task and messages so no page change or startRoll runs after the view
		// leaves the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void initTitle(List<String> titleList,TextView top_news_title) {
	}

	/**
	 * 开始滚转
	 */
	public void startRoll() {
		// Only the first call creates and attaches the adapter. Later calls, including every timer
		// cycle, just notify it.
		if(adapter==null)
		{
			adapter = new MyAdapter();
			setAdapter(adapter);
		}
		else{
			adapter.notifyDataSetChanged();
		}
		// This delay is the interval between automatic page changes.
		handler.postDelayed(runnableTask, 5 * 1000);
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return drawableIdList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key returned by instantiateItem is the view itself, so identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(getContext(), R.layout.item_view_pager_rec,
					null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bg_recommend_default)
					.showImageForEmptyUri(R.drawable.bg_recommend_default)
					.showImageOnFail(R.drawable.bg_recommend_default)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			// Each page shows the drawable resource at its position as the image's background.
			imageView.setBackgroundResource(drawableIdList.get(position));
			container.addView(view);
			view.setOnTouchListener(new OnTouchListener() {
				private int downX;
				private long downTime;

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getX();
						downTime = System.currentTimeMillis();
						// Pressing a page clears every pending callback and message, pausing the
						// automatic scrolling while the finger is down.
						handler.removeCallbacksAndMessages(null);
						break;
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture restarts the timer just as a release does.
						startRoll();
						break;
					case MotionEvent.ACTION_UP:
						startRoll();
						int moveX = (int) event.getX();
						long upTime = System.currentTimeMillis();
						if ((upTime - downTime) < 500 && downX == moveX) {
						}
						break;
					default:
						break;
					}
					// Returning true on ACTION_DOWN keeps this view receiving the rest of the
					// gesture, including the ACTION_UP that restarts the timer.
					return true;
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added for this position.
			container.removeView((View) object);
		}
	}

	
	public interface OnPagerClick {
		public void click(Product product);
	}
}
