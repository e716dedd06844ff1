/*
 * Static entry points that turn gallery actions into file work, dialogs and outside intents. Bulk
 * actions (delete, recycle-bin hide, restore, move, copy, rename, expiry cleanup) build a list of
 * Operation objects, wrap it in a FileOperationTask and submit it to FileConfig. In each task,
 * prepareContent sets an entity's target path, and commitContent reads it after the operation to
 * sync ImageRepository, HideImageDao and MediaManager. onAllDone then passes the success count to
 * the optional CompleteCallback, shows a toast and posts an ImageRef on MainThreadBus. Lighter
 * actions run repository updates on BackgroundExecutor or start chooser intents.
 */
package com.tormero.gallery.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.print.PrintHelper;

import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtil;
import com.lb.library.FileUtil;
import com.lb.library.RomUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.AdManager;
import com.tormero.event.MainThreadBus;
import com.tormero.file.api.DialogRouter;
import com.tormero.file.api.DialogRouterImpl;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.media2.FileConfig;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.DocumentRenameOperation;
import com.tormero.file.operation.FileCopyOperation;
import com.tormero.file.operation.FileMoveOperation;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.operation.FileRenameOperation;
import com.tormero.file.operation.Operation;
import com.tormero.file.operation.SimpleFileOperation;
import com.tormero.file.operation.content.TaskContentCallback;
import com.tormero.file.util.FilePathUtil;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.file.util.PathUtil;
import com.tormero.gallery.activity.CollageSelectActivity;
import com.tormero.gallery.activity.SetWallpaperActivity;
import com.tormero.gallery.activity.VideoCutActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.dialog.AddToDialog;
import com.tormero.gallery.dialog.CollageDialog;
import com.tormero.gallery.dialog.ConfirmDialog;
import com.tormero.gallery.dialog.DeleteInfoDialog;
import com.tormero.gallery.dialog.SetAsDialog;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.image2.ImageListHolderN;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and the class holds no fields; shared state lives in the singletons it
 * calls, such as ImageRepository, HideImageDao, MediaManager, FileConfig and MainThreadBus.
 */
public class ImageActions {
	/**
	 * Returns the picked item to the caller as a file URI built from its path, with RESULT_OK,
	 * then ends the activity, so the caller reads it from the result intent's data.
	 */
	public static void pickImageResult(BaseActivity activity, ImageEntity entity) {
		Intent data = new Intent();
		data.setData(Uri.fromFile(new File(entity.getPath())));
		activity.setResult(Activity.RESULT_OK, data);
		AndroidUtil.end(activity);
	}

	/**
	 * Looks for a gift through findEditorGift. An unvisited match is shown in a GiftDisplayDialog,
	 * a visited one launches its package directly, and with no match the full gift wall opens
	 * instead.
	 */
	public static void showGift(BaseActivity activity) {
		GiftEntity giftEntity = AppWallManager.getInstance().getGiftModel().query(ImageActions::findEditorGift);
		if (giftEntity != null) {
			if (!giftEntity.isVisited()) {
				GiftDisplayDialog.showDialog(activity, giftEntity, null);
			} else {
				launchApp(activity, giftEntity.getPackageName());
			}
		} else {
			AppWallManager.getInstance().openGiftWall(activity);
		}
	}

