/*
 * Gives Java names to the resource ids used by the ad, gift, exit, rate and app wall screens,
 * taking every value from the app's generated R class. The holders are grouped mostly by resource
 * type. Each field name is the handle callers use, while the name on the right must match a real
 * resource or this class fails to compile. Several holders mix resource types or repeat an id
 * under another name. The holder a field sits in therefore does not on its own say which Resources
 * getter fits. Read the R type on the right instead.
 */
package com.tormero.adv;

import com.tormero.beautycam.R;

/**
 * Resource ids of the ad and gift wall screens, mapped onto the app's R.
 */
public final class AdResources {
    /**
     * Layout ids for inflating. Field names here often differ from the layout file names; for
     * example, activityGift resolves to appwall_activity_gift_display. When you edit or rename a
     * layout file, search by the name on the right.
     */
    public static final class LayoutResourceIds {
        public static final int activityGift = R.layout.appwall_activity_gift_display;
        public static final int activityGiftImage = R.layout.appwall_activity_gift_image;
        /**
         * The gift activity has four layouts: display content or image content, each with a
         * portrait file and a _land file. Nothing here picks between them, so whoever inflates
         * must choose by orientation.
         */
        public static final int activityGiftImageLand = R.layout.appwall_activity_gift_image_land;
        public static final int activityGiftLand = R.layout.appwall_activity_gift_display_land;
        /**
         * activity_gift is its own layout file, not a copy of activityGift above. The two fields
         * differ only in naming style, but they point at different resources.
         */
        public static final int activity_gift = R.layout.activity_gift;
        public static final int admob_native = R.layout.admob_native;
        public static final int appwall_dialog = R.layout.appwall_dialog;
        public static final int appwall_icon_view = R.layout.appwall_icon_view;
        /**
         * The dialog layouts come as a display and an image pair, like the activity layouts, but
         * with no landscape variants.
         */
        public static final int dialogGift = R.layout.appwall_dialog_gift;
        public static final int dialogGiftImage = R.layout.appwall_dialog_gift_image;
        /**
         * Two separate exit layouts, ads_exit_app_dialog and ads_exit_dialog. ViewResourceIds
         * likewise keeps a separate exitApp* set and exit* set of view ids.
         */
        public static final int exitAppDialog = R.layout.ads_exit_app_dialog;
        public static final int exitDialog = R.layout.ads_exit_dialog;
        /**
         * These two snake_case exit layouts keep their R names unchanged, unlike the renamed
         * camelCase fields around them.
         */
        public static final int exit_admob_with_gift = R.layout.exit_admob_with_gift;
        public static final int exit_gift = R.layout.exit_gift;
        public static final int fragment_gift_page = R.layout.fragment_gift_page;
        public static final int gift_game_item = R.layout.gift_game_item;
        /**
         * The leaving dialog has a second layout variant with the RandomIcon suffix. Both are
         * separate files, so a view added to one is not in the other.
         */
        public static final int leavingDialog = R.layout.ads_leaving_dialog;
        public static final int leavingDialogRandomIcon = R.layout.ads_leaving_dialog_random_icon;
        /**
         * Among the dialog layouts, only the rate dialog has a landscape file. The activity
         * layouts use a _land suffix instead of Landscape.
         */
        public static final int rateDialog = R.layout.ads_rate_dialog;
        public static final int rateDialogLandscape = R.layout.ads_rate_dialog_landscape;
        /**
         * The only loading layout listed here. It maps to ads_small_loading_dialog.
         */
        public static final int smallLoadingDialog = R.layout.ads_small_loading_dialog;
    }

