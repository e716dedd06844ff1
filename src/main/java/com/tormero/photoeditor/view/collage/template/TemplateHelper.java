package com.tormero.photoeditor.view.collage.template;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.ActivityTracker;
import com.lb.library.IoUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created holder for the collage templates read from the collage.json asset.
 */
public class TemplateHelper {
    private static TemplateHelper instance;
    private List<Template> templates = new ArrayList<>();

    private TemplateHelper(Context context) {
        try {
            String json = IoUtils.readString(context.getResources().getAssets().open("collage.json"));
            Type listType = new TypeToken<ArrayList<Template>>() {
            }.getType();
            templates = new Gson().fromJson(json, listType);
        } catch (IOException e) {
            // On a read failure there are no templates.
            e.printStackTrace();
        }
    }

    public static TemplateHelper get() {
        if (instance == null) {
            instance = new TemplateHelper(ActivityTracker.getInstance().getApplication());
        }
        return instance;
    }

    public List<Template> getAllTemplates() {
        return templates;
    }

    /**
     * The first template for that many photos in file order, or null when there is none.
     */
    public Template getDefaultTemplate(int amount) {
        for (Template template : templates) {
            if (template.getAmount() == amount) {
                return template;
            }
        }
        return null;
    }

    /**
     * A new list, empty when nothing matches.
     */
    public List<Template> getTemplates(int amount) {
        List<Template> result = new ArrayList<>();
        for (Template template : templates) {
            if (template.getAmount() == amount) {
                result.add(template);
            }
        }
        return result;
    }
}
