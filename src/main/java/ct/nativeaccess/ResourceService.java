package ct.nativeaccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Provides class path resources as files.
 */
public class ResourceService {

	/**
	 * Returns a resource (file or folder) as a file. A resource inside a jar is copied out to a new
	 * temporary folder first.
	 * @param owner The class the resource name is resolved against, as with {@link Class#getResource(String)}.
	 * @param name The name of the resource.
	 * @return The resource as a file.
	 * @throws FileNotFoundException if there is no such resource.
	 */
	public File getResourceAsFile(Class<?> owner, String name) throws FileNotFoundException {
		URL url = owner.getResource(name);
		if (url == null) {
			throw new FileNotFoundException("Resource " + name + " of " + owner.getName() + " not found.");
		}
		try {
			if (!"jar".equals(url.getProtocol())) {
				return new File(url.toURI());
			}
			JarURLConnection connection = (JarURLConnection) url.openConnection();
			connection.setUseCaches(false);
			String entryName = connection.getEntryName().replaceAll("/$", "");
			File target = new File(Files.createTempDirectory("resource").toFile(), new File(entryName).getName());
			try (JarFile jar = connection.getJarFile()) {
				// The entry itself, or every file below it when it is a folder.
				for (JarEntry entry : Collections.list(jar.entries())) {
					String entryPath = entry.getName();
					if (!entry.isDirectory() && (entryPath.equals(entryName) || entryPath.startsWith(entryName + "/"))) {
						File file = new File(target, entryPath.substring(entryName.length()));
						file.getParentFile().mkdirs();
						try (InputStream in = jar.getInputStream(entry)) {
							Files.copy(in, file.toPath());
						}
					}
				}
			}
			return target;
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot provide resource " + url + ": " + e.getMessage(), e);
		}
	}
}
