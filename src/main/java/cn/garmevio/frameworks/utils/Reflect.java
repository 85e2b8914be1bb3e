/*
 * Calls a public method by name, picking the overload by argument count and type. It scans
 * getMethods for the name and a matching parameter count, then checks each non-null argument
 * against its parameter; a null argument matches any type. Candidates are tried in the order
 * getMethods returns them, and the first invoke that succeeds gives the result. If no candidate
 * succeeds, the last invoke failure is thrown wrapped in a RuntimeException; with no match at all,
 * a "fail" RuntimeException is thrown.
 */
package cn.garmevio.frameworks.utils;

import java.lang.reflect.Method;

public class Reflect
{
	public static Object invokeMethod(Class<?> cls, Object obj, String methodName, Object... args)
	{
		// When no class is given, it is taken from obj; a static method can be called with a class
		// and a null obj.
		if(cls == null && obj != null)
		{
			cls = obj.getClass();
		}
		if(cls != null)
		{
			Method[] methods = cls.getMethods();
			if(methods != null)
			{
				Exception err = null;
				for(int i=0; i<methods.length; i++)
				{
					Method m = methods[i];
					if(m.getName().equals(methodName))
					{
						Class<?>[] parameterTypes = m.getParameterTypes();
						// A null args array counts as zero arguments, matching only methods with
						// no parameters.
						int argLength = args != null ? args.length : 0;
						int types = parameterTypes != null ? parameterTypes.length : 0;
						boolean valid = (argLength == types);
						if(valid)
						{
							for(int j=0; j<argLength; j++)
							{
								if(args[j] != null)
								{
									if(!isAssignable(parameterTypes[j], args[j]))
									{
										valid = false;
										break;
									}
								}
							}
							if(valid)
							{
								try
								{
									// If this call throws, the loop goes on to try any later
									// overload with the same name.
									return m.invoke(obj, args);
								}catch(Exception e)
								{
									err = e;
									e.printStackTrace();
								}
							}
						}
					}
				}
				if(err != null)
				{
					throw new RuntimeException(err);
				}
			}
		}else
		{
			throw new RuntimeException("show method " + methodName + " fail!");
		}
		throw new RuntimeException("show method " + methodName + " fail!");
	}

	public static Object invokeMethod(Object obj, String methodName, Object... args)
	{
		return invokeMethod(null, obj, methodName, args);
	}

	private static boolean isAssignable(Class<?> type, Object value)
	{
		// isInstance is false for primitive types, so an Integer passed for an int parameter falls
		// through to the table below.
		if (type.isInstance(value))
		{
			return true;
		}
		else
		{
			Class<?> valueClass = value.getClass();
			// Only exact boxed pairs match, with no widening: Integer 5 fits an int parameter but
			// not a long one.
			return (
					type == byte.class && valueClass == Byte.class ||
							type == short.class && valueClass == Short.class ||
							type == int.class && valueClass == Integer.class ||
							type == long.class && valueClass == Long.class ||
							type == boolean.class && valueClass == Boolean.class ||
							type == float.class && valueClass == Float.class ||
							type == double.class && valueClass == Double.class ||
							type == Byte.class && valueClass == byte.class ||
							type == Short.class && valueClass == short.class ||
							type == Integer.class && valueClass == int.class ||
							type == Long.class && valueClass == long.class ||
							type == Boolean.class && valueClass == boolean.class ||
							type == Float.class && valueClass == float.class ||
							type == Double.class && valueClass == double.class);
		}
	}
}
