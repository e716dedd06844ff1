/*
 * Turns a category key into a localized display name by matching it, exactly and case-sensitively,
 * against fixed English names and loading the paired string resource through the given Context.
 * Keys with no case are returned unchanged, so unknown names still show in their original form.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;

import com.tormero.photoeditor.AppResources.StringRes;

public class TemplateNameResolver {
    public static String getLocalizedTemplateName(Context context, String key) {
        // A switch on a String calls hashCode on it, so a null key throws NullPointerException
        // instead of reaching the fallback.
        switch (key) {
            case "Abs":
                // getString resolves against the Context's current configuration, so the same key
                // can give different text after a locale change.
                return context.getString(StringRes.abs);
            case "Accessories":
                return context.getString(StringRes.accessories);
            case "Cartoon":
                return context.getString(StringRes.cartoon);
            case "Tags":
                return context.getString(StringRes.tags);
            case "Hairstyle":
                return context.getString(StringRes.hairstyle);
            case "Sunny Doll":
                return context.getString(StringRes.sunny_doll);
            // Whole strings are compared, not prefixes, so "Emoji #2" and "Emoji" resolve to
            // different resources, as do "Spring Prelude" and "Spring" or "Happy New Year" and
            // "New Year".
            case "Emoji #2":
                return context.getString(StringRes.emoji_2);
            case "Popular":
                return context.getString(StringRes.popular);
            case "Japan":
                return context.getString(StringRes.japan);
            case "Panda":
                return context.getString(StringRes.panda);
            case "Trick Treat":
                return context.getString(StringRes.trick_treat);
            case "Gradient":
                return context.getString(StringRes.gradient);
            case "Graffiti":
                return context.getString(StringRes.graffiti);
            case "Graphics":
                return context.getString(StringRes.graphics);
            case "Texture":
                return context.getString(StringRes.texture);
            case "Marble":
                return context.getString(StringRes.marble);
            case "True Love":
                return context.getString(StringRes.true_love);
            case "Masquerade Ball":
                return context.getString(StringRes.masquerade_ball);
            case "Fireworks Show":
                return context.getString(StringRes.fireworks_show);
            case "Comic Face":
                return context.getString(StringRes.comic_face);
            case "Confession":
                return context.getString(StringRes.confession);
            case "Cloth Pattern":
                return context.getString(StringRes.cloth_pattern);
            case "Delicious Food":
                return context.getString(StringRes.delicious_food);
            case "Animal Family":
                return context.getString(StringRes.animal_family);
            case "Mexico":
                return context.getString(StringRes.mexico);
            case "Metallic Feel":
                return context.getString(StringRes.metallic_feel);
            case "New Year":
                return context.getString(StringRes.new_year);
            case "Shining":
                return context.getString(StringRes.shining);
            case "Simple":
                return context.getString(StringRes.simple);
            case "Spring Prelude":
                return context.getString(StringRes.spring_prelude);
            case "I Love U":
                return context.getString(StringRes.i_love_u);
            case "Jewellery Box":
                return context.getString(StringRes.jewellery_box);
            case "Cute Expression":
                return context.getString(StringRes.cute_expression);
            case "Geometric Collage":
                return context.getString(StringRes.geometric_collage);
            case "Kitten":
                return context.getString(StringRes.kitten);
            case "Normal":
                return context.getString(StringRes.normal);
            case "Recent":
                return context.getString(StringRes.recent);
            case "Season":
                return context.getString(StringRes.season);
            case "Spring":
                return context.getString(StringRes.spring);
            case "Summer":
                return context.getString(StringRes.summer);
            case "Tattoo":
                return context.getString(StringRes.tattoo);
            case "Travel":
                return context.getString(StringRes.travel);
            // The key text and the resource name are spelled differently here; the key must match
            // incoming names character for character, so renaming it changes which inputs get
            // localized.
            case "Love Latter":
                return context.getString(StringRes.love_letter);
            case "Happy Halloween":
                return context.getString(StringRes.happy_halloween);
            case "Memphis":
                return context.getString(StringRes.memphis);
            case "Country":
                return context.getString(StringRes.country);
            // Apostrophe keys match only the plain ASCII apostrophe; a typographic quote in the
            // input falls through to the raw key.
            case "Mother's Day":
                return context.getString(StringRes.mothers_day);
            case "Weather":
                return context.getString(StringRes.weather);
            case "Valentine's Day":
                return context.getString(StringRes.valentines_day);
            case "Christmas Gifts":
                return context.getString(StringRes.christmas_gifts);
            case "Happy New Year":
                return context.getString(StringRes.happy_new_year);
            case "Animation":
                return context.getString(StringRes.animation);
            case "Nations":
                return context.getString(StringRes.nations);
            case "Love Diary":
                return context.getString(StringRes.love_diary);
            case "Love Story":
                return context.getString(StringRes.love_story);
            case "Afternoon Tea":
                return context.getString(StringRes.afternoon_tea);
            case "Celebration":
                return context.getString(StringRes.celebration);
            case "Stylish":
                return context.getString(StringRes.stylish);
            case "Macaroon":
                return context.getString(StringRes.macaroon);
            case "Happy Day":
                return context.getString(StringRes.happy_day);
            case "All":
                return context.getString(StringRes.all);
            // Both labels fall through to one shared string, so "Cat" and "Cat 2" show the same
            // name.
            case "Cat":
            case "Cat 2":
                return context.getString(StringRes.cat);
            case "Hot":
                return context.getString(StringRes.hot);
            case "Mix":
                return context.getString(StringRes.mix);
            case "Baby":
                return context.getString(StringRes.baby);
            case "Cute":
                return context.getString(StringRes.cute);
            case "Food":
                return context.getString(StringRes.food);
            case "Holo":
                return context.getString(StringRes.holo);
            case "Life":
                return context.getString(StringRes.life);
            case "Line":
                return context.getString(StringRes.line);
            case "Love":
                return context.getString(StringRes.love);
            case "Mood":
                return context.getString(StringRes.mood);
            case "Neon":
                return context.getString(StringRes.neon);
            // Adding a key that already has a case is a compile error, since String case labels
            // must be unique; to alias a key, add another label above an existing return, as with
            // "Cat 2".
            case "Basic":
                return context.getString(StringRes.basic);
            case "Beard":
                return context.getString(StringRes.beard);
            case "Cloud":
                return context.getString(StringRes.cloud);
            case "Emoji":
                return context.getString(StringRes.emoji);
            case "Flash":
                return context.getString(StringRes.flash);
            case "Frame":
                return context.getString(StringRes.frame);
            case "Fruit":
                return context.getString(StringRes.fruit);
            case "Heart":
                return context.getString(StringRes.heart);
            case "India":
                return context.getString(StringRes.india);
            case "Other":
                return context.getString(StringRes.other);
            case "Paper":
                return context.getString(StringRes.paper);
            case "Story":
                return context.getString(StringRes.story);
            case "Color Cartoon":
                return context.getString(StringRes.color_cartoon);
            case "Raindrop":
                return context.getString(StringRes.raindrop);
            case "Festival":
                return context.getString(StringRes.festival);
            case "Retro Dots":
                return context.getString(StringRes.retro_dots);
            // Matching is case-sensitive: "halloween" would miss this case and be returned as is,
            // while "Happy Halloween" has its own entry.
            case "Halloween":
                return context.getString(StringRes.halloween);
            case "Fashion":
                return context.getString(StringRes.fashion);
            case "Polaroid":
                return context.getString(StringRes.polaroid);
            case "Animal Print":
                return context.getString(StringRes.animal_print);
            case "Thanksgiving":
                return context.getString(StringRes.thanksgiving);
            case "Colorful World":
                return context.getString(StringRes.colorful_world);
            case "Painting":
                return context.getString(StringRes.painting);
            case "Birthday":
                return context.getString(StringRes.birthday);
            case "Father's Day":
                return context.getString(StringRes.fathers_day);
            case "Christmas":
                return context.getString(StringRes.christmas);
            case "Happy Valentine's Day":
                return context.getString(StringRes.happy_valentines_day);
            case "Trending":
                return context.getString(StringRes.trending);
            case "Winter Holiday":
                return context.getString(StringRes.winter_holiday);
            case "Children's Day":
                return context.getString(StringRes.childrens_day);
            case "Animal":
                return context.getString(StringRes.animal);
            case "Brazil":
                return context.getString(StringRes.brazil);
            case "Chests":
                return context.getString(StringRes.chests);
            case "Choker":
                return context.getString(StringRes.choker);
            case "Dazzle":
                return context.getString(StringRes.dazzle);
            case "Dreamy":
                return context.getString(StringRes.dreamy);
            case "Family":
                return context.getString(StringRes.family);
            case "Flower":
                return context.getString(StringRes.flower);
            case "Groovy":
                return context.getString(StringRes.groovy);
        }
        // Fallback for keys with no case: the key itself is returned without any lookup, so
        // "Ocean" comes back as "Ocean".
        return key;
    }
}
