/*
 * Replaces gift titles and subtitles with localized string resources chosen by each gift's click
 * URL. createLanguageMap builds a fresh table from keys to GiftLanguage entries, each holding a
 * title id and two to eight description ids. applyLanguages looks up every gift's click URL in
 * that table. One number taken from the milliseconds since boot is shared by all gifts in a call,
 * so the description shown rotates between calls, and gifts sharing a key get the same text.
 * GiftDBManager.loadGifts calls this after setting titles from installed app names.
 */
package com.tormero.appwall.gift;

import android.content.Context;
import android.os.SystemClock;

import com.tormero.adv.AdResources.StringResourceIds;
import com.tormero.appwall.GiftEntity;

import java.util.HashMap;
import java.util.List;

public class GiftLanguageHelper {
    /**
     * The map is built anew on each call. Keys must equal the stored click URL exactly, including
     * case, so entries such as gallery and galleryPhoto are unrelated and no prefix matching
     * happens.
     */
    private static HashMap<String, GiftLanguage> createLanguageMap() {
        HashMap<String, GiftLanguage> map = new HashMap<String, GiftLanguage>();
        // music is the only entry with eight descriptions, so its slot is the shared number modulo
        // 8; for example, 1000003 gives 3 and shows music_desc_4.
        map.put("music", new GiftLanguage(StringResourceIds.music_title, new int[] { StringResourceIds.music_desc_1,
                StringResourceIds.music_desc_2, StringResourceIds.music_desc_3, StringResourceIds.music_desc_4,
                StringResourceIds.music_desc_5, StringResourceIds.music_desc_6, StringResourceIds.music_desc_7,
                StringResourceIds.music_desc_8 }));
        // Most entries carry four descriptions. With the same number 1000003, the remainder modulo
        // 4 is 3, so video, videoHd and the other four-item entries all show their fourth
        // description in that call.
        map.put("video", new GiftLanguage(StringResourceIds.video_title, new int[] { StringResourceIds.video_desc_1,
                StringResourceIds.video_desc_2, StringResourceIds.video_desc_3, StringResourceIds.video_desc_4 }));
        map.put("videoHd", new GiftLanguage(StringResourceIds.video_hd_title, new int[] {
                StringResourceIds.video_hd_desc_1, StringResourceIds.video_hd_desc_2,
                StringResourceIds.video_hd_desc_3, StringResourceIds.video_hd_desc_4 }));
        // Each camera key is its own entry; a click URL that equals none of them leaves the gift's
        // text untouched.
        map.put("cameraHd", new GiftLanguage(StringResourceIds.camera_hd_title, new int[] {
                StringResourceIds.camera_hd_desc_1, StringResourceIds.camera_hd_desc_2,
                StringResourceIds.camera_hd_desc_3, StringResourceIds.camera_hd_desc_4 }));
        map.put("cameraSelfie", new GiftLanguage(StringResourceIds.camera_selfie_title, new int[] {
                StringResourceIds.camera_selfie_desc_1, StringResourceIds.camera_selfie_desc_2,
                StringResourceIds.camera_selfie_desc_3, StringResourceIds.camera_selfie_desc_4 }));
        map.put("cameraAr", new GiftLanguage(StringResourceIds.camera_ar_title, new int[] {
                StringResourceIds.camera_ar_desc_1, StringResourceIds.camera_ar_desc_2,
                StringResourceIds.camera_ar_desc_3, StringResourceIds.camera_ar_desc_4 }));
        map.put("cameraBeauty", new GiftLanguage(StringResourceIds.camera_beauty_title, new int[] {
                StringResourceIds.camera_beauty_desc_1, StringResourceIds.camera_beauty_desc_2,
                StringResourceIds.camera_beauty_desc_3, StringResourceIds.camera_beauty_desc_4 }));
        // browserWeb and browser differ only in key and resource ids, and which one applies
        // depends solely on the exact click URL.
        map.put("browserWeb", new GiftLanguage(StringResourceIds.browser_web_title, new int[] {
                StringResourceIds.browser_web_desc_1, StringResourceIds.browser_web_desc_2,
                StringResourceIds.browser_web_desc_3, StringResourceIds.browser_web_desc_4 }));
        map.put("browser", new GiftLanguage(StringResourceIds.browser_title, new int[] {
                StringResourceIds.browser_desc_1, StringResourceIds.browser_desc_2,
                StringResourceIds.browser_desc_3, StringResourceIds.browser_desc_4 }));
        // The gallery entries follow the same layout, and galleryPrivate, galleryHd and gallery3d
        // are each reached only by their exact key.
        map.put("galleryPhoto", new GiftLanguage(StringResourceIds.gallery_photo_title, new int[] {
                StringResourceIds.gallery_photo_desc_1, StringResourceIds.gallery_photo_desc_2,
                StringResourceIds.gallery_photo_desc_3, StringResourceIds.gallery_photo_desc_4 }));
        map.put("gallery", new GiftLanguage(StringResourceIds.gallery_title, new int[] {
                StringResourceIds.gallery_desc_1, StringResourceIds.gallery_desc_2,
                StringResourceIds.gallery_desc_3, StringResourceIds.gallery_desc_4 }));
        map.put("galleryPrivate", new GiftLanguage(StringResourceIds.gallery_private_title, new int[] {
                StringResourceIds.gallery_private_desc_1, StringResourceIds.gallery_private_desc_2,
                StringResourceIds.gallery_private_desc_3, StringResourceIds.gallery_private_desc_4 }));
        map.put("galleryHd", new GiftLanguage(StringResourceIds.gallery_hd_title, new int[] {
                StringResourceIds.gallery_hd_desc_1, StringResourceIds.gallery_hd_desc_2,
                StringResourceIds.gallery_hd_desc_3, StringResourceIds.gallery_hd_desc_4 }));
        map.put("gallery3d", new GiftLanguage(StringResourceIds.gallery_3d_title, new int[] {
                StringResourceIds.gallery_3d_desc_1, StringResourceIds.gallery_3d_desc_2,
                StringResourceIds.gallery_3d_desc_3, StringResourceIds.gallery_3d_desc_4 }));
        // weatherForecast, weatherRadar and weather all have four descriptions, so they rotate in
        // step with each other.
        map.put("weatherForecast", new GiftLanguage(StringResourceIds.weather_forecast_title, new int[] {
                StringResourceIds.weather_forecast_desc_1, StringResourceIds.weather_forecast_desc_2,
                StringResourceIds.weather_forecast_desc_3, StringResourceIds.weather_forecast_desc_4 }));
        map.put("weatherRadar", new GiftLanguage(StringResourceIds.weather_radar_title, new int[] {
                StringResourceIds.weather_radar_desc_1, StringResourceIds.weather_radar_desc_2,
                StringResourceIds.weather_radar_desc_3, StringResourceIds.weather_radar_desc_4 }));
        map.put("weather", new GiftLanguage(StringResourceIds.weather_title, new int[] {
                StringResourceIds.weather_desc_1, StringResourceIds.weather_desc_2,
                StringResourceIds.weather_desc_3, StringResourceIds.weather_desc_4 }));
        map.put("equalizer", new GiftLanguage(StringResourceIds.equalizer_title, new int[] {
                StringResourceIds.equalizer_desc_1, StringResourceIds.equalizer_desc_2,
                StringResourceIds.equalizer_desc_3, StringResourceIds.equalizer_desc_4 }));
        // equalizerVolumeBooster and the other equalizer keys resolve independently of plain
        // equalizer.
        map.put("equalizerVolumeBooster", new GiftLanguage(StringResourceIds.equalizer_volume_booster_title, new int[] {
                StringResourceIds.equalizer_volume_booster_desc_1, StringResourceIds.equalizer_volume_booster_desc_2,
                StringResourceIds.equalizer_volume_booster_desc_3, StringResourceIds.equalizer_volume_booster_desc_4 }));
        map.put("equalizerBassBooster", new GiftLanguage(StringResourceIds.equalizer_bass_booster_title, new int[] {
                StringResourceIds.equalizer_bass_booster_desc_1, StringResourceIds.equalizer_bass_booster_desc_2,
                StringResourceIds.equalizer_bass_booster_desc_3, StringResourceIds.equalizer_bass_booster_desc_4 }));
        map.put("equalizerMusic", new GiftLanguage(StringResourceIds.equalizer_music_title, new int[] {
                StringResourceIds.equalizer_music_desc_1, StringResourceIds.equalizer_music_desc_2,
                StringResourceIds.equalizer_music_desc_3, StringResourceIds.equalizer_music_desc_4 }));
        // photoeditor is all lower case, unlike camelCase keys such as collageMaker, so a click
        // URL must use that exact spelling to match.
        map.put("photoeditor", new GiftLanguage(StringResourceIds.photoeditor_title, new int[] {
                StringResourceIds.photoeditor_desc_1, StringResourceIds.photoeditor_desc_2,
                StringResourceIds.photoeditor_desc_3, StringResourceIds.photoeditor_desc_4 }));
        map.put("collageMaker", new GiftLanguage(StringResourceIds.collage_maker_title, new int[] {
                StringResourceIds.collage_maker_desc_1, StringResourceIds.collage_maker_desc_2,
                StringResourceIds.collage_maker_desc_3, StringResourceIds.collage_maker_desc_4 }));
        map.put("collagePhoto", new GiftLanguage(StringResourceIds.collage_photo_title, new int[] {
                StringResourceIds.collage_photo_desc_1, StringResourceIds.collage_photo_desc_2,
                StringResourceIds.collage_photo_desc_3, StringResourceIds.collage_photo_desc_4 }));
        map.put("collagePhotoGrid", new GiftLanguage(StringResourceIds.collage_photo_grid_title, new int[] {
                StringResourceIds.collage_photo_grid_desc_1, StringResourceIds.collage_photo_grid_desc_2,
                StringResourceIds.collage_photo_grid_desc_3, StringResourceIds.collage_photo_grid_desc_4 }));
        map.put("veditor", new GiftLanguage(StringResourceIds.veditor_title, new int[] {
                StringResourceIds.veditor_desc_1, StringResourceIds.veditor_desc_2,
                StringResourceIds.veditor_desc_3, StringResourceIds.veditor_desc_4 }));
        map.put("veditorMaker", new GiftLanguage(StringResourceIds.veditor_maker_title, new int[] {
                StringResourceIds.veditor_maker_desc_1, StringResourceIds.veditor_maker_desc_2,
                StringResourceIds.veditor_maker_desc_3, StringResourceIds.veditor_maker_desc_4 }));
        // veditorSlideshowMaker and veditorSlideshow are distinct keys; the shorter key never
        // matches a gift whose click URL is the longer one.
        map.put("veditorSlideshowMaker", new GiftLanguage(StringResourceIds.veditor_slideshow_maker_title, new int[] {
                StringResourceIds.veditor_slideshow_maker_desc_1, StringResourceIds.veditor_slideshow_maker_desc_2,
                StringResourceIds.veditor_slideshow_maker_desc_3, StringResourceIds.veditor_slideshow_maker_desc_4 }));
        map.put("veditorSlideshow", new GiftLanguage(StringResourceIds.veditor_slideshow_title, new int[] {
                StringResourceIds.veditor_slideshow_desc_1, StringResourceIds.veditor_slideshow_desc_2,
                StringResourceIds.veditor_slideshow_desc_3, StringResourceIds.veditor_slideshow_desc_4 }));
        map.put("veditorSlideshowPhoto", new GiftLanguage(StringResourceIds.veditor_slideshow_photo_title, new int[] {
                StringResourceIds.veditor_slideshow_photo_desc_1, StringResourceIds.veditor_slideshow_photo_desc_2,
                StringResourceIds.veditor_slideshow_photo_desc_3, StringResourceIds.veditor_slideshow_photo_desc_4 }));
        map.put("lock", new GiftLanguage(StringResourceIds.lock_title, new int[] { StringResourceIds.lock_desc_1,
                StringResourceIds.lock_desc_2, StringResourceIds.lock_desc_3, StringResourceIds.lock_desc_4 }));
        map.put("cleanerPhone", new GiftLanguage(StringResourceIds.cleaner_phone_title, new int[] {
                StringResourceIds.cleaner_phone_desc_1, StringResourceIds.cleaner_phone_desc_2,
                StringResourceIds.cleaner_phone_desc_3, StringResourceIds.cleaner_phone_desc_4 }));
        map.put("cleanerMaster", new GiftLanguage(StringResourceIds.cleaner_master_title, new int[] {
                StringResourceIds.cleaner_master_desc_1, StringResourceIds.cleaner_master_desc_2,
                StringResourceIds.cleaner_master_desc_3, StringResourceIds.cleaner_master_desc_4 }));
        // note and noteBook work the same way: a click URL of note gets note_title, never
        // note_book_title.
        map.put("note", new GiftLanguage(StringResourceIds.note_title, new int[] { StringResourceIds.note_desc_1,
                StringResourceIds.note_desc_2, StringResourceIds.note_desc_3, StringResourceIds.note_desc_4 }));
        map.put("noteBook", new GiftLanguage(StringResourceIds.note_book_title, new int[] {
                StringResourceIds.note_book_desc_1, StringResourceIds.note_book_desc_2,
                StringResourceIds.note_book_desc_3, StringResourceIds.note_book_desc_4 }));
        // ringtoneMaker and ringtoneCutter have three descriptions and cycle modulo 3, so they can
        // show a different slot than four-item entries in the same call. For example, 1000003
        // modulo 3 is 1, which gives desc_2.
        map.put("ringtoneMaker", new GiftLanguage(StringResourceIds.ringtone_maker_title, new int[] {
                StringResourceIds.ringtone_maker_desc_1, StringResourceIds.ringtone_maker_desc_2,
                StringResourceIds.ringtone_maker_desc_3 }));
        map.put("ringtoneCutter", new GiftLanguage(StringResourceIds.ringtone_cutter_title, new int[] {
                StringResourceIds.ringtone_cutter_desc_1, StringResourceIds.ringtone_cutter_desc_2,
                StringResourceIds.ringtone_cutter_desc_3 }));
        map.put("barcodeScanner", new GiftLanguage(StringResourceIds.barcode_scanner_title, new int[] {
                StringResourceIds.barcode_scanner_desc_1, StringResourceIds.barcode_scanner_desc_2,
                StringResourceIds.barcode_scanner_desc_3, StringResourceIds.barcode_scanner_desc_4 }));
        // The key contains the capitals QR, and the click URL must carry the same capitals to
        // match.
        map.put("barcodeQRScanner", new GiftLanguage(StringResourceIds.barcode_qr_scanner_title, new int[] {
                StringResourceIds.barcode_qr_scanner_desc_1, StringResourceIds.barcode_qr_scanner_desc_2,
                StringResourceIds.barcode_qr_scanner_desc_3, StringResourceIds.barcode_qr_scanner_desc_4 }));
        // ebookReader has only two descriptions, so it alternates: an even number picks desc_1 and
        // an odd number picks desc_2.
        map.put("ebookReader", new GiftLanguage(StringResourceIds.ebook_reader_title, new int[] {
                StringResourceIds.ebook_reader_desc_1, StringResourceIds.ebook_reader_desc_2 }));
        // recorderVoice and launcher cycle over three descriptions, as the ringtone entries do.
        map.put("recorderVoice", new GiftLanguage(StringResourceIds.recorder_voice_title, new int[] {
                StringResourceIds.recorder_voice_desc_1, StringResourceIds.recorder_voice_desc_2,
                StringResourceIds.recorder_voice_desc_3 }));
        map.put("launcher", new GiftLanguage(StringResourceIds.launcher_title, new int[] {
                StringResourceIds.launcher_desc_1, StringResourceIds.launcher_desc_2,
                StringResourceIds.launcher_desc_3 }));
        // Adding a key is enough for gifts with that click URL to get localized text. Its
        // description array must not be empty, because GiftLanguage takes the number modulo its
        // length.
        return map;
    }

    /**
     * Changes the given entities in place. Gifts whose click URL is null or not a key keep the
     * title and subtitle they already had.
     */
    public static void applyLanguages(Context context, List<GiftEntity> gifts) {
        HashMap<String, GiftLanguage> map = createLanguageMap();
        // The cast keeps only the low 32 bits of the millisecond count, which can be negative.
        // Math.abs flips negative results so the modulo yields a usable index; for example, -10
        // becomes 10, which picks index 2 of four descriptions.
        int indexOfDesc = Math.abs((int) SystemClock.elapsedRealtime());
        for (GiftEntity gift : gifts) {
            String clickType = gift.getClickUrl();
            if (clickType != null) {
                GiftLanguage language = map.get(clickType);
                if (language != null) {
                    // Each entry applies its own modulo, so entries with different description
                    // counts can land on different slots from the same number.
                    language.applyStrings(context, indexOfDesc, gift);
                }
            }
        }
    }
}