    /**
     * View ids for findViewById on the inflated layouts. R.id values are shared across the whole
     * app, so one field serves any layout that declares that id. Every field here has exactly the
     * same name as its R.id entry, so renaming an id in a layout means renaming the field too.
     */
    public static final class ViewResourceIds {
        /**
         * Fields keep ASCII name order: uppercase sorts before underscore, which sorts before
         * lowercase. That is why giftTitle comes before gift_back further down. Keep that order
         * when adding ids.
         */
        public static final int adBody = R.id.adBody;
        public static final int adCallToAction = R.id.adCallToAction;
        public static final int adFlag = R.id.adFlag;
        public static final int adHeadline = R.id.adHeadline;
        public static final int adName = R.id.adName;
        public static final int adPanel = R.id.adPanel;
        /**
         * The appwall_ ids share no prefix with the app wall ids in the id holder near the end,
         * which use awall_adv_id_.
         */
        public static final int appwall_app_num = R.id.appwall_app_num;
        public static final int appwall_icon = R.id.appwall_icon;
        public static final int closeButton = R.id.closeButton;
        public static final int contentLayout = R.id.contentLayout;
        /**
         * dialogButton to dialogTitle (camelCase) and dialog_content to dialog_title (snake_case)
         * are two separate id sets. dialogTitle and dialog_title are different ids, so
         * findViewById with the wrong one returns null on a layout that declares only the other.
         */
        public static final int dialogButton = R.id.dialogButton;
        public static final int dialogClose = R.id.dialogClose;
        public static final int dialogDescription = R.id.dialogDescription;
        public static final int dialogIcon = R.id.dialogIcon;
        public static final int dialogPoster = R.id.dialogPoster;
        public static final int dialogTitle = R.id.dialogTitle;
        public static final int dialog_content = R.id.dialog_content;
        public static final int dialog_image = R.id.dialog_image;
        public static final int dialog_more = R.id.dialog_more;
        public static final int dialog_open = R.id.dialog_open;
        public static final int dialog_title = R.id.dialog_title;
        /**
         * ColorResourceIds holds five emoji drawables named for one to five stars. This class has
         * emojiView here and starGroup at its end.
         */
        public static final int emojiView = R.id.emojiView;
        /**
         * exitAppBadge to exitAppTitle form one prefix set, and exitButtonDivider to exitPanel
         * form another. exitAppCancel and exitCancel, or exitAppConfirm and exitConfirm, are
         * distinct ids. Using one where a layout declares the other makes the lookup return null.
         */
        public static final int exitAppBadge = R.id.exitAppBadge;
        public static final int exitAppCancel = R.id.exitAppCancel;
        public static final int exitAppConfirm = R.id.exitAppConfirm;
        public static final int exitAppContainer = R.id.exitAppContainer;
        public static final int exitAppMessage = R.id.exitAppMessage;
        public static final int exitAppTitle = R.id.exitAppTitle;
        public static final int exitButtonDivider = R.id.exitButtonDivider;
        public static final int exitCancel = R.id.exitCancel;
        public static final int exitConfirm = R.id.exitConfirm;
        public static final int exitContainer = R.id.exitContainer;
        public static final int exitDivider = R.id.exitDivider;
        public static final int exitMessage = R.id.exitMessage;
        public static final int exitOverlay = R.id.exitOverlay;
        public static final int exitPanel = R.id.exitPanel;
        /**
         * The camelCase gift ids (giftAction to giftTitle) and the snake_case gift_ ids below are
         * separate sets. giftIcon and gift_icon, giftPoster and gift_poster, and giftTitle and
         * gift_title are each two different ids.
         */
        public static final int giftAction = R.id.giftAction;
        public static final int giftBody = R.id.giftBody;
        public static final int giftCallToAction = R.id.giftCallToAction;
        public static final int giftContent = R.id.giftContent;
        public static final int giftDescription = R.id.giftDescription;
        public static final int giftIcon = R.id.giftIcon;
        public static final int giftIconFrame = R.id.giftIconFrame;
        public static final int giftLayout = R.id.giftLayout;
        public static final int giftName = R.id.giftName;
        public static final int giftPoster = R.id.giftPoster;
        public static final int giftStub = R.id.giftStub;
        public static final int giftTitle = R.id.giftTitle;
        public static final int gift_back = R.id.gift_back;
        public static final int gift_button = R.id.gift_button;
        public static final int gift_container = R.id.gift_container;
        public static final int gift_description = R.id.gift_description;
        public static final int gift_empty = R.id.gift_empty;
        /**
         * Five grid ids: a content id, content ids with _first and _second suffixes, and
         * gift_grid_first and gift_grid_second. Each is its own id, so a layout must declare the
         * exact name being looked up.
         */
        public static final int gift_grid_content = R.id.gift_grid_content;
        public static final int gift_grid_content_first = R.id.gift_grid_content_first;
        public static final int gift_grid_content_second = R.id.gift_grid_content_second;
        public static final int gift_grid_first = R.id.gift_grid_first;
        public static final int gift_grid_second = R.id.gift_grid_second;
        public static final int gift_icon = R.id.gift_icon;
        public static final int gift_install = R.id.gift_install;
        /**
         * The three gift_item_ ids share a prefix with the gift_game_item layout name. Only a
         * layout that declares them yields non-null views.
         */
        public static final int gift_item_badge = R.id.gift_item_badge;
        public static final int gift_item_icon = R.id.gift_item_icon;
        public static final int gift_item_title = R.id.gift_item_title;
        public static final int gift_poster = R.id.gift_poster;
        public static final int gift_progress = R.id.gift_progress;
        public static final int gift_tab_layout = R.id.gift_tab_layout;
        public static final int gift_title = R.id.gift_title;
        public static final int gift_title_bar = R.id.gift_title_bar;
        public static final int gift_view_pager = R.id.gift_view_pager;
        /**
         * laterButton sorts here by name, apart from the rate ids below, though it is listed along
         * with them in ASCII order.
         */
        public static final int laterButton = R.id.laterButton;
        public static final int native_ads_wrapper = R.id.native_ads_wrapper;
        public static final int native_poster = R.id.native_poster;
        /**
         * The rate ids are contiguous because they share the rate prefix. rateToast, a string,
         * lives in StringResourceIds.
         */
        public static final int rateButton = R.id.rateButton;
        public static final int rateHeader = R.id.rateHeader;
        public static final int rateMessage = R.id.rateMessage;
        public static final int rateTitle = R.id.rateTitle;
        /**
         * starGroup is last by ASCII order, which puts it away from emojiView even though both
         * names concern the rating.
         */
        public static final int starGroup = R.id.starGroup;
    }

