/*
 * Shows a swipeable gallery of local image files. The paths arrive in the "IMAGE_PATH" intent
 * extra, and the gallery opens at the "IMAGE_POSITION" page. The activity keeps its own path list
 * and a current-page index, which swiping updates. Deleting removes the current file from disk,
 * from that list and from the adapter's separate copy at the same index, so the two lists stay
 * aligned. Leaving hands the remaining paths back to the caller as the result, and deleting the
 * last image leaves automatically.
 */
package com.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrario.R;
import com.tech.custom.CustomDialog;
import com.tech.custom.HackyViewPager;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class MaImagePageViewActivity extends MaBaseActivity {

	private HackyViewPager m_viewPager;// 图片浏览控件
	private ImageAdapter m_adapter;// 图片浏览适配器
	private ArrayList<String> m_data;// 图片路径数据源
	/**
	 * Index into m_data of the page on screen; it is set from the intent, then by onPageSelected,
	 * and is used as the delete target.
	 */
	private int m_s32CorrentPage;// 当前页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_image_pageview);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		View btnDelete = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		// The right-hand title button is made visible here as the delete control.
		btnDelete.setVisibility(View.VISIBLE);

		initImageView();
	}

	private void initImageView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_image);

		// The pager is built in code and, at the end of initImageView, added to the layout_image
		// container, filling it in both directions.
		m_viewPager = new HackyViewPager(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		m_viewPager.setLayoutParams(params);

		m_adapter = new ImageAdapter(this);

		Intent intent = getIntent();
		m_data = new ArrayList<String>();
		// The list made on the previous line is replaced by the intent's list; a missing extra
		// gives null here, and ImageAdapter.addAll catches the resulting exception, leaving the
		// pager empty.
		m_data = intent.getStringArrayListExtra("IMAGE_PATH");
		m_s32CorrentPage = intent.getIntExtra("IMAGE_POSITION", 0);

		// The adapter copies the paths into its own list, so every later removal must be applied
		// to both m_data and the adapter.
		m_adapter.addAll(m_data);
		m_viewPager.setAdapter(m_adapter);
		m_viewPager.setCurrentItem(m_s32CorrentPage);
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the delete target in step with the page the user has swiped to.
				m_s32CorrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		layout.addView(m_viewPager);

	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				backToAcitivity();
				break;

			case R.id.btn_right:
				showDeleteDialog();
				break;

			default:
				break;
			}
		}
	};

	// 监听键盘返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) returns to the caller with the current list;
		// every key event returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			backToAcitivity();
			return false;
		}
		return false;
	}

	/** 删除图片对话框 */
	private void showDeleteDialog() {
		// The negative button carries the confirm label and performs the delete, while the
		// positive one carries the cancel label and only closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(
				getString(R.string.image_gridview_delete));
		builder.setNegativeButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The file is deleted first, and the lists change only if that succeeds;
						// otherwise a failure toast appears. Example: paths [a,b,c] on page 1
						// deletes b's file, both lists become [a,c], and the pager re-asks item
						// positions.
						if (FileUtil.deleteFile(new File(m_data
								.get(m_s32CorrentPage)))) {
							m_data.remove(m_s32CorrentPage);
							if (m_data.size() > 0) {
								m_adapter.deleteItem(m_s32CorrentPage);
							} else {
								// With nothing left to show, the now empty list is returned to the
								// caller.
								backToAcitivity();
							}
						} else {
							ToastUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				});

		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						return;
					}
				});

		builder.create().show();
	}


	/**
	 *  放回上一个界面 
	 */
	private void backToAcitivity() {
		Intent intent = new Intent();
		// Returns the possibly shortened list under the same key it arrived with, marked
		// RESULT_OK.
		intent.putExtra("IMAGE_PATH", m_data);
		setResult(RESULT_OK, intent);
		finish();

		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}


	/**
	 * Pager adapter over its own copy of the paths; each page view is tagged with its path so
	 * getItemPosition can find it after the list changes.
	 */
	private static class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private ArrayList<String> data = new ArrayList<String>();

		ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Shared options: placeholder for an empty URI or failed load, view reset before
			// loading, disk cache, exact scaling, RGB_565 bitmaps, EXIF orientation applied, 300
			// ms fade-in.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}
		
		/**
		 * 添加图片数据源
		 * @param listImagePath 数据源集合
		 */
		public void addAll(ArrayList<String> listImagePath) {
			try {
				// Replaces rather than appends; the pager is notified even when the copy throws.
				data.clear();
				data.addAll(listImagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		/**
		 * 删除指定索引的数据
		 * @param s32Position 索引数据
		 */
		public void deleteItem(int s32Position) {
			try {
				// An index at or past the end is ignored, and a negative one throws inside the try
				// and is caught.
				if (s32Position < data.size()) {
					data.remove(s32Position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 *  防止Adapter刷新后位置没有修改的现象
		 */
		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// Looks the page up by its path tag. Example: data [a,b,c] with b removed gives b's
			// view POSITION_NONE, so it is destroyed, and c's view 1; with duplicate paths indexOf
			// returns the first match.
			int tag = data.indexOf(view.getTag());
			if (tag == -1) {
				return POSITION_NONE;
			}
			return tag;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View layout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			ImageView imageView = (ImageView) layout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) layout
					.findViewById(R.id.loading);

			layout.setTag(data.get(position));
			ImageLoader.getInstance().displayImage("file://" + data.get(position),
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The spinner shows while loading and is hidden on both failure and
							// completion.
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			view.addView(layout, 0);
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so pages are rebuilt from the data list.
			return null;
		}
	}

}
