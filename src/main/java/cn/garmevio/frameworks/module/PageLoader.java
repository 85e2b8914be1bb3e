/*
 * Resolves a numeric module id to a page view through a lazily created singleton loader. The first
 * getInstance call creates the loader, refreshes its config and fills a static table that maps ids
 * 1111 to 4444 to built-in page classes. createPage tries three sources in order: the base
 * loadModule, then a VirtualIPage when findJarInfo yields a jar that isValidJar accepts, then the
 * built-in table. Built-in pages are built through a public constructor taking a Context, and any
 * page found gets the module id as its view id.
 */
package cn.garmevio.frameworks.module;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.frameworks.bean.JarInfo;
import cn.garmevio.frameworks.loadingPage.VirtualIPage;
import cn.garmevio.frameworks.pluginPage.PluginFour;
import cn.garmevio.frameworks.pluginPage.PluginOne;
import cn.garmevio.frameworks.pluginPage.PluginThree;
import cn.garmevio.frameworks.pluginPage.PluginTwo;
import cn.garmevio.pageframework.IPage;

import java.lang.reflect.Constructor;

public class PageLoader extends ModuleLoader
{
	private static PageLoader s_instance = null;
	static SparseArray<Class<?>> s_pluginClasses = new SparseArray<Class<?>>();
	public static PageLoader getInstance(Context context)
	{
		if(s_instance == null)
		{
			s_instance = new PageLoader("http://plugins.example/pluginProject/config/2.0.2/plugin.xml");
			// Only the first caller's context reaches refreshConfig; contexts passed in later
			// calls are not used here.
			s_instance.refreshConfig(context);

			// The table is filled only inside this first-call branch, so getPage always goes
			// through getInstance before createPage reads it.
			s_pluginClasses.put(1111, PluginOne.class);
			s_pluginClasses.put(2222, PluginTwo.class);
			s_pluginClasses.put(3333, PluginThree.class);
			s_pluginClasses.put(4444, PluginFour.class);
		}
		return s_instance;
	}

	public static IPage getPage(int module, Context context)
	{
		return getInstance(context).createPage(module, context);
	}

	private PageLoader(String url)
	{
		super(url);
	}

	@Override
	public IModule instantiateModule(Class<?> pageCls, Context context) throws Exception
	{
		IModule pageModule = null;

		// getConstructor needs a public constructor with exactly one Context parameter; without
		// one it throws, and createPage catches that and leaves the page null.
		Constructor<?> constructor = pageCls.getConstructor(Context.class);
		if(constructor != null)
		{
			pageModule = (IModule)constructor.newInstance(context);
		}
		return pageModule;
	}

	private IPage createPage(int module, Context context)
	{
		IPage page = (IPage)super.loadModule(module, context);
		if(page == null)
		{
			// findJarInfo gives the module's JarInfo, which isValidJar takes (was held as a String).
			JarInfo jarInfo = findJarInfo(module);
			if(isValidJar(jarInfo))
			{
				VirtualIPage p = new VirtualIPage(context);
				p.setPid(module);
				page = p;
			}
		}
		if(page == null)
		{
			// An id missing from the table, such as 5555, returns null here, and createPage then
			// returns null.
			Class<?> pageCls = s_pluginClasses.get(module);
			if(pageCls != null)
			{
				try
				{
					page = (IPage)instantiateModule(pageCls, context);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Every page must also be a View for this cast; page 2222, for example, ends up with view
		// id 2222.
		if(page != null)
		{
			((View)page).setId(module);
		}
		return page;
	}

    @Override
    public void downloadModule(int module, Context context, OnDownloadListener l)
    {
        super.downloadModule(module, context, l);
    }
}