    /**
     * String ids, most of them in sets of one _title plus numbered _desc_ entries. Every field
     * name equals its R.string name except rateToast, which maps to ads_rate_toast.
     */
    public static final class StringResourceIds {
        /**
         * In name order, a set's desc ids come before its title, so barcode_qr_scanner lists
         * desc_1 to desc_4 and then barcode_qr_scanner_title. barcode_scanner follows as its own
         * five-id set.
         */
        public static final int barcode_qr_scanner_desc_1 = R.string.barcode_qr_scanner_desc_1;
        public static final int barcode_qr_scanner_desc_2 = R.string.barcode_qr_scanner_desc_2;
        public static final int barcode_qr_scanner_desc_3 = R.string.barcode_qr_scanner_desc_3;
        public static final int barcode_qr_scanner_desc_4 = R.string.barcode_qr_scanner_desc_4;
        public static final int barcode_qr_scanner_title = R.string.barcode_qr_scanner_title;
        public static final int barcode_scanner_desc_1 = R.string.barcode_scanner_desc_1;
        public static final int barcode_scanner_desc_2 = R.string.barcode_scanner_desc_2;
        public static final int barcode_scanner_desc_3 = R.string.barcode_scanner_desc_3;
        public static final int barcode_scanner_desc_4 = R.string.barcode_scanner_desc_4;
        public static final int barcode_scanner_title = R.string.barcode_scanner_title;
        /**
         * browser and browser_web are separate sets. browser_title sorts before browser_web_desc_1
         * because t sorts before w.
         */
        public static final int browser_desc_1 = R.string.browser_desc_1;
        public static final int browser_desc_2 = R.string.browser_desc_2;
        public static final int browser_desc_3 = R.string.browser_desc_3;
        public static final int browser_desc_4 = R.string.browser_desc_4;
        public static final int browser_title = R.string.browser_title;
        public static final int browser_web_desc_1 = R.string.browser_web_desc_1;
        public static final int browser_web_desc_2 = R.string.browser_web_desc_2;
        public static final int browser_web_desc_3 = R.string.browser_web_desc_3;
        public static final int browser_web_desc_4 = R.string.browser_web_desc_4;
        public static final int browser_web_title = R.string.browser_web_title;
        /**
         * The four camera sets, ar, beauty, hd and selfie, each hold desc_1 to desc_4 and a title.
         */
        public static final int camera_ar_desc_1 = R.string.camera_ar_desc_1;
        public static final int camera_ar_desc_2 = R.string.camera_ar_desc_2;
        public static final int camera_ar_desc_3 = R.string.camera_ar_desc_3;
        public static final int camera_ar_desc_4 = R.string.camera_ar_desc_4;
        public static final int camera_ar_title = R.string.camera_ar_title;
        public static final int camera_beauty_desc_1 = R.string.camera_beauty_desc_1;
        public static final int camera_beauty_desc_2 = R.string.camera_beauty_desc_2;
        public static final int camera_beauty_desc_3 = R.string.camera_beauty_desc_3;
        public static final int camera_beauty_desc_4 = R.string.camera_beauty_desc_4;
        public static final int camera_beauty_title = R.string.camera_beauty_title;
        public static final int camera_hd_desc_1 = R.string.camera_hd_desc_1;
        public static final int camera_hd_desc_2 = R.string.camera_hd_desc_2;
        public static final int camera_hd_desc_3 = R.string.camera_hd_desc_3;
        public static final int camera_hd_desc_4 = R.string.camera_hd_desc_4;
        public static final int camera_hd_title = R.string.camera_hd_title;
        public static final int camera_selfie_desc_1 = R.string.camera_selfie_desc_1;
        public static final int camera_selfie_desc_2 = R.string.camera_selfie_desc_2;
        public static final int camera_selfie_desc_3 = R.string.camera_selfie_desc_3;
        public static final int camera_selfie_desc_4 = R.string.camera_selfie_desc_4;
        public static final int camera_selfie_title = R.string.camera_selfie_title;
        public static final int cleaner_master_desc_1 = R.string.cleaner_master_desc_1;
        public static final int cleaner_master_desc_2 = R.string.cleaner_master_desc_2;
        public static final int cleaner_master_desc_3 = R.string.cleaner_master_desc_3;
        public static final int cleaner_master_desc_4 = R.string.cleaner_master_desc_4;
        public static final int cleaner_master_title = R.string.cleaner_master_title;
        public static final int cleaner_phone_desc_1 = R.string.cleaner_phone_desc_1;
        public static final int cleaner_phone_desc_2 = R.string.cleaner_phone_desc_2;
        public static final int cleaner_phone_desc_3 = R.string.cleaner_phone_desc_3;
        public static final int cleaner_phone_desc_4 = R.string.cleaner_phone_desc_4;
        public static final int cleaner_phone_title = R.string.cleaner_phone_title;
        /**
         * A longer prefix sorts inside a shorter one: collage_photo_grid_desc_1 to _4 and
         * collage_photo_grid_title fall between collage_photo_desc_4 and collage_photo_title,
         * because g sorts before t.
         */
        public static final int collage_maker_desc_1 = R.string.collage_maker_desc_1;
        public static final int collage_maker_desc_2 = R.string.collage_maker_desc_2;
        public static final int collage_maker_desc_3 = R.string.collage_maker_desc_3;
        public static final int collage_maker_desc_4 = R.string.collage_maker_desc_4;
        public static final int collage_maker_title = R.string.collage_maker_title;
        public static final int collage_photo_desc_1 = R.string.collage_photo_desc_1;
        public static final int collage_photo_desc_2 = R.string.collage_photo_desc_2;
        public static final int collage_photo_desc_3 = R.string.collage_photo_desc_3;
        public static final int collage_photo_desc_4 = R.string.collage_photo_desc_4;
        public static final int collage_photo_grid_desc_1 = R.string.collage_photo_grid_desc_1;
        public static final int collage_photo_grid_desc_2 = R.string.collage_photo_grid_desc_2;
        public static final int collage_photo_grid_desc_3 = R.string.collage_photo_grid_desc_3;
        public static final int collage_photo_grid_desc_4 = R.string.collage_photo_grid_desc_4;
        public static final int collage_photo_grid_title = R.string.collage_photo_grid_title;
        public static final int collage_photo_title = R.string.collage_photo_title;
        /**
         * ebook_reader has only desc_1 and desc_2, not the four that most sets here have.
         */
        public static final int ebook_reader_desc_1 = R.string.ebook_reader_desc_1;
        public static final int ebook_reader_desc_2 = R.string.ebook_reader_desc_2;
        public static final int ebook_reader_title = R.string.ebook_reader_title;
        /**
         * equalizer_bass_booster sorts before the plain equalizer set because b sorts before d.
         */
        public static final int equalizer_bass_booster_desc_1 = R.string.equalizer_bass_booster_desc_1;
        public static final int equalizer_bass_booster_desc_2 = R.string.equalizer_bass_booster_desc_2;
        public static final int equalizer_bass_booster_desc_3 = R.string.equalizer_bass_booster_desc_3;
        public static final int equalizer_bass_booster_desc_4 = R.string.equalizer_bass_booster_desc_4;
        public static final int equalizer_bass_booster_title = R.string.equalizer_bass_booster_title;
        public static final int equalizer_desc_1 = R.string.equalizer_desc_1;
        public static final int equalizer_desc_2 = R.string.equalizer_desc_2;
        public static final int equalizer_desc_3 = R.string.equalizer_desc_3;
        public static final int equalizer_desc_4 = R.string.equalizer_desc_4;
        public static final int equalizer_music_desc_1 = R.string.equalizer_music_desc_1;
        public static final int equalizer_music_desc_2 = R.string.equalizer_music_desc_2;
        public static final int equalizer_music_desc_3 = R.string.equalizer_music_desc_3;
        public static final int equalizer_music_desc_4 = R.string.equalizer_music_desc_4;
        public static final int equalizer_music_title = R.string.equalizer_music_title;
        /**
         * equalizer_title belongs with equalizer_desc_1 to _4 above. The equalizer_music set sorts
         * between them, while equalizer_volume_booster follows.
         */
        public static final int equalizer_title = R.string.equalizer_title;
        public static final int equalizer_volume_booster_desc_1 = R.string.equalizer_volume_booster_desc_1;
        public static final int equalizer_volume_booster_desc_2 = R.string.equalizer_volume_booster_desc_2;
        public static final int equalizer_volume_booster_desc_3 = R.string.equalizer_volume_booster_desc_3;
        public static final int equalizer_volume_booster_desc_4 = R.string.equalizer_volume_booster_desc_4;
        public static final int equalizer_volume_booster_title = R.string.equalizer_volume_booster_title;
        public static final int gallery_3d_desc_1 = R.string.gallery_3d_desc_1;
        public static final int gallery_3d_desc_2 = R.string.gallery_3d_desc_2;
        public static final int gallery_3d_desc_3 = R.string.gallery_3d_desc_3;
        public static final int gallery_3d_desc_4 = R.string.gallery_3d_desc_4;
        /**
         * gallery_3d_title sorts before gallery_desc_1 because the digit 3 sorts before d.
         */
        public static final int gallery_3d_title = R.string.gallery_3d_title;
        public static final int gallery_desc_1 = R.string.gallery_desc_1;
        public static final int gallery_desc_2 = R.string.gallery_desc_2;
        public static final int gallery_desc_3 = R.string.gallery_desc_3;
        public static final int gallery_desc_4 = R.string.gallery_desc_4;
        public static final int gallery_hd_desc_1 = R.string.gallery_hd_desc_1;
        public static final int gallery_hd_desc_2 = R.string.gallery_hd_desc_2;
        public static final int gallery_hd_desc_3 = R.string.gallery_hd_desc_3;
        public static final int gallery_hd_desc_4 = R.string.gallery_hd_desc_4;
        public static final int gallery_hd_title = R.string.gallery_hd_title;
        public static final int gallery_photo_desc_1 = R.string.gallery_photo_desc_1;
        public static final int gallery_photo_desc_2 = R.string.gallery_photo_desc_2;
        public static final int gallery_photo_desc_3 = R.string.gallery_photo_desc_3;
        public static final int gallery_photo_desc_4 = R.string.gallery_photo_desc_4;
        public static final int gallery_photo_title = R.string.gallery_photo_title;
        public static final int gallery_private_desc_1 = R.string.gallery_private_desc_1;
        public static final int gallery_private_desc_2 = R.string.gallery_private_desc_2;
        public static final int gallery_private_desc_3 = R.string.gallery_private_desc_3;
        public static final int gallery_private_desc_4 = R.string.gallery_private_desc_4;
        public static final int gallery_private_title = R.string.gallery_private_title;
        /**
         * gallery_title completes the gallery_desc_1 to _4 set, which the hd, photo and private
         * sets split from it.
         */
        public static final int gallery_title = R.string.gallery_title;
        /**
         * These four gift strings are not part of any title and description set.
         */
        public static final int gift_load_failed = R.string.gift_load_failed;
        public static final int gift_open_failed = R.string.gift_open_failed;
        public static final int gift_tab_app = R.string.gift_tab_app;
        public static final int gift_tab_game = R.string.gift_tab_game;
        /**
         * launcher has desc_1 to desc_3 only, so there is no launcher_desc_4.
         */
        public static final int launcher_desc_1 = R.string.launcher_desc_1;
        public static final int launcher_desc_2 = R.string.launcher_desc_2;
        public static final int launcher_desc_3 = R.string.launcher_desc_3;
        public static final int launcher_title = R.string.launcher_title;
        public static final int lock_desc_1 = R.string.lock_desc_1;
        public static final int lock_desc_2 = R.string.lock_desc_2;
        public static final int lock_desc_3 = R.string.lock_desc_3;
        public static final int lock_desc_4 = R.string.lock_desc_4;
        public static final int lock_title = R.string.lock_title;
        /**
         * music has eight descriptions, desc_1 to desc_8, the most of any set here.
         */
        public static final int music_desc_1 = R.string.music_desc_1;
        public static final int music_desc_2 = R.string.music_desc_2;
        public static final int music_desc_3 = R.string.music_desc_3;
        public static final int music_desc_4 = R.string.music_desc_4;
        public static final int music_desc_5 = R.string.music_desc_5;
        public static final int music_desc_6 = R.string.music_desc_6;
        public static final int music_desc_7 = R.string.music_desc_7;
        public static final int music_desc_8 = R.string.music_desc_8;
        public static final int music_title = R.string.music_title;
        /**
         * note_book and note are two separate sets of four descriptions each. note_book sorts
         * first because underscore sorts before d.
         */
        public static final int note_book_desc_1 = R.string.note_book_desc_1;
        public static final int note_book_desc_2 = R.string.note_book_desc_2;
        public static final int note_book_desc_3 = R.string.note_book_desc_3;
        public static final int note_book_desc_4 = R.string.note_book_desc_4;
        public static final int note_book_title = R.string.note_book_title;
        public static final int note_desc_1 = R.string.note_desc_1;
        public static final int note_desc_2 = R.string.note_desc_2;
        public static final int note_desc_3 = R.string.note_desc_3;
        public static final int note_desc_4 = R.string.note_desc_4;
        public static final int note_title = R.string.note_title;
        public static final int photoeditor_desc_1 = R.string.photoeditor_desc_1;
        public static final int photoeditor_desc_2 = R.string.photoeditor_desc_2;
        public static final int photoeditor_desc_3 = R.string.photoeditor_desc_3;
        public static final int photoeditor_desc_4 = R.string.photoeditor_desc_4;
        public static final int photoeditor_title = R.string.photoeditor_title;
        /**
         * This is the one renamed field in this holder: rateToast resolves to ads_rate_toast.
         */
        public static final int rateToast = R.string.ads_rate_toast;
        /**
         * recorder_voice, ringtone_cutter and ringtone_maker each have three descriptions, desc_1
         * to desc_3.
         */
        public static final int recorder_voice_desc_1 = R.string.recorder_voice_desc_1;
        public static final int recorder_voice_desc_2 = R.string.recorder_voice_desc_2;
        public static final int recorder_voice_desc_3 = R.string.recorder_voice_desc_3;
        public static final int recorder_voice_title = R.string.recorder_voice_title;
        public static final int ringtone_cutter_desc_1 = R.string.ringtone_cutter_desc_1;
        public static final int ringtone_cutter_desc_2 = R.string.ringtone_cutter_desc_2;
        public static final int ringtone_cutter_desc_3 = R.string.ringtone_cutter_desc_3;
        public static final int ringtone_cutter_title = R.string.ringtone_cutter_title;
        public static final int ringtone_maker_desc_1 = R.string.ringtone_maker_desc_1;
        public static final int ringtone_maker_desc_2 = R.string.ringtone_maker_desc_2;
        public static final int ringtone_maker_desc_3 = R.string.ringtone_maker_desc_3;
        public static final int ringtone_maker_title = R.string.ringtone_maker_title;
        /**
         * veditor has five nested sets: veditor, veditor_maker, veditor_slideshow,
         * veditor_slideshow_maker and veditor_slideshow_photo. Each has four descriptions and a
         * title.
         */
        public static final int veditor_desc_1 = R.string.veditor_desc_1;
        public static final int veditor_desc_2 = R.string.veditor_desc_2;
        public static final int veditor_desc_3 = R.string.veditor_desc_3;
        public static final int veditor_desc_4 = R.string.veditor_desc_4;
        public static final int veditor_maker_desc_1 = R.string.veditor_maker_desc_1;
        public static final int veditor_maker_desc_2 = R.string.veditor_maker_desc_2;
        public static final int veditor_maker_desc_3 = R.string.veditor_maker_desc_3;
        public static final int veditor_maker_desc_4 = R.string.veditor_maker_desc_4;
        public static final int veditor_maker_title = R.string.veditor_maker_title;
        public static final int veditor_slideshow_desc_1 = R.string.veditor_slideshow_desc_1;
        public static final int veditor_slideshow_desc_2 = R.string.veditor_slideshow_desc_2;
        public static final int veditor_slideshow_desc_3 = R.string.veditor_slideshow_desc_3;
        public static final int veditor_slideshow_desc_4 = R.string.veditor_slideshow_desc_4;
        public static final int veditor_slideshow_maker_desc_1 = R.string.veditor_slideshow_maker_desc_1;
        public static final int veditor_slideshow_maker_desc_2 = R.string.veditor_slideshow_maker_desc_2;
        public static final int veditor_slideshow_maker_desc_3 = R.string.veditor_slideshow_maker_desc_3;
        public static final int veditor_slideshow_maker_desc_4 = R.string.veditor_slideshow_maker_desc_4;
        public static final int veditor_slideshow_maker_title = R.string.veditor_slideshow_maker_title;
        public static final int veditor_slideshow_photo_desc_1 = R.string.veditor_slideshow_photo_desc_1;
        public static final int veditor_slideshow_photo_desc_2 = R.string.veditor_slideshow_photo_desc_2;
        public static final int veditor_slideshow_photo_desc_3 = R.string.veditor_slideshow_photo_desc_3;
        public static final int veditor_slideshow_photo_desc_4 = R.string.veditor_slideshow_photo_desc_4;
        public static final int veditor_slideshow_photo_title = R.string.veditor_slideshow_photo_title;
        /**
         * veditor_slideshow_title closes the set begun at veditor_slideshow_desc_1. The maker and
         * photo sets sort between them.
         */
        public static final int veditor_slideshow_title = R.string.veditor_slideshow_title;
        /**
         * veditor_title closes the veditor_desc set, after every longer veditor_ prefix.
         */
        public static final int veditor_title = R.string.veditor_title;
        public static final int video_desc_1 = R.string.video_desc_1;
        public static final int video_desc_2 = R.string.video_desc_2;
        public static final int video_desc_3 = R.string.video_desc_3;
        public static final int video_desc_4 = R.string.video_desc_4;
        public static final int video_hd_desc_1 = R.string.video_hd_desc_1;
        public static final int video_hd_desc_2 = R.string.video_hd_desc_2;
        public static final int video_hd_desc_3 = R.string.video_hd_desc_3;
        public static final int video_hd_desc_4 = R.string.video_hd_desc_4;
        public static final int video_hd_title = R.string.video_hd_title;
        /**
         * video_title belongs with video_desc_1 to _4, with the video_hd set sorted between them.
         */
        public static final int video_title = R.string.video_title;
        public static final int weather_desc_1 = R.string.weather_desc_1;
        public static final int weather_desc_2 = R.string.weather_desc_2;
        public static final int weather_desc_3 = R.string.weather_desc_3;
        public static final int weather_desc_4 = R.string.weather_desc_4;
        public static final int weather_forecast_desc_1 = R.string.weather_forecast_desc_1;
        public static final int weather_forecast_desc_2 = R.string.weather_forecast_desc_2;
        public static final int weather_forecast_desc_3 = R.string.weather_forecast_desc_3;
        public static final int weather_forecast_desc_4 = R.string.weather_forecast_desc_4;
        public static final int weather_forecast_title = R.string.weather_forecast_title;
        public static final int weather_radar_desc_1 = R.string.weather_radar_desc_1;
        public static final int weather_radar_desc_2 = R.string.weather_radar_desc_2;
        public static final int weather_radar_desc_3 = R.string.weather_radar_desc_3;
        public static final int weather_radar_desc_4 = R.string.weather_radar_desc_4;
        public static final int weather_radar_title = R.string.weather_radar_title;
        /**
         * weather_title closes the weather_desc set, after the forecast and radar sets that share
         * its prefix.
         */
        public static final int weather_title = R.string.weather_title;
    }

