/*
 * Stand-in for WindowBuilder's SWTResourceManager, which no package registry serves. It holds only
 * the member that the editors call.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** Loads images from the resources of classes and keeps them for the next call.
 */
public class SWTResourceManager {

	private static HashMap<String, Image> images = new HashMap<String, Image>();

	/** The image at path among the resources of clazz. */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				image = new Image(Display.getCurrent(), stream);
			} catch (IOException e) {
				throw new SWTException(e.getMessage());
			}
			images.put(key, image);
		}
		return image;
	}
}
