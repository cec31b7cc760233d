/*
 * Looks up Android resource IDs by name at runtime, so code can refer to layouts, styles, views
 * and strings by text rather than by compiled constant. The find methods ask
 * Resources.getIdentifier within the context's package and return 0 when no such resource exists.
 * The two reflection methods load the package's generated R class instead and read a static field
 * from one of its nested type classes. Callers such as UpdateSdk get 0 or null back on a miss and
 * must check for it before use.
 */
package com.sylerix.sdk;

import android.content.Context;

public class ViewUtils {

	/**
	 * Every find method searches the package named by the context, so resources are looked up in
	 * the running app's package; an unknown name yields 0, which Android treats as no resource.
	 */
	public static int findLayoutByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "layout", context.getPackageName());
	}
	
	public static int findStyleByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "style", context.getPackageName());
	}

	public static int findStringByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "string", context.getPackageName());
	}

	public static int findIDByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "id", context.getPackageName());
	}

	public static int findDrawableByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}

	public static int findArrayByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "array", context.getPackageName());
	}

	public static int findColorByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "color", context.getPackageName());
	}

	public static int findAnimByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "anim", context.getPackageName());
	}

	public static int findStyleableByName(Context context, String id) {
		return context.getResources().getIdentifier(id, "styleable", context.getPackageName());
	}

	/**
	 * 根据类和字段获得Id
	 * 
	 * @context 需要R资源的上下文,一般是Activity
	 * @innName 内部类名
	 * @filedName 字段名
	 */
	public static int getIdByName(Context context, String innName, String filedName) {
		// Returns 0 on every failure, the same value getIdentifier uses for a missing resource.
		Class clazz = null;
		String contextName = context.getPackageName();
		Class[] clazz_c = null;
		int result = 0;
		try {
			// Loads <package>.R and lists its public nested classes; if no class of that name
			// exists, ClassNotFoundException is logged and the result stays 0.
			clazz_c = Class.forName(contextName + ".R").getClasses();

			for (int i = 0; i < clazz_c.length; i++) {
				// Nested class names have the form pkg.R$type, so splitting on '$' and taking
				// index 1 gives the simple name, e.g. com.x.R$string becomes string, which must
				// equal innName exactly.
				if (clazz_c[i].getName().split("\\$")[1].equals(innName)) {
					clazz = clazz_c[i];
					break;
				}
			}
			if (clazz != null) {
				// The field is static, so the object passed to getInt is ignored; a missing field
				// is logged and leaves 0.
				result = clazz.getField(filedName).getInt(clazz);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据类名和字段得到IntArray
	 * 
	 * @context 需要R资源的上下文,一般是Activity
	 * @param innName 内部类名
	 * @param filedName 数组名
	 */

	public static int[] getIdsByName(Context context, String innName, String filedName) {
		// Same nested-class search as getIdByName, but the field is returned as an int[].
		Class clazz = null;
		String contextName = context.getPackageName();
		Class[] clazz_c = null;
		int[] result = null;
		try {
			clazz_c = Class.forName(contextName + ".R").getClasses();
			for (int i = 0; i < clazz_c.length; i++) {
				if (clazz_c[i].getName().split("\\$")[1].equals(innName)) {
					clazz = clazz_c[i];
					break;
				}
			}
			// The field must be non-null and an array before the int[] cast, so a plain int field
			// such as a layout ID yields null.
			if (clazz != null && clazz.getField(filedName).get(clazz) != null
					&& clazz.getField(filedName).get(clazz).getClass().isArray()) {
				result = (int[]) clazz.getField(filedName).get(clazz);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// null means the class, the field or an array value was not found; callers must check
		// before indexing.
		return result;
	}
}