    /**
     * Color ids, mostly in Dark and Light pairs such as accentDark and accentLight. Field names
     * drop the ads_ prefix of the R names and use camelCase. CIRCLE_SELECTED and giftButton have
     * no pair.
     */
    public static final class Colors {
        /**
         * CIRCLE_SELECTED is uppercase, so it sorts before every lowercase name. It maps to
         * ads_circle_selected.
         */
        public static final int CIRCLE_SELECTED = R.color.ads_circle_selected;
        public static final int accentDark = R.color.ads_accent_dark;
        public static final int accentLight = R.color.ads_accent_light;
        public static final int giftButton = R.color.ads_gift_button;
        public static final int giftFrameDark = R.color.ads_gift_frame_dark;
        public static final int giftFrameLight = R.color.ads_gift_frame_light;
        public static final int messageDark = R.color.ads_message_dark;
        public static final int messageLight = R.color.ads_message_light;
        public static final int primaryTextDark = R.color.ads_primary_text_dark;
        public static final int primaryTextLight = R.color.ads_primary_text_light;
        public static final int secondaryTextDark = R.color.ads_secondary_text_dark;
        public static final int secondaryTextLight = R.color.ads_secondary_text_light;
        public static final int titleDark = R.color.ads_title_dark;
        public static final int titleLight = R.color.ads_title_light;
    }

