package com.tormero.photoeditor.ui.template.poster;

import androidx.appcompat.app.AppCompatActivity;

import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.base.BasePagerAdapter;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.fragment.PosterFragment;

import java.util.ArrayList;
import java.util.List;

public class PosterPagerAdapter extends BasePagerAdapter
{
	private AppCompatActivity activity;
	private PosterFragment fragment;
	private boolean dataChanged;
	private TemplateBean templateBean;

	public PosterPagerAdapter(AppCompatActivity activity, PosterFragment fragment)
	{
		this.activity = activity;
		this.fragment = fragment;
	}

	/**
	 * "All" and "Hot" are built from the other categories. Any other name is matched against each
	 * template's type. In every case, only templates with exactly one location are listed.
	 */
	private List<TemplateBean.Template> filterTemplates(String typeName)
	{
		if(typeName.equals("All"))
		{
			return getAllTemplates();
		}
		else if(typeName.equals("Hot"))
		{
			return getHotTemplates();
		}
		else
		{
			List<TemplateBean.Template> templates = new ArrayList<>();
			for(TemplateBean.Template template : templateBean.getTemplates())
			{
				if(template.getType().equals(typeName) && template.getLocation().size() == 1)
				{
					templates.add(template);
				}
			}
			return templates;
		}
	}

	/**
	 * Collects hot templates from every other category. "Hot" itself is skipped, since
	 * filterTemplates("Hot") would call back into this method without end, and so is "All", which
	 * repeats the other categories.
	 */
	private List<TemplateBean.Template> getHotTemplates()
	{
		List<TemplateBean.Template> templates = new ArrayList<>();
		for(TemplateBean.Type type : templateBean.getTypes())
		{
			if(type.getType().equals("Hot") || type.getType().equals("All"))
				continue;
			for(TemplateBean.Template template : filterTemplates(type.getType()))
			{
				if(template.isHot() && template.getLocation().size() == 1)
				{
					templates.add(template);
				}
			}
		}
		return templates;
	}

	private List<TemplateBean.Template> getAllTemplates()
	{
		List<TemplateBean.Template> templates = new ArrayList<>();
		for(TemplateBean.Template template : templateBean.getTemplates())
		{
			if(template.getLocation().size() == 1)
			{
				templates.add(template);
			}
		}
		return templates;
	}

	@Override
	public int getCount()
	{
		// No pages until setData is called.
		return templateBean == null ? 0 : templateBean.getTypes().size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// -2 forces the pages to be recreated while the data is being replaced
		return dataChanged ? -2 : -1;
	}

	/**
	 * dataChanged is true only while notifyDataSetChanged runs, so pages are rebuilt for the new data.
	 * Afterwards getItemPosition returns -1 again and existing pages are kept.
	 */
	public void setData(TemplateBean templateBean)
	{
		this.templateBean = templateBean;
		dataChanged = true;
		notifyDataSetChanged();
		dataChanged = false;
	}

	@Override
	public BasePage createPage(int position)
	{
		// One page per type, in the order of getTypes.
		return new PosterPagerItem(activity, fragment, filterTemplates(templateBean.getTypes().get(position).getType()));
	}
}
