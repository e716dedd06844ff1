/*
 * Lets the user place decoration stickers over the activity's current bitmap, adjust them and save
 * the result back to the activity. onAttach caches the PhotoEditorActivity, and onBindView reads
 * its bitmap, wires the tabs and seek bars and opens the sticker picker. Stickers arrive as
 * LabelHolder posts on the app bus, are loaded through Glide and are added to the StickerView. The
 * StickerView's touch callbacks drive the shared tab state (currentSelectView, lastSelectView,
 * btnEnabled), which decides which panel shows and what the seek bars act on. Saving renders the
 * StickerView at the bitmap's size on a background executor and hands the result to the activity
 * on the UI thread.
 */
package com.tormero.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.model.event.DecorateUpdateEvent;
import com.tormero.photoeditor.model.holder.LabelHolder;
import com.tormero.photoeditor.ui.editor.overlay.DecorateStickerMenu;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CursorSeekBar;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

public class DecorateFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Starts true so that the enabledImageBtn(false) call at the end of onBindView really disables
	 * the tabs; enabledImageBtn returns early when the state is unchanged, so starting at false
	 * would leave the tabs enabled.
	 */
	private boolean btnEnabled = true;
	
	/**
	 * The group is stored under "key_use_group"; onBindView reads it back and opens that page of
	 * the sticker menu when it is non-empty.
	 */
	public static DecorateFragment create(String useGroup){
		DecorateFragment f = new DecorateFragment();
		
		Bundle args = new Bundle();
		args.putString("key_use_group", useGroup);
		f.setArguments(args);
		return f;
	}

	
	/**
	 * Set in onAttach by casting the context, so attaching to any other activity type throws
	 * ClassCastException.
	 */
	private PhotoEditorActivity mActivity;

	private ImageView ivOriginal;
	private StickerView mStickerView;

	/**
	 * Source image: its width and height set both the view's aspect ratio and the size and scale
	 * of the saved output.
	 */
	private Bitmap currentBitmap;

	private LinearLayout btnSize;
	private LinearLayout btnReshape;
	private LinearLayout btnOpacity;
	private LinearLayout btnEraser;

	/**
	 * Either the highlighted tab or null; lastSelectView keeps the previous value so onStickerUp
	 * can restore a tab that a touch cleared.
	 */
	private LinearLayout currentSelectView;
	private LinearLayout lastSelectView;

	private View layoutSize;
	private View layoutOpacity;
	private View layoutEraser;
	private View layoutEraserTitle;

	private CursorSeekBar seekBarRotate;
	private TextView tvRotateSize;

	private CustomSeekBar seekBarOpacity;
	private TextView tvOpacitySize;

	private CustomSeekBar seekBarEraser;
	private TextView tvEraserSize;

	private DecorateStickerMenu decorateStickerMenu;
	private String useGroup;

	@Override
	protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
		// onTouch always returns true, so the root consumes every touch and none reach the views
		// beneath the fragment.
		rootView.setOnTouchListener(this);

		currentBitmap = mActivity.getCurrentBitmap();
		// With no bitmap there is nothing to decorate; binding stops here, so no listeners or menu
		// are set up.
		if (currentBitmap == null) {
			onBackPressed();
			return;
		}
		
		useGroup = getArguments().getString("key_use_group");
		

		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		rootView.findViewById(R.id.btn_save).setOnClickListener(this);

		layoutEraserTitle = rootView.findViewById(R.id.layout_eraser_title);

		rootView.findViewById(R.id.btn_undo).setOnClickListener(this);
		rootView.findViewById(R.id.btn_redo).setOnClickListener(this);

		mStickerView = rootView.findViewById(R.id.sticker_view);

		ivOriginal = rootView.findViewById(R.id.iv_original);
		final FrameLayout focus = rootView.findViewById(R.id.sticker_container);
		// Fit the sticker view to the bitmap's aspect ratio inside the container
		mStickerView.post(new Runnable() {

			@Override
			public void run() {
				float viewRatio = (float) focus.getWidth() / (float) focus.getHeight();
				float bitmapRatio = (float) currentBitmap.getWidth() / (float) currentBitmap.getHeight();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mStickerView.getLayoutParams();
				// Example: a 1000x800 container (1.25) and an 800x400 bitmap (2.0) take the else
				// branch, giving width 1000 and height 500.
				if (viewRatio > bitmapRatio) {
					layoutParams.height = focus.getHeight();
					layoutParams.width = (int) (focus.getHeight() * bitmapRatio);
				} else {
					layoutParams.width = focus.getWidth();
					layoutParams.height = (int) (focus.getWidth() / bitmapRatio);
				}
				mStickerView.setLayoutParams(layoutParams);
				ivOriginal.setImageBitmap(currentBitmap);
			}
		});
		mStickerView.setOnStickerOperationListener(new StickerListener() {

			@Override
			public void onStickerTouch(MotionEvent event) {
				selectImageBtn(null);
				enabledImageBtn(false);
			}

			@Override
			public void onStickerSelected(StickerItem2 sticker) {
				// StickerView.remove calls this before it removes the sticker: removing the last one
				// closes the fragment instead of just deselecting the tabs.
				if (mStickerView.getBitmapStickerCount()==1) {
					onBackPressed();
				}else{
					selectImageBtn(null);
					enabledImageBtn(false);
				}
			}

			@Override
			public void onStickerDown(StickerItem2 sticker) {
				// Pressing a sticker turns eraser mode off, selects the size tab, resets the
				// rotate bar to 0 and syncs the opacity bar: alpha 128 shows 50, because
				// 128/255*100 = 50.2 is truncated.
				mStickerView.setEraser(false);
				selectImageBtn(btnSize);
				enabledImageBtn(true);
				seekBarRotate.setProgress(0.0f, true);
				seekBarOpacity.setProgress((int) (sticker.getAlpha() / 255f * 100));
			}

			@Override
			public void onStickerUp(StickerItem2 sticker) {
				// If the touch cleared the tab, the tab selected before it is restored, so the
				// user returns to the same panel.
				if (currentSelectView == null) {
					selectImageBtn(lastSelectView);
				}
				enabledImageBtn(true);
				((DoodleSticker) sticker).resetRotation();
				seekBarRotate.setProgress(0.0f, true);
				seekBarOpacity.setProgress((int) (sticker.getAlpha() / 255f * 100));
			}

		});

		layoutSize = rootView.findViewById(R.id.layout_size);
		seekBarRotate = rootView.findViewById(R.id.seek_bar_rotate);
		seekBarRotate.setListener(new CursorSeekBar.CursorSeekBarListener() {

			@Override
			public void onStopTrackingTouch(CursorSeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(CursorSeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
				// The label also updates for programmatic changes such as setProgress(0, true);
				// only user drags rotate the sticker, and nothing happens when none is selected.
				tvRotateSize.setText(String.valueOf((int) progress));
				if (fromUser) {
					if (mStickerView.getCurrentBitmapSticker() == null) {
						return;
					}
					mStickerView.getCurrentBitmapSticker().rotate(progress);
					mStickerView.invalidate();
				}
			}
		});

		tvRotateSize = rootView.findViewById(R.id.tv_rotate_size);

		layoutOpacity = rootView.findViewById(R.id.layout_opacity);
		seekBarOpacity = rootView.findViewById(R.id.seek_bar_opacity);
		seekBarOpacity.setOnSeekBarChangeListener(new SeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvOpacitySize.setText(String.valueOf(progress));
				if (fromUser) {
					if (mStickerView.getCurrentBitmapSticker() == null) {
						return;
					}
					// Maps percent 0..100 to alpha 0..255: 50 gives 127 (127.5 truncated). Mapping
					// back in onStickerDown gives 49, so a round trip can drift by one.
					mStickerView.getCurrentBitmapSticker().setAlpha((int) (255 * (float) progress / 100f));
					mStickerView.invalidate();
				}
			}
		});

		tvOpacitySize = rootView.findViewById(R.id.tv_opacity_size);

		layoutEraser = rootView.findViewById(R.id.layout_eraser);
		seekBarEraser = rootView.findViewById(R.id.seek_bar_eraser);
		seekBarEraser.setOnSeekBarChangeListener(new SeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvEraserSize.setText(String.valueOf(progress));
				// Unlike the other bars, this applies whether or not the change came from the
				// user, so programmatic changes also set the brush width.
				mStickerView.setPaintWidthProgress(progress);
			}
		});

		tvEraserSize = rootView.findViewById(R.id.tv_eraser_size);

		btnSize = rootView.findViewById(R.id.btn_size);
		btnSize.setOnClickListener(this);
		TabLayoutUtils.initItem(btnSize, R.drawable.ic_decorate_size, R.string.decorate_size);

		btnReshape = rootView.findViewById(R.id.btn_reshape);
		btnReshape.setOnClickListener(this);
		TabLayoutUtils.initItem(btnReshape, R.drawable.ic_decorate_reshape, R.string.decorate_reshape);

		btnOpacity = rootView.findViewById(R.id.btn_opacity);
		btnOpacity.setOnClickListener(this);
		TabLayoutUtils.initItem(btnOpacity, R.drawable.ic_decorate_opacity, R.string.decorate_opacity);

		btnEraser = rootView.findViewById(R.id.btn_eraser);
		btnEraser.setOnClickListener(this);
		TabLayoutUtils.initItem(btnEraser, R.drawable.ic_decorate_eraser, R.string.decorate_eraser);

		rootView.findViewById(R.id.btn_add_decorate).setOnClickListener(this);

		// The tabs stay disabled until a sticker is pressed or released.
		enabledImageBtn(false);

		decorateStickerMenu = new DecorateStickerMenu(mActivity, this, mStickerView);
		decorateStickerMenu.show(true);
		
		// The argument may be absent; TextUtils.isEmpty treats null as empty.
		if (!TextUtils.isEmpty(useGroup)) {
			decorateStickerMenu.setSelectPager(useGroup);
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (onBack()) {
			return;
		}
		super.onBackPressed();
	}

	private void enabledImageBtn(boolean enabled) {
		// btnEnabled mirrors the tabs' current state, so repeated calls with the same value do
		// nothing.
		if (btnEnabled == enabled) {
			return;
		}
		btnEnabled = enabled;
		TabLayoutUtils.setItemEnabled(btnSize, enabled);
		TabLayoutUtils.setItemEnabled(btnReshape, enabled);
		TabLayoutUtils.setItemEnabled(btnOpacity, enabled);
		TabLayoutUtils.setItemEnabled(btnEraser, enabled);
	}

	private void selectImageBtn(LinearLayout linearView) {
		// Selecting the already selected tab is a no-op, so repeated clicks never overwrite
		// lastSelectView with the same view; passing null deselects all tabs and hides every
		// panel.
		if (linearView == currentSelectView) {
			return;
		}
		lastSelectView = currentSelectView;

		this.currentSelectView = linearView;

		if (lastSelectView != null) {
			TabLayoutUtils.setItemSelected(mActivity, lastSelectView, false);
		}

		if (currentSelectView != null) {
			TabLayoutUtils.setItemSelected(mActivity, currentSelectView, true);
		}

		// Each panel shows only for its own tab; reshape has no panel and instead turns on stretch
		// mode in the StickerView.
		layoutSize.setVisibility(currentSelectView == btnSize ? View.VISIBLE : View.GONE);
		layoutOpacity.setVisibility(currentSelectView == btnOpacity ? View.VISIBLE : View.GONE);
		layoutEraser.setVisibility(currentSelectView == btnEraser ? View.VISIBLE : View.GONE);
		layoutEraserTitle.setVisibility(currentSelectView == btnEraser ? View.VISIBLE : View.GONE);
		mStickerView.setStretchPro(currentSelectView == btnReshape);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_close) {
			onBackPressed();
		} else if (id == R.id.btn_save) {
			// The handled sticker is cleared before rendering, and a processing indicator is shown
			// until the result returns.
			mStickerView.setHandlingSticker(null);
			mActivity.processing(true);
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Example: a 2000 px wide bitmap and a 1000 px wide view give scale 2.0, so
					// the output matches the bitmap's full resolution.
					float scale = currentBitmap.getWidth() / (float) mStickerView.getWidth();
					final Bitmap bitmap = mStickerView.createBitmap(scale, currentBitmap.getWidth(), currentBitmap.getHeight());
					// The result goes back on the UI thread, where the indicator is hidden, the
					// activity gets the new bitmap and the fragment closes.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mActivity.processing(false);
							mActivity.onBitmapChanged(bitmap);
							onBackPressed();
						}
					});

				}
			});
		} else if (id == R.id.btn_undo) {
			// Undo and redo act only on the current bitmap sticker and do nothing when there is
			// none.
			DoodleSticker sticker = mStickerView.getCurrentBitmapSticker();
			if (sticker == null) {
				return;
			}
			sticker.undo();
			mStickerView.invalidate();

		} else if (id == R.id.btn_redo) {
			DoodleSticker sticker = mStickerView.getCurrentBitmapSticker();
			if (sticker == null) {
				return;
			}
			sticker.redo();
			mStickerView.invalidate();

		} else if (id == R.id.btn_size) {
			selectImageBtn(btnSize);
			// Only the eraser tab turns eraser mode on; every other tab turns it off.
			mStickerView.setEraser(false);
		} else if (id == R.id.btn_reshape) {
			selectImageBtn(btnReshape);
			mStickerView.setEraser(false);
		} else if (id == R.id.btn_opacity) {
			selectImageBtn(btnOpacity);
			mStickerView.setEraser(false);
		} else if (id == R.id.btn_eraser) {
			selectImageBtn(btnEraser);
			mStickerView.setEraser(true);
		} else if (id == R.id.btn_add_decorate) {
			// Opens the sticker picker again so more stickers can be added.
			decorateStickerMenu.show(true);
		}

	}

	@Override
	protected int getViewLayoutId() {

		return R.layout.fragment_decorate;
	}

	@Override
	protected boolean isRegisterAppBus() {
		// Registers with the app bus so the @Subscribe methods below receive DecorateUpdateEvent
		// and LabelHolder posts.
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (PhotoEditorActivity) context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Subscribe
	public void onDecorateUpdate(DecorateUpdateEvent event) {
		// The menu is null if onBindView stopped early for lack of a bitmap.
		if (decorateStickerMenu != null) {
			decorateStickerMenu.setData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful result for request code 33, the menu data is reloaded first and then
		// switched to the returned group, if one was given.
		if (requestCode == 33 && Activity.RESULT_OK == resultCode) {
			if (decorateStickerMenu != null) {
				decorateStickerMenu.setData();
				String use = data.getStringExtra("key_use_group");
				if (use != null) {
					decorateStickerMenu.setSelectPager(use);
				}
			}
		}
	}

	@Subscribe
	public void onSelectedDecorate(final LabelHolder label) {
		// At most 25 stickers can be placed at once
		if (mStickerView.getBitmapStickerCount() >= 25) {
			// When 25 or more stickers are placed, the StorageUtils dialog is shown and nothing is
			// loaded.
			StorageUtils.showStorageFullDialog(mActivity);
		} else {
			// Both the memory and disk caches are skipped, so every pick decodes the image again
			// from label.getValue(); the sticker is added only when the bitmap is ready.
			Glide
					.with(mActivity)
					.asBitmap()
					.load(label.getValue())
					.dontAnimate()
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
							// The same label value is passed to the DoodleSticker along with the
							// decoded bitmap.
							mStickerView.addSticker(new DoodleSticker(mActivity, resource, label.getValue(), 1));
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {
						}
					});
		}
	}
}