    /**
     * Mixes R.color and R.drawable ids. The dialog, exitApp, exit and panel backgrounds are color
     * ids in Dark and Light pairs, while the emoji and gift badge entries are drawable ids.
     * Resolve each with the getter for its own type.
     */
    public static final class ColorResourceIds {
        public static final int dialogBackgroundDark = R.color.ads_dialog_background_dark;
        public static final int dialogBackgroundLight = R.color.ads_dialog_background_light;
        /**
         * These are in name order, so star counts 1 to 5 map to emojiOneStar, emojiTwoStars,
         * emojiThreeStars, emojiFourStars and emojiFiveStars, not to their order here.
         */
        public static final int emojiFiveStars = R.drawable.ads_emoji_five_stars;
        public static final int emojiFourStars = R.drawable.ads_emoji_four_stars;
        public static final int emojiOneStar = R.drawable.ads_emoji_one_star;
        public static final int emojiThreeStars = R.drawable.ads_emoji_three_stars;
        public static final int emojiTwoStars = R.drawable.ads_emoji_two_stars;
        public static final int exitAppBackgroundDark = R.color.ads_exit_app_background_dark;
        public static final int exitAppBackgroundLight = R.color.ads_exit_app_background_light;
        public static final int exitBackgroundDark = R.color.ads_exit_background_dark;
        public static final int exitBackgroundLight = R.color.ads_exit_background_light;
        /**
         * gift_badge_hot and gift_badge_new hold the same ints as drawable.ic_wall_hot and
         * drawable.ic_wall_new below.
         */
        public static final int gift_badge_hot = R.drawable.ic_wall_hot;
        public static final int gift_badge_new = R.drawable.ic_wall_new;
        public static final int panelBackgroundDark = R.color.ads_panel_background_dark;
        public static final int panelBackgroundLight = R.color.ads_panel_background_light;
    }

