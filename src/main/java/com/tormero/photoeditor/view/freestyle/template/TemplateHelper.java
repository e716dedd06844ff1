/*
 * Loads the collage templates once from the freestyle.json asset and looks them up by photo count.
 * get() creates the single instance on first use with the Application from ActivityTracker. The
 * constructor parses the JSON with Gson into a list of Template, passing a TypeToken so the list's
 * element type is known at runtime. The lookups scan that list in the order the JSON gives.
 */
package com.tormero.photoeditor.view.freestyle.template;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.ActivityTracker;
import com.lb.library.IoUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TemplateHelper
{
    private static TemplateHelper instance;
    private List<Template> templates;


    private TemplateHelper(Context context)
    {
        try
        {
            String json = IoUtils.readString(context.getResources().getAssets().open("freestyle.json"));
            Type listType = new TypeToken<ArrayList<Template>>()
            {
            }.getType();
            Gson gson = new Gson();
            templates = gson.fromJson(json, listType);
        }
        catch(IOException e)
        {
            // On a read failure only the stack trace is printed, and templates stays null.
            e.printStackTrace();
        }
    }

    public static TemplateHelper get()
    {
        if(instance == null)
        {
            instance = new TemplateHelper(ActivityTracker.getInstance().getApplication());
        }
        return instance;
    }

    public Template getDefaultTemplate(int amount)
    {
        // Returns the first template in JSON order with this amount, or null when none matches.
        for(Template template : templates)
        {
            if(template.getAmount() == amount)
            {
                return template;
            }
        }
        return null;
    }

    public Template getRandomTemplate(int amount)
    {
        List<Template> templates = getTemplates(amount);
        // With no match the list is empty, and Random.nextInt(0) throws IllegalArgumentException.
        return templates.get(new Random().nextInt(templates.size()));
    }

    public List<Template> getTemplates(int amount)
    {
        // A new list on each call, in JSON order, empty when no template has this amount.
        List<Template> matchingTemplates = new ArrayList<>();
        for(Template template : templates)
        {
            if(template.getAmount() == amount)
            {
                matchingTemplates.add(template);
            }
        }
        return matchingTemplates;
    }
}
