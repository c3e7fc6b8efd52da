package com.alvevel.smith.engine.cfc;

import com.alvevel.smith.SmithResources;
import com.alvevel.smith.engine.cfutil.SmithArray;
import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.servlets.ApplicationServices;
import com.alvevel.smith.engine.util.PageDispatcher;
import com.alvevel.smith.engine.util.PageRuntimeInfo;
import com.alvevel.smith.engine.util.RequestRuntimeInfo;

import java.io.File;

/**
 * Finds, runs and describes components.
 */
public class CfcUtils {

	/**
	 * Makes an instance of the component with the dotted name: its levels run into a new context,
	 * the base component first.
	 */
	public static Object createCfcInstance(String name, SmithContext context) {
		File file = findComponent(name, context);
		CfcContext cfcContext = new CfcContext(context);
		runLevel(cfcContext, file);
		return cfcContext.getCfc();
	}

	/**
	 * The file of a dotted component name: beside the running page, else under the root or a
	 * mapping.
	 */
	public static File findComponent(String name, SmithContext context) {
		String path = new StringBuffer(name.replace('.', '/')).append(".cfc").toString();
		PageRuntimeInfo page = RequestRuntimeInfo.getInstance(context.getRequest()).getCurrentPageInfo();
		File file = (page == null ? null : new File(page.getPageFile().getParentFile(), path));
		if (file == null || !file.isFile())
			file = new File(ApplicationServices.getRealPath("/" + path));
		if (!file.isFile())
			throw new ApplicationException(new ErrMsg("error.cfc.not_found", name));
		return file;
	}

	private static void runLevel(CfcContext cfcContext, File file) {
		PageDispatcher.includePage(cfcContext.getRequest(), cfcContext.getResponse(), file.getAbsolutePath(), cfcContext, true);
	}

	/**
	 * Called by the code of cfcomponent with its attributes as name/value pairs. In a component
	 * context, the level it extends (the base component.cfc when none is given) runs first.
	 */
	public static void startComponent(SmithContext context, Object[] attributes) {
		if (!(context instanceof CfcContext))
			return;
		CfcContext cfcContext = (CfcContext) context;
		SmithStruct levelMetaData = pairsToStruct(attributes);
		File file = RequestRuntimeInfo.getInstance(context.getRequest()).getCurrentPageInfo().getPageFile();
		Object extendsName = levelMetaData.get("extends");
		File baseFile = new File(new File(SmithResources.getDefaultConfigFilePath()).getParentFile(), "component.cfc");
		File parent = null;
		if (extendsName != null && extendsName.toString().length() > 0)
			parent = findComponent(extendsName.toString(), context);
		else if (baseFile.isFile() && !baseFile.getAbsoluteFile().equals(file.getAbsoluteFile()))
			parent = baseFile;
		if (parent != null)
			runLevel(cfcContext, parent);
		String path = file.getAbsolutePath().replace('\\', '/');
		String root = ApplicationServices.getRoot();
		String name = (path.startsWith(root) ? path.substring(root.length()) : file.getName());
		levelMetaData.put("name", name.substring(0, name.length() - 4).replace('/', '.'));
		levelMetaData.put("path", file.getAbsolutePath());
		cfcContext.startLevel(levelMetaData);
	}

	/**
	 * Called by the code of cfproperty: adds the property to the metadata of the component level.
	 */
	public static void addProperty(SmithContext context, Object[] attributes) {
		if (context instanceof CfcContext)
			((SmithArray) ((CfcContext) context).getMetaData().get("properties")).add(pairsToStruct(attributes));
	}

	/**
	 * GetMetaData(component): name, path, the cfcomponent attributes, functions, properties and
	 * extends (the metadata of the level below).
	 */
	public static Object GetMetaData(Object object) {
		if (object instanceof BaseCfc)
			return ((BaseCfc) object).getContext().getMetaData();
		if (object instanceof ThisScope)
			return ((ThisScope) object).getContext().getMetaData();
		return null;
	}

	private static SmithStruct pairsToStruct(Object[] pairs) {
		SmithStruct result = new SmithStruct();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null)
				result.put(pairs[i].toString(), pairs[i + 1]);
		}
		return result;
	}
}