	/**
	 * Starts the launcher activity of the given package in a new task. Any exception on the way is
	 * swallowed, so an app that cannot be launched gives no visible effect.
	 */
	private static void launchApp(Context serviceContext, String packageName) {
		try {
			Intent intent = serviceContext.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			serviceContext.startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the first gift whose click URL contains the marker text, or null when none does;
	 * entries with a null URL are skipped rather than throwing.
	 */
	private static GiftEntity findEditorGift(List<GiftEntity> gifts) {
		for (GiftEntity giftEntity : gifts) {
			String url = giftEntity.getClickUrl();
			if (url != null && url.contains("veditorMaker")) {
				return giftEntity;
			}
		}
		return null;
	}

	/**
	 * Always returns true. The cutter opens only from the callback handed to the interstitial
	 * helper, so whether and when it opens depends on AdManager.
	 */
	public static boolean cutVideo(Activity activity, ImageEntity entity) {
		AdManager.showFeaturesInterstitial(activity, false, () -> openVideoCut(activity, entity));
		return true;
	}

	private static void openVideoCut(Activity activity, ImageEntity entity) {
		VideoCutActivity.open(activity, entity, BaseActivity.REQUEST_CODE_CUT);
	}

	/**
	 * Same pattern as cutVideo: returns true at once, and the editor opens from the interstitial
	 * callback with the entity's path in EditorParams.
	 */
	public static boolean editImage(BaseActivity activity, ImageEntity entity) {
		AdManager.showFeaturesInterstitial(activity, false, () -> openPhotoEditor(activity, entity));
		return true;
	}

	private static void openPhotoEditor(BaseActivity activity, ImageEntity entity) {
		PhotoEditorManager.openEditor(activity, BaseActivity.REQUEST_CODE_EDIT, new EditorParams().setPath(entity.getPath()));
	}

	/**
	 * Shows the delete confirmation and returns the dialog even if showing it threw. On confirm,
	 * shouldUseFallbackDelete chooses: when it holds, the files are deleted outright through
	 * deleteEntities; otherwise they go to the recycle bin through hideImages.
	 */
	public static DeleteInfoDialog showDeleteDialog(Activity activity, List<ImageEntity> entities, CompleteCallback callback) {
		DeleteInfoDialog deleteInfoDialog = new DeleteInfoDialog(activity, entities, view -> {
			if (shouldUseFallbackDelete()) {
				ImageActions.deleteEntities(activity, entities, callback);
			} else {
				ImageActions.hideImages(activity, entities, callback);
			}
		});
		try {
			deleteInfoDialog.show();
		} catch (Exception e) {
			// ignored
		}
		return deleteInfoDialog;
	}

	/**
	 * Restores recycle-bin items after a confirm dialog, refusing up front with a toast when free
	 * storage is 50,000,000 or less. Entities flagged hidden only get their trash time updated in
	 * HideImageDao; the rest are renamed back by a FileRenameOperation.
	 */
	public static void deleteWithSpaceCheck(BaseActivity activity, List<ImageEntity> entities, CompleteCallback callback) {
		if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
			ToastUtils.showLong(activity, R.string.p_space_is_running_out_of);
			return;
		}

		ConfirmDialog confirmDialog = new ConfirmDialog(activity, v -> {
			HideImageDao hideImageDao = HideImageDao.getInstance();
			List<Operation<? extends TaskUriSource>> operateList = new ArrayList<>();
			List<ImageEntity> updateList = new ArrayList<>();
			for (ImageEntity entity : entities) {
				if (entity.isHidden()) {
					updateList.add(entity);
				} else {
					operateList.add(new FileRenameOperation(entity));
				}
			}

			// If the DAO update handled every entity, nothing is left for the task, so completion
			// is reported here and the method returns. With a mix of both kinds, only the task's
			// onAllDone reports completion.
			if (!updateList.isEmpty()) {
				hideImageDao.updateTrashTime(updateList, false);

				if (updateList.size() == entities.size()) {
					// The callback is posted to the UI thread and always receives true on this
					// path.
					if (callback != null) activity.runOnUiThread(() -> notifyComplete(callback));
					ToastUtils.showShort(activity, R.string.restore_success);
					MainThreadBus.getInstance().post(ImageRef.ofIndex(10));
					return;
				}
			}

			// Only the entities that were not flagged hidden are in operateList, and progress is
			// shown through DialogRouterImpl.
			FileOperationTask task = new FileOperationTask(activity, operateList).setProgressCallback(new DialogRouterImpl());
			task.setCallback(new TaskContentCallback() {
				@Override
				public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {
					ImageEntity entity = (ImageEntity) operation.getData();
					String newPath = FilePathUtil.getRestorePath(entity.getPath(), entity.getOriginalPath());
					entity.setTargetPath(newPath);
				}

				@Override
				public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
					// On success the entity takes its restored path and is added back to
					// ImageRepository. Its HideImageDao row is removed by the old path, which is
					// why oldPath is captured before setPath.
					if (success) {
						ImageEntity entity = (ImageEntity) operation.getData();
						String oldPath = entity.getPath();
						String newPath = entity.getTargetPath();
						entity.setPath(newPath);
						ImageRepository.getInstance().insert(entity);
						HideImageDao.getInstance().deleteByPath(oldPath);
						MediaManager.getInstance().insertFile(newPath, AlbumManager.createMediaItem(entity));
					}
				}
			});
			task.setListener(new FileOperationTask.OperationListener() {
				@Override
				public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
					if (callback != null) callback.onComplete(successCount > 0);
					if (successCount > 0) {
						ToastUtils.showShort(activity, R.string.restore_success);
						MainThreadBus.getInstance().post(ImageRef.ofIndex(10));
					} else {
						ToastUtils.showShort(activity, R.string.restore_failed);
					}
				}
			});
			FileConfig.getInstance().submit(task);
		});
		try {
			confirmDialog.show();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Deletes the files outright, one SimpleFileOperation per entity, with a progress dialog. No
	 * target path is needed, so prepareContent does nothing.
	 */
	private static void deleteEntities(Context context, List<ImageEntity> entities, CompleteCallback callback) {
		List<Operation<? extends TaskUriSource>> operations = new ArrayList<>();
		FileOperationTask fileOperationTask = new FileOperationTask(context, operations).setProgressCallback(new DialogRouterImpl());
		for (ImageEntity entity : entities) {
			operations.add(new SimpleFileOperation(entity));
		}
		fileOperationTask.setCallback(new TaskContentCallback() {
			@Override
			public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {

			}

			@Override
			public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
				if (success) {
					ImageEntity entity = (ImageEntity) operation.getData();
					// Hidden or trashed items are tracked only in HideImageDao, so only their row
					// there is dropped. Ordinary items are removed from ImageRepository and from
					// the media store entry for their path.
					if (entity.isHidden() || entity.isTrashed()) {
						HideImageDao.getInstance().deleteByPath(entity.getPath());
					} else {
						ImageRepository.getInstance().delete(entity);
						MediaManager.getInstance().deleteMedia(entity.getPath());
					}
				}
			}
		});
		fileOperationTask.setListener(new FileOperationTask.OperationListener() {
			@Override
			public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
				if (callback != null) callback.onComplete(successCount > 0);
				if (successCount > 0) {
					ToastUtils.showShort(context, R.string.delete_success);
					// The event carries the first entity when there is one, and with more than one
					// item an ImageListHolderN of the whole list is posted too. Example: deleting
					// 3 items posts the index-8 ImageRef with item 0, then the list holder.
					if (entities.isEmpty()) {
						MainThreadBus.getInstance().post(ImageRef.ofIndex(8));
					} else {
						MainThreadBus.getInstance().post(ImageRef.ofIndexAndEntity(8, entities.get(0)));
						if (entities.size() > 1) {
							MainThreadBus.getInstance().post(ImageListHolderN.create(entities));
						}
					}
				} else {
					ToastUtils.showShort(context, R.string.delete_failed);
				}
			}
		});
		FileConfig.getInstance().submit(fileOperationTask);
	}

	/**
	 * Called on the background executor from hideImages. It stamps trash time on the DAO rows
	 * instead of moving files, then reports true on the UI thread, shows the toast and posts the
	 * event.
	 */
	private static void deleteHiddenImages(List<ImageEntity> entities, CompleteCallback callback, Activity activity) {
		HideImageDao.getInstance().updateTrashTime(entities, true);
		if (callback != null) activity.runOnUiThread(() -> notifyCompleteRun(callback));
		ToastUtils.showShort(activity, R.string.delete_success);
		MainThreadBus.getInstance().post(ImageRef.ofIndex(6));
	}

	/**
	 * When the RomUtils check passes, opens the theme manager's wallpaper detail activity named in
	 * the intent, for the file URI with read access granted. If that activity cannot be started,
	 * the exception is ignored and the set-as dialog is shown, as on any other device.
	 */
	public static void openMiuiWallpaperDetail(BaseActivity activity, ImageEntity entity) {
		if (RomUtils.isXiaomi()) {
			try {
				Uri uri = MediaUris.getFileUri(activity, entity.getPath());
				String THEME_PACKAGE_XM = "com.android.thememanager";
				String WALLPAPER_CLASS_NAME = "com.android.thememanager.activity.WallpaperDetailActivity";
				ComponentName componentName = new ComponentName(THEME_PACKAGE_XM, WALLPAPER_CLASS_NAME);
				Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.setComponent(componentName);
				activity.startActivity(intent);
				return;
			} catch (Exception ignored) {
			}
		}

		showSetAsDialog(activity, entity);
	}

	/**
	 * Offers the apps that can view the image or video.
	 */
	public static void openImage(Activity activity, ImageEntity entity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type depends only on isImage, so anything that is not an image is offered to
		// video players. A failure to start the chooser is only logged.
		intent.setDataAndType(MediaUris.getFileUri(activity, entity.getPath()), entity.isImage() ? "image/*" : "video/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with)));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Sends ACTION_ATTACH_DATA through a chooser and waits for a result under REQUEST_CODE_SET_AS,
	 * passing the stored orientation as an extra.
	 */
	public static void attachImage(BaseActivity activity, ImageEntity entity) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.putExtra("mimeType", "image/*");
		intent.putExtra("image_orientation", entity.getOrientation());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Uri uri;
		// && binds tighter than ||. A hidden item, or API 31+ without all-files access, gets the
		// URI from getFileUri; every other item gets its media store URI, which is looked up or
		// inserted.
		if (entity.isHidden() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !ManageAllFileLauncher.isManageAllFilesGranted()) {
			uri = MediaUris.getFileUri(activity, entity.getPath());
		} else {
			uri = MediaUris.queryOrInsertImageUri(activity, entity.getPath());
		}
		intent.setDataAndType(uri, "image/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try {
			activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.set_up_photos)), BaseActivity.REQUEST_CODE_SET_AS);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Each of the four choices forwards the same entity: three go to the SetWallpaperActivity
	 * helpers for the home, lock or both screens, and the fourth goes to attachImage.
	 */
	private static void showSetAsDialog(BaseActivity activity, ImageEntity entity) {
		new SetAsDialog(activity, new SetAsDialog.OnSetAsListener() {
			@Override
			public void onHomeScreen() {
				SetWallpaperActivity.setHomeScreen(activity, entity);
			}

			@Override
			public void onLockScreen() {
				SetWallpaperActivity.setLockScreen(activity, entity);
			}

			@Override
			public void onBothScreen() {
				SetWallpaperActivity.setBothScreen(activity, entity);
			}

			@Override
			public void onOtherApps() {
				ImageActions.attachImage(activity, entity);
			}
		}).show();
	}

	/**
	 * Unlike showDeleteDialog, confirming here always deletes outright through deleteEntities and
	 * never checks for the recycle bin.
	 */
	public static void confirmDelete(Context context, List<ImageEntity> entities, CompleteCallback callback) {
		DeleteInfoDialog deleteInfoDialog = new DeleteInfoDialog(context, entities, view -> ImageActions.deleteEntities(context, entities, callback));
		try {
			deleteInfoDialog.show();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Same as addImagesToAlbum with finishAfter true, so a successful move or copy ends the
	 * activity with RESULT_OK.
	 */
	public static void addToAlbum(BaseActivity activity, List<ImageEntity> entities, GroupEntity group) {
		addImagesToAlbum(activity, entities, group, true);
	}

	/**
	 * Returns silently when FileUtils reports too little space for the album path. The dialog then
	 * passes a boolean that selects a move when true and a copy when false.
	 */
	public static void addImagesToAlbum(BaseActivity activity, List<ImageEntity> entities, GroupEntity group, boolean finishAfter) {
		if (!FileUtils.hasEnoughSpace(activity, entities, group.getAlbumPath())) return;

		AddToDialog addToDialog = new AddToDialog(activity, entities.size(), group, v -> onAddToAlbumChoice(activity, entities, group, finishAfter, v));
		addToDialog.show();
	}

	private static void onAddToAlbumChoice(BaseActivity activity, List<ImageEntity> entities, GroupEntity group, boolean finishAfter, boolean isMove) {
		if (isMove) {
			moveToAlbum(activity, entities, group, deleteSuccess ->
					finishAfterChoice(finishAfter, activity, deleteSuccess));
		} else {
			copyToAlbum(activity, entities, group, success ->
					finishWithResult(finishAfter, activity, success));
		}
	}

	/**
	 * Ends the activity with RESULT_OK only when the operation reported success and the caller
	 * asked to finish; finishWithResult applies the same rule for copies.
	 */
	private static void finishAfterChoice(boolean finishAfter, BaseActivity activity, boolean deleteSuccess) {
		if (deleteSuccess && finishAfter) {
			activity.setResult(Activity.RESULT_OK);
			AndroidUtil.end(activity);
		}
	}

	private static void finishWithResult(boolean finishAfter, BaseActivity activity, boolean success) {
		if (success && finishAfter) {
			activity.setResult(Activity.RESULT_OK);
			AndroidUtil.end(activity);
		}
	}

	/**
	 * Moves the entities into the group's album folder. The space check runs here too, so callers
	 * that skip addImagesToAlbum are covered as well.
	 */
	public static void moveToAlbum(Context context, List<ImageEntity> entities, GroupEntity group, CompleteCallback callback) {
		if (!FileUtils.hasEnoughSpace(context, entities, group.getAlbumPath())) return;

		List<Operation<? extends TaskUriSource>> operations = new ArrayList<>();
		for (ImageEntity entity : entities) {
			operations.add(new FileMoveOperation(entity));
		}

		// A folder that is not an existing directory gets a trailing separator. Example: an album
		// path /sdcard/Pictures/Trip that is not yet a directory becomes /sdcard/Pictures/Trip/,
		// while an existing directory is passed through unchanged.
		String dirPath;
		File dirFile = new File(group.getAlbumPath());
		if (dirFile.isDirectory()) {
			dirPath = group.getAlbumPath();
		} else {
			dirPath = group.getAlbumPath() + File.separator;
		}

		FileOperationTask task = new FileOperationTask(context, operations).setProgressCallback(new DialogRouterImpl());
		task.setCallback(new TaskContentCallback() {
			@Override
			public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {
				ImageEntity holder = (ImageEntity) operation.getData();
				String newPath = PathUtil.getPathInDir(holder.getPath(), dirPath);
				holder.setTargetPath(newPath);
			}

			@Override
			public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
				if (success) {
					ImageEntity holder = (ImageEntity) operation.getData();
					String oldPath = holder.getPath();
					String newPath = holder.getTargetPath();
					holder.setPath(newPath);
					// After the move the entity takes the new path, its file is touched, and its
					// bucket id and name switch to the album's.
					FileUtils.touchFile(holder.getPath());
					holder.setBucketId(PathUtil.getBucketId(group.getAlbumPath()));
					holder.setBucketName(group.getBucketName());
					// A group with an empty path is not stored yet. The first successful move
					// gives it a sort position, album type 1 and that file's path, then inserts
					// it. Later moves in the batch see a non-empty path and skip this, so the
					// group is inserted once.
					if (TextUtils.isEmpty(group.getPath())) {
						group.setSort(AlbumHelper.getExtraCount());
						group.setDefaultSort(AlbumHelper.getExtraCount());
						group.setAlbumType(1);
						group.setPath(newPath);

						ImageRepository.getInstance().insertGroup(group);
					}
					// The group id is read back after any insert, so the first moved item already
					// points at the new group row.
					holder.setGroupId(ImageRepository.getInstance().getGroupId(group));
					// Both the repository row and the media store entries are rewritten from
					// oldPath to newPath, which is why oldPath is captured before setPath.
					ImageRepository.getInstance().updatePath(holder, oldPath);
					MediaManager.getInstance().updateMediaEntries(oldPath, newPath);
				}
			}
		});
		task.setListener(new FileOperationTask.OperationListener() {
			@Override
			public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
				if (callback != null) callback.onComplete(successCount > 0);
				if (successCount > 0) {
					// The count is formatted as text into the message. For example, three
					// successes out of four moves show 3.
					ToastUtils.showShort(context, context.getString(R.string.move_file_count, successCount + ""));
					MainThreadBus.getInstance().post(ImageRef.ofIndex(4));
				} else {
					ToastUtils.showShort(context, R.string.delete_failed);
				}
			}
		});
		FileConfig.getInstance().submit(task);
	}

	/**
	 * Receives true when at least one operation in the batch succeeded. The DAO-only paths that
	 * skip the file task always pass true.
	 */
	public interface CompleteCallback {
		void onComplete(boolean success);
	}

	/**
	 * Does nothing for a null entity. setFlags replaces all earlier flags, so the grant flags are
	 * added after it, on API 24 and up.
	 */
	public static void shareImage(Context context, ImageEntity entity) {
		if (entity != null) {
			Intent share_intent = new Intent();
			share_intent.setAction(Intent.ACTION_SEND);
			share_intent.setType("image/*");
			Uri uri = MediaUris.getFileUri(context, entity.getPath());
			share_intent.putExtra(Intent.EXTRA_STREAM, uri);
			share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				share_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			try {
				context.startActivity(Intent.createChooser(share_intent, context.getString(R.string.share)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds angle to the stored orientation modulo 360 and swaps width and height for any angle
	 * other than 180. Example: 270 plus 90 gives 0 with the sides swapped, while 90 plus 180 gives
	 * 270 with them kept. Java's % keeps the sign, so a negative sum stays negative.
	 */
	public static void rotateImage(ImageEntity entity, int angle) {
		int orientation = entity.getOrientation();
		orientation = (orientation + angle) % 360;
		entity.setOrientation(orientation);
		int width = entity.getWidth();
		int height = entity.getHeight();
		if (angle != 180) {
			entity.setWidth(height);
			entity.setHeight(width);
		}
		// Hidden items are saved through HideImageDao together with their new size, and others
		// through ImageRepository. The file is then touched and the index-3 ImageRef is posted.
		if (entity.isHidden()) {
			HideImageDao.getInstance().updateOrientationAndSize(entity, orientation);
		} else {
			ImageRepository.getInstance().updateOrientation(entity, orientation);
		}
		FileUtils.touchFile(entity.getPath());
		MainThreadBus.getInstance().post(ImageRef.ofIndex(3));
	}

	/**
	 * Queues setWallpaperNow on the background executor and returns at once.
	 */
	public static void setWallpaperAsync(BaseActivity activity, ImageEntity entity) {
		BackgroundExecutor.getExecutor().execute(() -> setWallpaperNow(activity, entity));
	}

	/**
	 * Loads the bitmap and hands it to PrintHelper with fit scaling. The job title is the file's
	 * title, or the package name when PathUtil.getTitle returns null. Any failure is only logged.
	 */
	private static void setWallpaperNow(BaseActivity activity, ImageEntity entity) {
		try {
			PrintHelper printHelper = new PrintHelper(activity.baseContext);
			printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			Bitmap bitmap = ImageLoader.loadBitmap(activity, entity);
			String title = entity.getPath();
			String name = PathUtil.getTitle(title);
			String text;
			if (name == null) {
				text = activity.getPackageName();
			} else {
				text = name;
			}
			printHelper.printBitmap(text, bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permanently deletes recycle-bin entries older than AppConfig.trashTime days, with no
	 * progress dialog. Example: with trashTime 30, an item trashed 31 days ago exceeds
	 * 2,592,000,000 ms and is queued, while one trashed 29 days ago stays.
	 */
	public static void trashExpiredImages(Context context, List<ImageEntity> entities) {
		List<Operation<? extends TaskUriSource>> operations = new ArrayList<>();
		FileOperationTask task = new FileOperationTask(context, operations).setProgressCallback((DialogRouter) null);
		long currentTime = System.currentTimeMillis();
		for (ImageEntity entity : entities) {
			long duration = currentTime - entity.getTrashTime();
			// trashTime is multiplied by 86,400,000 (milliseconds per day) after a cast
			// to long, so the product cannot overflow int. For example, 30 gives 2,592,000,000,
			// which is beyond Integer.MAX_VALUE.
			long mills = (long) AppConfig.trashTime * 60 * 60 * 24 * 1000;
			if (duration > mills) {
				operations.add(new SimpleFileOperation(entity));
			}
		}
		// The task is configured and submitted only when at least one entry expired, so a pass
		// with none does no file work and posts no event.
		if (operations.size() > 0) {
			task.setCallback(new TaskContentCallback() {
				@Override
				public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {

				}

				@Override
				public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
					if (success) {
						ImageEntity entity = (ImageEntity) operation.getData();
						// These entries exist only in HideImageDao, so a successful delete just
						// removes their row there.
						HideImageDao.getInstance().deleteByPath(entity.getPath());
					}
				}
			});
			task.setListener(new FileOperationTask.OperationListener() {
				@Override
				public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
					if (successCount > 0) {
						MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
					}
				}
			});
			FileConfig.getInstance().submit(task);
		}
	}

	/**
	 * Returns false without starting anything when a file with the new name already exists.
	 * Otherwise it submits one DocumentRenameOperation and returns true before the rename runs, so
	 * the outcome arrives through callback.
	 */
	public static boolean renameImage(Context context, ImageEntity entity, String name, CompleteCallback callback) {
		String suffix = FileUtil.getSuffix(entity.getPath(), true);
		File parent = new File(entity.getPath());
		// The clash check uses parent folder, separator, the new name and the original suffix.
		// Example: renaming /sdcard/DCIM/a.jpg to b checks /sdcard/DCIM/b plus the suffix from
		// FileUtil.getSuffix.
		String newPath = parent.getParent() + File.separator + name + suffix;
		File newFile = new File(newPath);
		if (newFile.exists()) {
			ToastUtils.showShort(context, R.string.name_has_existed);
			return false;
		}

		List<Operation<? extends TaskUriSource>> list = new ArrayList<>();
		// The target from PathUtil.getRenamedPath is set before the operation is built, so
		// prepareContent has nothing to do.
		entity.setTargetPath(PathUtil.getRenamedPath(entity.getPath(), name));
		list.add(new DocumentRenameOperation(entity));
		FileOperationTask task = new FileOperationTask(context, list).setProgressCallback(new DialogRouterImpl());
		task.setCallback(new TaskContentCallback() {
			@Override
			public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {

			}

			@Override
			public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
				if (success) {
					ImageEntity entity = (ImageEntity) operation.getData();
					String oldPath = entity.getPath();
					// After this line getPath and getTargetPath are equal, so updateMediaEntry receives
					// the new path.
					entity.setPath(entity.getTargetPath());
					ImageRepository.getInstance().updatePath(entity, oldPath);
					MediaManager.getInstance().updateMediaEntry(oldPath, entity.getTargetPath());
					FileUtils.touchFile(entity.getPath());
					// After the repository and media updates, the file is rescanned. The scan
					// callback stores the id parsed from the returned URI on the entity, but only
					// when the scanned path matches the entity's path.
					MediaScannerConnection.scanFile(context, new String[]{entity.getPath()}, null, (path, uri) -> {
						if (path.equals(entity.getPath())) {
							long id = ContentUris.parseId(uri);
							entity.setId(id);
						}
					});
				}
			}
		});
		task.setListener(new FileOperationTask.OperationListener() {
			@Override
			public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
				// A total failure shows no toast here, though the callback still receives false.
				if (callback != null) callback.onComplete(successCount > 0);
				if (successCount > 0) {
					ToastUtils.showShort(context, context.getString(R.string.toast_rename_success));
					MainThreadBus.getInstance().post(ImageRef.ofIndex(2));
				}
			}
		});
		FileConfig.getInstance().submit(task);

		return true;
	}

	/**
	 * Queues the collection update on the background executor and always returns true at once.
	 */
	public static boolean setCollectionAsync(Context context, List<ImageEntity> entities, boolean collect) {
		BackgroundExecutor.getExecutor().execute(() -> updateCollection(entities, collect, context));
		return true;
	}

	/**
	 * This helper and notifyCompleteRun both pass true; they run through runOnUiThread in the
	 * DAO-only paths.
	 */
	private static void notifyComplete(CompleteCallback callback) {
		callback.onComplete(true);
	}

	private static void notifyCompleteRun(CompleteCallback callback) {
		callback.onComplete(true);
	}

	/**
	 * The toast is shown whatever the repository reports, but the event is posted only when
	 * setCollection returns a count above 0.
	 */
	private static void updateCollection(List<ImageEntity> entities, boolean collect, Context context) {
		int count = ImageRepository.getInstance().setCollection(entities, collect);
		ToastUtils.showShort(context, collect ? R.string.collection_add : R.string.collection_remove);
		if (count > 0) {
			MainThreadBus.getInstance().post(ImageRef.ofIndex(1));
		}
	}

	/**
	 * Returns true right after queueing. The event follows only if renameGroup reports more than
	 * 0.
	 */
	public static boolean renameAlbumAsync(GroupEntity entity, String name) {
		BackgroundExecutor.getExecutor().execute(() -> renameAlbum(entity, name));
		return true;
	}

	private static void renameAlbum(GroupEntity entity, String name) {
		int success = ImageRepository.getInstance().renameGroup(entity, name);
		if (success > 0) {
			MainThreadBus.getInstance().post(ImageRef.ofIndex(2));
		}
	}

	/**
	 * Copies the entities into the album folder, using the same space check and trailing-separator
	 * rule as moveToAlbum.
	 */
	public static void copyToAlbum(Context context, List<ImageEntity> entities, GroupEntity group, CompleteCallback callback) {
		if (!FileUtils.hasEnoughSpace(context, entities, group.getAlbumPath())) return;

		List<Operation<? extends TaskUriSource>> operations = new ArrayList<>();
		for (ImageEntity entity : entities) {
			operations.add(new FileCopyOperation(entity));
		}

		String dirPath;
		File dirFile = new File(group.getAlbumPath());
		if (dirFile.isDirectory()) {
			dirPath = group.getAlbumPath();
		} else {
			dirPath = group.getAlbumPath() + File.separator;
		}

		FileOperationTask task = new FileOperationTask(context, operations).setProgressCallback(new DialogRouterImpl());
		task.setCallback(new TaskContentCallback() {
			@Override
			public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {
				ImageEntity holder = (ImageEntity) operation.getData();
				String newPath = PathUtil.getPathInDir(holder.getPath(), dirPath);
				holder.setTargetPath(newPath);
			}

			@Override
			public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
				if (success) {
					ImageEntity holder = (ImageEntity) operation.getData();
					String newPath = holder.getTargetPath();
					// The source entity stays unchanged. A copy gets the new path, the album's
					// bucket id and name, and a zero collect time, so it does not carry the
					// source's collect time.
					ImageEntity newHold = holder.copy();
					newHold.setPath(newPath);
					newHold.setBucketId(PathUtil.getBucketId(group.getAlbumPath()));
					newHold.setBucketName(group.getBucketName());
					newHold.setCollectTime(0L);
					// As in moveToAlbum, the first successful copy into an unstored group gives it
					// its sort, type and path and inserts it, once per batch.
					if (TextUtils.isEmpty(group.getPath())) {
						group.setSort(AlbumHelper.getExtraCount());
						group.setDefaultSort(AlbumHelper.getExtraCount());
						group.setAlbumType(1);
						group.setPath(newPath);

						ImageRepository.getInstance().insertGroup(group);
					}
					// The copy is added as a new repository row and registered in the media store
					// under its new path.
					ImageRepository.getInstance().insert(newHold);
					MediaManager.getInstance().insertFile(newPath, AlbumManager.createMediaItem(newHold));
				}
			}
		});
		task.setListener(new FileOperationTask.OperationListener() {
			@Override
			public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
				if (callback != null) callback.onComplete(successCount > 0);
				if (successCount > 0) {
					ToastUtils.showShort(context, context.getString(R.string.copy_file_count, successCount + ""));
					MainThreadBus.getInstance().post(ImageRef.ofIndex(5));
				} else {
					ToastUtils.showShort(context, R.string.delete_failed);
				}
			}
		});
		FileConfig.getInstance().submit(task);
	}

	/**
	 * Moves ordinary items into the recycle bin. The loop stops at the first hidden entity; if one
	 * is found, the whole list goes to deleteHiddenImages on the background executor and no file
	 * task runs.
	 */
	public static void hideImages(Activity activity, List<ImageEntity> entities, CompleteCallback callback) {
		List<Operation<? extends TaskUriSource>> operations = new ArrayList<>();
		boolean isHidden = false;
		for (ImageEntity entity : entities) {
			if (entity.isHidden()) {
				isHidden = true;
				break;
			}
			operations.add(new FileRenameOperation(entity));
		}
		if (isHidden) {
			BackgroundExecutor.getExecutor().execute(() -> deleteHiddenImages(entities, callback, activity));
		} else {
			FileOperationTask task = new FileOperationTask(activity, operations).setProgressCallback(new DialogRouterImpl());
			task.setMediaFirst(true);
			task.setCallback(new TaskContentCallback() {
				@Override
				public void prepareContent(Context context, Operation<? extends TaskUriSource> operation) {
					ImageEntity hide = (ImageEntity) operation.getData();
					// Images pass type 1 and anything else type 3 to FilePathUtil.getTrashPath,
					// which builds the trash location from the current path.
					int type = hide.isImage() ? 1 : 3;
					String newPath = FilePathUtil.getTrashPath(context, hide.getPath(), type);
					hide.setTargetPath(newPath);
				}

				@Override
				public void commitContent(Context context, Operation<? extends TaskUriSource> operation, boolean success) {
					if (success) {
						// The repository row is deleted while the entity still holds its old path.
						// Then the old path is kept as the original path, the trash time is
						// stamped, the path moves to the trash location, and the entity goes into
						// HideImageDao.
						ImageEntity hide = (ImageEntity) operation.getData();
						String oldPath = hide.getPath();
						ImageRepository.getInstance().delete(hide);
						hide.setOriginalPath(oldPath);
						hide.setTrashTime(System.currentTimeMillis());
						hide.setPath(hide.getTargetPath());
						HideImageDao.getInstance().insertImage(hide);
						// The media type at the trash path is cleared, and the media store entry
						// for the old path is deleted.
						MediaManager.getInstance().clearMediaType(hide.getTargetPath());
						MediaManager.getInstance().deleteMedia(oldPath);
					}
				}
			});
			task.setListener(new FileOperationTask.OperationListener() {
				@Override
				public void onAllDone(List<Operation<? extends TaskUriSource>> operations, int successCount) {
					if (callback != null) callback.onComplete(successCount > 0);
					if (successCount > 0) {
						ToastUtils.showShort(activity, R.string.delete_success);
						MainThreadBus.getInstance().post(ImageRef.ofIndex(6));
					} else {
						ToastUtils.showShort(activity, R.string.delete_failed);
					}
				}
			});
			FileConfig.getInstance().submit(task);
		}
	}

	// Whether items are deleted directly instead of being moved to the recycle bin.
	private static boolean shouldUseFallbackDelete() {
		// && binds tighter than ||, so this is: API 30+ without all-files access, or a zero
		// trashTime, or 50,000,000 or less of free storage. Any one of the three skips
		// the recycle bin.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ManageAllFileLauncher.isManageAllFilesGranted()
				|| AppConfig.trashTime == 0
				|| StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000;
	}

	/**
	 * Video entities are removed from the given list through CollectionUtil.removeIf before the
	 * dialog opens. Puzzle accepts up to 18 images and free style up to 9. A larger count shows a
	 * toast and returns false; otherwise the activity opens after the interstitial and true is
	 * returned. Example: 12 images open a puzzle but are refused for free style.
	 */
	public static CollageDialog openCollageDialog(BaseActivity activity, List<ImageEntity> entities) {
		CollectionUtil.removeIf(entities, ImageActions::isVideoEntity);
		CollageDialog collageDialog = new CollageDialog(activity, new CollageDialog.OnCollageClickListener() {

			@Override
			public boolean onPuzzleClick() {
				if (entities.size() > 18) {
					ToastUtils.showShort(activity, activity.getString(R.string.collages_max_count, 18));
					return false;
				}
				AdManager.showFeaturesInterstitial(activity, false,
						() -> CollageSelectActivity.openPuzzle(activity, entities));
				return true;
			}

			@Override
			public boolean onFreeStyleClick() {
				if (entities.size() > 9) {
					ToastUtils.showShort(activity, activity.getString(R.string.collages_max_count, 9));
					return false;
				}
				AdManager.showFeaturesInterstitial(activity, false,
						() -> CollageSelectActivity.openFreeStyle(activity, entities));
				return true;
			}

		});
		collageDialog.show();
		return collageDialog;
	}

	/**
	 * Anything for which isImage returns false is treated as video.
	 */
	private static boolean isVideoEntity(ImageEntity entity) {
		return !entity.isImage();
	}

	/**
	 * Queues setGroupsHidden and returns true before the update runs. The selection event is
	 * posted only after the repository change.
	 */
	public static boolean updateGroupsAsync(List<GroupEntity> entities, boolean isHide) {
		BackgroundExecutor.getExecutor().execute(() -> setGroupsHidden(entities, isHide));
		return true;
	}

	private static void setGroupsHidden(List<GroupEntity> entities, boolean isHide) {
		ImageRepository.getInstance().updateGroupsHidden(entities, isHide);
		MainThreadBus.getInstance().post(SelectionBuilder.create());
	}
}
