package obtator.jconnection;

import java.io.File;

/**
 * The application's memory of the directories its file dialogs used.
 */
public interface ConnectionSession {

	/** The directory to open a file dialog in for the given file name. */
	String resolveDirectory(String fileName);

	/** Remembers the directory of the chosen file. */
	void saveDirectory(File selected);
}
