/*
 * Wraps a parent class loader, refusing every loadClass(String) call and letting
 * getResourceAsStream through only for names that pass an allow or deny set chosen by the factory
 * used. Once enableResourceLookup is called, allowed resources are read through a fresh, uncached
 * URL connection.
 */
package obtator.ji18n;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import obtator.jutils.AppLog;

/**
 * Class loader that denies all class lookups and filters resource lookups by name.
 * Handle with care.
 */

public class ResourceFilterClassLoader extends ClassLoader {
	/**
	 * Holds allowed names in allowlist mode and denied names otherwise.
	 */
	private final Set<String> allowlistNames;
	private final boolean allowlistMode;
	private boolean resourcesEnabled;

	public static ClassLoader createAllowlistLoader(String[] allowed) {
		return new ResourceFilterClassLoader(Thread.currentThread().getContextClassLoader(),
				new HashSet<>(Arrays.asList(allowed)), true);
	}

	public static ClassLoader createLoaderFromContext(String[] denylist) {
		return createDenylistLoader(denylist, Thread.currentThread().getContextClassLoader());
	}

	public static ResourceFilterClassLoader createDenylistLoader(String[] denylist, ClassLoader parent) {
		return new ResourceFilterClassLoader(parent, new HashSet<>(Arrays.asList(denylist)), false);
	}

	/**
	 * Keeps the given set itself, so later changes to it change what is denied.
	 */
	public static ClassLoader createDenylistLoader(Set<String> denylist, ClassLoader parent) {
		return new ResourceFilterClassLoader(parent, denylist, false);
	}

	private ResourceFilterClassLoader(ClassLoader parent, Set<String> names, boolean allowlistMode) {
		super(parent);
		allowlistNames = names;
		this.allowlistMode = allowlistMode;
	}

	public void enableResourceLookup() {
		resourcesEnabled = true;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		AppLog.logInfo("prohibiting class lookup [" + name + "]");
		throw new ClassNotFoundException();
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		// A name is allowed when its membership equals the mode: with denylist {a.properties},
		// a.properties is a member but the mode is false, so it is denied.
		boolean allowed = allowlistMode == allowlistNames.contains(name);
		if (!allowed) {
			AppLog.logInfo("prohibiting resource lookup [" + name + "]");
		}
		return !allowed       // deny all unknown resources
				? null
				: (!resourcesEnabled
				? super.getResourceAsStream(name)
				: openResource(name));           // uncached lookup
	}

	private InputStream openResource(String resourcePath) {
		// getResource is not overridden, so the inherited lookup through the parent finds the URL.
		URL url = getResource(resourcePath);
		if (url == null) {
			return null;
		}
		try {
			URLConnection connection = url.openConnection();
			// Turning off caches makes each call read the resource as it currently is; an IO
			// failure returns null, like a missing resource.
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
