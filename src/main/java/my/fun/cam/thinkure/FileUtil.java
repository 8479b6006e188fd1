package my.fun.cam.thinkure;

import java.io.File;
import java.io.IOException;

/**
 * Where a downloaded application update is written: createFile names updateFile after the
 * update's app name, in the app's folder on the storage path ValtaBexApplication reports.
 */
public class FileUtil {
	public static File updateDir = null;
	public static File updateFile = null;

	public static void createFile(String name) {
		updateDir = new File(ValtaBexApplication.getSDcardPath() + "/thinkure_/update/");
		updateFile = new File(updateDir, name + ".apk");
		// The folder must exist before createNewFile can make a file in it.
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		// An existing file is kept as it is. A failed create is only printed, and updateFile stays
		// set.
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