    /**
     * Style ids, mapped onto CamelCase R.style names such as AdsDialogTheme. appwall_dialog here
     * is a style, while LayoutResourceIds.appwall_dialog is a layout with the same field name, so
     * the enclosing holder decides which id you get.
     */
    public static final class StyleResourceIds {
        public static final int appwall_dialog = R.style.AppwallDialog;
        public static final int dialogTheme = R.style.AdsDialogTheme;
        public static final int exitDialog = R.style.AdsExitDialog;
        public static final int progressDialog = R.style.AdsProgressDialog;
    }

    /**
     * The only anim id here. The field drops the appwall_ prefix of the resource name.
     */
    public static final class AnimResourceIds {
        public static final int progress_shake = R.anim.appwall_progress_shake;
    }

    /**
     * Despite the holder name, this is an R.color id, so it must be read as a color.
     */
    public static final class ValueResourceIds {
        public static final int dialogDescriptionValue = R.color.ads_dialog_description_value;
    }

    /**
     * Attribute arrays and indices for reading custom XML attributes. Each int[] lists the
     * attribute ids of one declare-styleable and is passed to obtainStyledAttributes. Each int is
     * an index into that array for the TypedArray getters; for example, AppWallView_textSize is
     * the position of textSize within AppWallView, not an attribute id.
     */
    public static final class Styleable {
        /**
         * AppWallView has seven indices, image and text settings, all valid only against this
         * array.
         */
        public static final int[] AppWallView = R.styleable.AppWallView;
        public static final int AppWallView_imageDrawable = R.styleable.AppWallView_imageDrawable;
        public static final int AppWallView_imageLength = R.styleable.AppWallView_imageLength;
        public static final int AppWallView_text = R.styleable.AppWallView_text;
        public static final int AppWallView_textDrawable = R.styleable.AppWallView_textDrawable;
        public static final int AppWallView_textMargin = R.styleable.AppWallView_textMargin;
        public static final int AppWallView_textPadding = R.styleable.AppWallView_textPadding;
        public static final int AppWallView_textSize = R.styleable.AppWallView_textSize;
        /**
         * BannerAdsContainer has eight indices. Reading one against another styleable's TypedArray
         * gives the wrong attribute.
         */
        public static final int[] BannerAdsContainer = R.styleable.BannerAdsContainer;
        public static final int BannerAdsContainer_adEnable = R.styleable.BannerAdsContainer_adEnable;
        public static final int BannerAdsContainer_autoControl = R.styleable.BannerAdsContainer_autoControl;
        public static final int BannerAdsContainer_bannerClassify = R.styleable.BannerAdsContainer_bannerClassify;
        public static final int BannerAdsContainer_bannerLevel = R.styleable.BannerAdsContainer_bannerLevel;
        public static final int BannerAdsContainer_bannerLevelEnable = R.styleable.BannerAdsContainer_bannerLevelEnable;
        public static final int BannerAdsContainer_groupName = R.styleable.BannerAdsContainer_groupName;
        public static final int BannerAdsContainer_limitMaxHeight = R.styleable.BannerAdsContainer_limitMaxHeight;
        public static final int BannerAdsContainer_onlyUseLoaded = R.styleable.BannerAdsContainer_onlyUseLoaded;
        /**
         * GiftCornerImageView has a single index, cornerRadius.
         */
        public static final int[] GiftCornerImageView = R.styleable.GiftCornerImageView;
        public static final int GiftCornerImageView_cornerRadius = R.styleable.GiftCornerImageView_cornerRadius;
        /**
         * The two indices below drop the GiftPosterView_ prefix as AdSize and AdFlag, breaking the
         * name order. They still index this array only.
         */
        public static final int[] GiftPosterView = R.styleable.GiftPosterView;
        public static final int AdSize = R.styleable.GiftPosterView_adSize;
        public static final int AdFlag = R.styleable.GiftPosterView_adFlag;
    }

    /**
     * The lowercase holders drawable, id, layout and string use R's nested class names and R's
     * field names. So AdResources.drawable.ic_wall_hot and R.drawable.ic_wall_hot are the same
     * int.
     */
    public static final class drawable {
        public static final int awall_dialog_bg = R.drawable.awall_dialog_bg;
        public static final int ic_wall_hot = R.drawable.ic_wall_hot;
        public static final int ic_wall_new = R.drawable.ic_wall_new;
    }

    /**
     * Three awall_adv_id_ view ids that ViewResourceIds does not list. A lookup needing them must
     * go through this holder.
     */
    public static final class id {
        public static final int awall_adv_id_icon = R.id.awall_adv_id_icon;
        public static final int awall_adv_id_new = R.id.awall_adv_id_new;
        public static final int awall_adv_id_text = R.id.awall_adv_id_text;
    }

    /**
     * A single layout that LayoutResourceIds does not list.
     */
    public static final class layout {
        public static final int app_wall_awall_app_item_wall = R.layout.app_wall_awall_app_item_wall;
    }

    /**
     * The only string id outside StringResourceIds. It maps to R.string.admob_version unchanged.
     */
    public static final class string {
        public static final int admob_version = R.string.admob_version;
    }
}
