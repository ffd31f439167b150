/*
 * Helpers to create an object from a class name through its no-argument constructor and to render
 * an array as text for messages.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;

import java.util.logging.Logger;

public class ReflectUtil {
	public static final Logger LOGGER = Logger.getLogger(ReflectUtil.class.getName());

	/**
	 * Any failure, such as an unknown class or a constructor that is missing or throws, becomes
	 * InitializationException code 101 with the cause kept.
	 */
	public static Object newInstance2(final String classname) throws InitializationException {
		try {
			final Class<?> clazz = Class.forName(classname);
			final Object obj = clazz.newInstance();
			return obj;
		} catch (final Exception e) {
			throw new InitializationException(101, "Could not initialize object of class [" + classname + "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Gives null for a null array, "{}" for an empty one, and "{a, null, 3}" for three elements,
	 * since each goes through StringBuilder.append.
	 */
	public static String join(final Object[] a) {
		if (a == null) {
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean first = true;
		for (final Object obj : a) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			sb.append(obj);
		}
		sb.append("}");

		return sb.toString();
	}

}
