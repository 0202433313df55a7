package smg.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter showing folders and the files whose names end in "." and the extension.
 */
public class DefaultFileFilter extends FileFilter
{
	private String extension;
	private String description;

	public DefaultFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().endsWith("." + extension);
	}

	public String getDescription()
	{
		return description;
	}
}
